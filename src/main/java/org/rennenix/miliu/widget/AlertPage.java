/*
 * Hosts up to three alert rows (VPN, usage stats, reboot) inside this RelativeLayout and toggles
 * each one's visibility on request. Every constructor calls initView, so the row and button fields
 * are filled before any show method or click can use them. Each show method, when hiding its own
 * row, reports whether either of the other two rows is still VISIBLE, so a caller can hide the
 * whole page once the last row goes. Clicks on the VPN and usage-stats buttons are forwarded to
 * the registered OnAlert listener; the reboot row has no button wired here.
 */
package org.rennenix.miliu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.rennenix.miliu.R;

/**
 * AlertPage上的提示条目，分别提示请求vpn或者usage，或者系统reboot。外部接口让用户手动触发相应的操作
 */
public class AlertPage extends RelativeLayout implements View.OnClickListener {

    public static final int ITEM_VPN = 1;
    public static final int ITEM_USAGE_STATS = 2;
    public static final int ITEM_REBOOT = 3;

    private OnAlert onAlert;
    private Button open_vpn;
    private Button open_usage_stats;
    private LinearLayout ll_vpn;
    private LinearLayout ll_usage_stats;
    private LinearLayout ll_reboot;
    private static final String TAG = AlertPage.class.getSimpleName();

    public AlertPage(Context context) {
        super(context);
        initView(context);
    }

    public AlertPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AlertPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public AlertPage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initView(context);

    }

    /**
     * Inflates alert_page with this view as parent, so the layout's children become this
     * RelativeLayout's children, then caches the three row containers and the two buttons and
     * makes this view their click listener.
     */
    private void initView(Context context) {


        LayoutInflater.from(context).inflate(R.layout.alert_page, this);

        ll_vpn = (LinearLayout) findViewById(R.id.ll_vpn);
        ll_usage_stats = (LinearLayout) findViewById(R.id.ll_usage_stats);
        ll_reboot = (LinearLayout) findViewById(R.id.ll_reboot);


        open_vpn = (Button) findViewById(R.id.open_vpn);
        open_usage_stats = (Button) findViewById(R.id.open_usage_stats);

        open_vpn.setOnClickListener(this);
        open_usage_stats.setOnClickListener(this);

    }




    /**
     * 显示需要打开vpn的提示条目，返回是否当前还有其他条目需要提示
     */
    public boolean showOpenVpnAlert(boolean show){

        // Starts as true and stays true when showing, because the row just made visible is itself
        // still pending.
        boolean result = true;

        if (show) {

            ll_vpn.setVisibility(View.VISIBLE);
        } else {
            ll_vpn.setVisibility(View.GONE);
            // Only VISIBLE counts as pending; a row that is INVISIBLE or GONE does not. Example:
            // hiding VPN while usage stats and reboot are both GONE returns false.
            if (ll_usage_stats.getVisibility() == View.VISIBLE || ll_reboot.getVisibility() ==  View.VISIBLE){
                result = true;
            } else {

                result = false;
            }

        }

        return result;
    }

    public boolean showUsageStatsAlert(boolean show) {

        // Same contract as showOpenVpnAlert: true when showing, otherwise true only if the VPN or
        // reboot row is still VISIBLE.
        boolean result = true;

        if(show) {
            ll_usage_stats.setVisibility(View.VISIBLE);
        } else {
            ll_usage_stats.setVisibility(View.GONE);
            if (ll_vpn.getVisibility() == View.VISIBLE || ll_reboot.getVisibility() ==  View.VISIBLE){
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    }


    public boolean showRebootAlert(boolean show){

        // Same contract: true when showing, otherwise true only if the VPN or usage-stats row is
        // still VISIBLE.
        boolean result = true;

        if(show){
            ll_reboot.setVisibility(View.VISIBLE);
        }else {

            ll_reboot.setVisibility(View.GONE);

            if (ll_vpn.getVisibility() == VISIBLE || ll_usage_stats.getVisibility() == VISIBLE) {

                result = true;
            }else{

                result = false;
            }

        }
        return result;

    }


    /**
     * 内部按钮的点击事件
     */
    public void setOnAlertBtnClickListener(OnAlert onAlert) {
        // May be null or replaced at any time; onClick checks for null on each click, so taps
        // before registration do nothing.
        this.onAlert = onAlert;
    }

    @Override
    public void onClick(View v) {

        // Only the two buttons registered in initView send clicks here, so any other id falls
        // through the switch untouched.
        switch (v.getId()) {

            case R.id.open_vpn:
                if (null != onAlert) {

                    onAlert.startVpn();
                }
                break;

            case R.id.open_usage_stats:
                if (null != onAlert) {
                    onAlert.openUsageStats();

                }
                break;
        }

    }

    /**
     * Receives the user's request to act on an alert row; each method is called on the click that
     * triggered it.
     */
    public interface OnAlert {

        public void startVpn();
        public void openUsageStats();
    }
}
