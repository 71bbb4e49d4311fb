/*
 * Shows installed apps with their network rule and traffic figures, and lets the user change rules
 * one app at a time or in batch. A background rebuild reads each app's stored rule from the DAO,
 * inserting one when none exists. It sorts the apps by foreground time into four rule lists, then
 * posts a message to a Handler that copies the lists picked by the display style into the shown
 * list and refreshes the view. Every rule change writes to the DAO and restarts a 5-second timer;
 * when it fires, the lists are rebuilt and the VPN is restarted. The rule lists are guarded by the
 * adapter's own monitor, which the rebuild thread, batch threads, the handler and the event-bus
 * subscriber all share.
 */
package org.rennenix.miliu.adapter;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.rennenix.miliu.Constants;
import org.rennenix.miliu.R;
import org.rennenix.miliu.UIHelper;
import org.rennenix.miliu.bean.AppInfo;
import org.rennenix.miliu.bean.FlowInfo;
import org.rennenix.miliu.db.entity.AppRule;
import org.rennenix.miliu.db.gen.AppRuleDao;
import org.rennenix.miliu.db.helper.AppRuleDaoHelper;
import org.rennenix.miliu.eventbus.bean.NotifyAppRuleData;
import org.rennenix.miliu.eventbus.bus.NotifyAppRuleDataSetChangedBus;
import org.rennenix.miliu.holder.AppBodyViewHolder;
import org.rennenix.miliu.ui.main.MainActivity;
import org.rennenix.miliu.util.DimenUtil;
import org.rennenix.miliu.util.Log;
import org.rennenix.miliu.util.RuleUtils;
import org.rennenix.miliu.util.SPUtils;
import org.rennenix.miliu.util.UsageStatsUtils;
import org.rennenix.miliu.widget.CommonPopupWindow;

public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = AppListAdapter.class.getSimpleName();
    private Activity mActivity;
    private AppRuleDao appRuleDao;
    /**
     * Maps a package name to its traffic figures. It starts empty, which onBindViewHolder reads as
     * figures still being computed, until bindFlow replaces it.
     */
    private Map<String, FlowInfo> flowMap;

    /**
     * These four lists hold one rule each and are refilled by the rebuild, mostly through
     * addAndSort. After a rebuild an app sits in at most one of them.
     */
    private List<AppInfo> allow;
    private List<AppInfo> allow_atomic;
    private List<AppInfo> disallow_background;
    private List<AppInfo> disallow;

    /**
     * default_checked is the rule given to apps that have no stored rule and are not allowed by
     * default. sort_style 401 shows all lists, and flowType 601 shows day figures.
     */
    private int default_checked = Constants.VPNRule.DISALLOW_BACKGROUND;
    private int sort_style = Constants.ALL_NETWORKING_APPS;
    private int flowType = Constants.FLOW_DAY;

    /**
     * Holds the most recently scheduled debounce timer; checking cancels it before scheduling a
     * new one.
     */
    private Timer checkingTimer;

    /**
     * Holds the full app list from bind. The rebuild reads it and sets each entry's time and rule,
     * but never changes which apps it holds.
     */
    private List<AppInfo> apps = new ArrayList<AppInfo>();
    /**
     * Holds the rows the RecyclerView shows. It is refilled only in the handler from the rule
     * lists, and getItemCount and onBindViewHolder read it.
     */
    private List<AppInfo> apps_show = new ArrayList<AppInfo>();

    /**
     * This is the what code of the only message the handler acts on.
     */
    private int NOTIFY = 0;

    /**
     * Registers on the event bus at once so onItemRuleChanged receives rule-change events. The
     * activity must be a MainActivity, because the handler casts it.
     */
    public AppListAdapter(Activity mActivity, AppRuleDao appRuleDao) {
        NotifyAppRuleDataSetChangedBus.getInstance().register(this);
        this.mActivity = mActivity;
        this.appRuleDao = appRuleDao;
        flowMap = new HashMap<String, FlowInfo>();
        allow = new ArrayList<AppInfo>();
        allow_atomic = new ArrayList<AppInfo>();
        disallow_background = new ArrayList<AppInfo>();
        disallow = new ArrayList<AppInfo>();
    }

    /**
     * A null list is ignored and the previous data stays. Otherwise the current display style is
     * read and the rule lists are rebuilt on a background thread, whose end posts NOTIFY.
     */
    public void bind(List<AppInfo> apps) {
        if (apps != null) {
            sort_style = SPUtils.getInstance().getAppShowStyle();
            this.apps = apps;
            handleAppData();
        }
    }

    /**
     * Refreshes only when the stored style differs from the one in use, so repeated calls with an
     * unchanged setting post nothing.
     */
    public void sortNotify() {
        int sort = SPUtils.getInstance().getAppShowStyle();
        if (sort != sort_style) {
            sort_style = sort;
            mHandler.sendEmptyMessage(NOTIFY);
        }
    }

    /**
     * Only day or month is accepted; any other value is logged and the display keeps its current
     * period. Every row is rebound, because the period changes the text of each one.
     */
    public void flowTypeChange(int type) {
        if (type != Constants.FLOW_DAY && type != Constants.FLOW_MONTH) {
            Log.e(TAG, "illegal type : " + type + ", only 'Constants.FLOW_DAY' or 'Constants.FLOW_MONTH' is accept...");
        } else {
            this.flowType = type;
            notifyDataSetChanged();
        }
    }

    /**
     * Created with no Looper argument, so it runs on the thread that constructs the adapter.
     * Background threads post NOTIFY here so that notifyDataSetChanged and showLoading run on that
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == NOTIFY) {
                // Takes the adapter lock, so the copy waits for a running rebuild or batch and
                // never sees half-filled lists.
                synchronized (AppListAdapter.this) {
                    apps_show.clear();
                    // With all apps shown, the order is allowed, atomic, background-blocked, then
                    // blocked. A style matching no case leaves the shown list empty.
                    switch (sort_style) {
                        case Constants.ALL_NETWORKING_APPS:
                            apps_show.addAll(allow);
                            apps_show.addAll(allow_atomic);
                            apps_show.addAll(disallow_background);
                            apps_show.addAll(disallow);
                            break;
                        case Constants.ALLOW_NETWORKING_APPS:
                            apps_show.addAll(allow);
                            break;
                        case 403:
                            apps_show.addAll(disallow);
                            break;
                        case Constants.DISALLOW_BACKGROUND_APPS:
                            apps_show.addAll(disallow_background);
                            break;
                        case Constants.ALLOW_ATOMIC:
                            apps_show.addAll(allow_atomic);
                            break;
                        default:
                            break;
                    }
                }
                notifyDataSetChanged();
                ((MainActivity) mActivity).showLoading(false);
            }
        }
    };

    /**
     * Runs on a new thread so the DAO writes stay off the caller's thread. When no app needs a
     * change, only a refresh is posted, which also hides the loading indicator. Otherwise every
     * app listed under another rule gets the target rule written. Each checking call restarts the
     * debounce, so one rebuild and one VPN restart follow about 5 seconds after the last write.
     */
    public void setBatchOperation(final int mode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (AppListAdapter.this) {
                    switch (mode) {
                        case Constants.ALL_ALLOW_NETWORKING:
                            // Apps that no list holds, such as default-allowed ones the rebuild
                            // leaves out, are not touched by any batch mode.
                            if (disallow.size() == 0 && disallow_background.size() == 0 && allow_atomic.size() == 0) {
                                mHandler.sendEmptyMessage(NOTIFY);
                            } else {
                                List<AppInfo> temp = new ArrayList<AppInfo>();
                                temp.addAll(disallow);
                                temp.addAll(disallow_background);
                                temp.addAll(allow_atomic);
                                for (int i = 0; i < temp.size(); i++) {
                                    AppRuleDaoHelper.update(appRuleDao, temp.get(i), Constants.VPNRule.ALLOW_NETWORKING);
                                    // checking is synchronized on the adapter, which this thread
                                    // already holds, so the re-entrant call does not block.
                                    checking();
                                }
                            }
                            break;
                        case Constants.ALL_DISALLOW_NETWORKING:
                            if (allow.size() == 0 && disallow_background.size() == 0 && allow_atomic.size() == 0) {
                                mHandler.sendEmptyMessage(NOTIFY);
                            } else {
                                List<AppInfo> temp = new ArrayList<AppInfo>();
                                temp.addAll(allow);
                                temp.addAll(disallow_background);
                                temp.addAll(allow_atomic);
                                for (int i = 0; i < temp.size(); i++) {
                                    AppRuleDaoHelper.update(appRuleDao, temp.get(i), Constants.VPNRule.DISALLOW_NETWORKING);
                                    checking();
                                }
                            }
                            break;
                        case Constants.ALL_DISALLOW_BACKGROUND:
                            if (allow.size() == 0 && disallow.size() == 0 && allow_atomic.size() == 0) {
                                mHandler.sendEmptyMessage(NOTIFY);
                            } else {
                                List<AppInfo> temp = new ArrayList<AppInfo>();
                                temp.addAll(allow);
                                temp.addAll(disallow);
                                temp.addAll(allow_atomic);
                                for (int i = 0; i < temp.size(); i++) {
                                    AppRuleDaoHelper.update(appRuleDao, temp.get(i), Constants.VPNRule.DISALLOW_BACKGROUND);
                                    checking();
                                }
                            }
                            break;
                        case Constants.ALL_ALLOW_ATOMIC:
                            if (allow.size() == 0 && disallow.size() == 0 && disallow_background.size() == 0) {
                                mHandler.sendEmptyMessage(NOTIFY);
                            } else {
                                List<AppInfo> temp = new ArrayList<AppInfo>();
                                temp.addAll(allow);
                                temp.addAll(disallow);
                                temp.addAll(disallow_background);
                                for (int i = 0; i < temp.size(); i++) {
                                    AppRuleDaoHelper.update(appRuleDao, temp.get(i), Constants.VPNRule.ALLOW_ATOMIC);
                                    checking();
                                }
                            }
                            break;
                        default:
                            // An unknown mode writes nothing and posts no refresh, so a loading
                            // indicator stays as it is.
                            Log.e(TAG, "illegal argument");
                            break;
                    }
                }
            }
        }).start();
    }

    /**
     * Keeps the given map itself and rebinds every row. onBindViewHolder calls get and size on it,
     * so it needs a map, not null.
     */
    public void bindFlow(Map<String, FlowInfo> flowMap) {
        this.flowMap = flowMap;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppBodyViewHolder(parent.getContext(), parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AppBodyViewHolder) {
            final AppBodyViewHolder appBodyViewHolder = (AppBodyViewHolder) holder;
            // position indexes apps_show, so this list and getItemCount have to agree at bind
            // time.
            final AppInfo appInfo = apps_show.get(position);
            FlowInfo flowInfo = flowMap.get(appInfo.appPackageName);
            // The background figure is shown only on API 23 (M) and later; on earlier versions its
            // view is hidden.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                appBodyViewHolder.tv_bkgtraffic.setVisibility(View.VISIBLE);
            } else {
                appBodyViewHolder.tv_bkgtraffic.setVisibility(View.GONE);
            }
            if (flowInfo != null) {
                // The period set by flowTypeChange picks the day or month totals, and
                // Formatter.formatFileSize renders each byte count as a readable size.
                switch (flowType) {
                    case Constants.FLOW_DAY:
                        appBodyViewHolder.tv_traffic.setText("当日已使用:" + Formatter.formatFileSize(mActivity, flowInfo.totalDay));
                        appBodyViewHolder.tv_bkgtraffic.setText("后台:" + Formatter.formatFileSize(mActivity, flowInfo.backgroundDay));
                        break;
                    case Constants.FLOW_MONTH:
                        appBodyViewHolder.tv_traffic.setText("当月已使用:" + Formatter.formatFileSize(mActivity, flowInfo.totalMonth));
                        appBodyViewHolder.tv_bkgtraffic.setText("后台:" + Formatter.formatFileSize(mActivity, flowInfo.backgroundMonth));
                        break;
                    default:
                        break;
                }
            } else {
                // With a non-empty map, a missing entry means this app has no data. An empty map
                // means figures are still being computed. A recycled row's background figure is cleared.
                appBodyViewHolder.tv_bkgtraffic.setText("");
                if (flowMap.size() > 0) {
                    appBodyViewHolder.tv_traffic.setText("无数据");
                } else {
                    appBodyViewHolder.tv_traffic.setText("正在计算中...");
                }
            }
            appBodyViewHolder.app_label.setText(appInfo.appLabel);
            appBodyViewHolder.ic_launcher_icon.setImageDrawable(appInfo.appIcon);
            // Tapping the icon starts the app by its package name.
            appBodyViewHolder.ic_launcher_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.startApp(mActivity, appInfo.appPackageName);
                }
            });
            setSwitch(appBodyViewHolder, position, appInfo);
        }
    }

    @Override
    public int getItemCount() {
        return apps_show.size();
    }

    /**
     * Sets the rule icon and stores the rule as the view's tag, then builds a new popup for this
     * binding whose items change the rule. The tag records the row's current rule, and the
     * callback compares against it so choosing the rule already in force does nothing. A rule
     * outside the four leaves the icon and tag from the holder's earlier binding.
     */
    private void setSwitch(final AppBodyViewHolder holder, final int position, final AppInfo appInfo) {
        if (appInfo.rule == Constants.VPNRule.ALLOW_NETWORKING) {
            holder.app_conn_switch.setImageResource(R.drawable.allow_networking);
            holder.app_conn_switch.setTag(Constants.VPNRule.ALLOW_NETWORKING);
        } else if (appInfo.rule == Constants.VPNRule.DISALLOW_NETWORKING) {
            holder.app_conn_switch.setImageResource(R.drawable.disallow_networking);
            holder.app_conn_switch.setTag(Constants.VPNRule.DISALLOW_NETWORKING);
        } else if (appInfo.rule == Constants.VPNRule.DISALLOW_BACKGROUND) {
            holder.app_conn_switch.setImageResource(R.drawable.disallow_networking_background);
            holder.app_conn_switch.setTag(Constants.VPNRule.DISALLOW_BACKGROUND);
        } else if (appInfo.rule == Constants.VPNRule.ALLOW_ATOMIC) {
            holder.app_conn_switch.setImageResource(R.drawable.allow_atomic);
            holder.app_conn_switch.setTag(Constants.VPNRule.ALLOW_ATOMIC);
        }
        // A fresh popup per bind ties the callback to this row's holder and AppInfo. The
        // callback's position is the chosen popup item, not the adapter position.
        final CommonPopupWindow authorityPopupWindow = new CommonPopupWindow(mActivity, -1, DimenUtil.dip2px(mActivity, 110), ViewGroup.LayoutParams.WRAP_CONTENT, new CommonPopupWindow.ItemClickCallBack() {
            @Override
            public void callBack(int position) {
                switch (position) {
                    case 0:
                        // The icon and tag change at once and the DAO is written. checking then
                        // schedules the rebuild, so the row moves to its new list only when that
                        // rebuild posts NOTIFY.
                        if ((Integer) holder.app_conn_switch.getTag() != Constants.VPNRule.ALLOW_NETWORKING) {
                            Log.d(TAG, "appPackagename:" + appInfo.appName + "  allowed...");
                            holder.app_conn_switch.setImageResource(R.drawable.allow_networking);
                            holder.app_conn_switch.setTag(Constants.VPNRule.ALLOW_NETWORKING);
                            AppRuleDaoHelper.update(appRuleDao, appInfo, Constants.VPNRule.ALLOW_NETWORKING);
                            checking();
                        }
                        break;
                    case 1:
                        if ((Integer) holder.app_conn_switch.getTag() != Constants.VPNRule.ALLOW_ATOMIC) {
                            Log.d(TAG, "appPackagename:" + appInfo.appName + "  allow atomic...");
                            holder.app_conn_switch.setImageResource(R.drawable.allow_atomic);
                            holder.app_conn_switch.setTag(Constants.VPNRule.ALLOW_ATOMIC);
                            AppRuleDaoHelper.update(appRuleDao, appInfo, Constants.VPNRule.ALLOW_ATOMIC);
                            checking();
                        }
                        break;
                    case 2:
                        if ((Integer) holder.app_conn_switch.getTag() != Constants.VPNRule.DISALLOW_NETWORKING) {
                            Log.d(TAG, "appPackagename:" + appInfo.appName + "  denied...");
                            holder.app_conn_switch.setImageResource(R.drawable.disallow_networking);
                            holder.app_conn_switch.setTag(Constants.VPNRule.DISALLOW_NETWORKING);
                            AppRuleDaoHelper.update(appRuleDao, appInfo, Constants.VPNRule.DISALLOW_NETWORKING);
                            checking();
                        }

                        break;
                    case 3:
                        if ((Integer) holder.app_conn_switch.getTag() != Constants.VPNRule.DISALLOW_BACKGROUND) {
                            Log.d(TAG, "appPackagename:" + appInfo.appName + "  denied background...");
                            holder.app_conn_switch.setImageResource(R.drawable.disallow_networking_background);
                            holder.app_conn_switch.setTag(Constants.VPNRule.DISALLOW_BACKGROUND);
                            AppRuleDaoHelper.update(appRuleDao, appInfo, Constants.VPNRule.DISALLOW_BACKGROUND);
                            checking();
                        }
                        break;
                    default:
                        Log.e(TAG, "unknown action of authorityPopupWindow item...");
                        break;
                }
            }
        });

        // The item order here matches the callback's cases: 0 allow, 1 atomic, 2 block, 3 block
        // background.
        authorityPopupWindow.initData(R.array.authority, new int[]{R.drawable.allow_networking, R.drawable.allow_atomic, R.drawable.disallow_networking, R.drawable.disallow_networking_background});
        // Measure specs of 0 mean unspecified, so the content view reports its natural height,
        // which is later passed to show.
        authorityPopupWindow.getContentView().measure(0, 0);
        final int popHeight = authorityPopupWindow.getContentView().getMeasuredHeight();
        holder.app_conn_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A popup that is already open is dismissed before it is shown again.
                if (authorityPopupWindow.isShowing()) {
                    authorityPopupWindow.dismiss();
                }
                authorityPopupWindow.show(holder.app_conn_switch, DimenUtil.dip2px(mActivity, -50), 0, popHeight * 3, CommonPopupWindow.AnimStyle.RIGHTANIM);
            }
        });
    }

    /**
     * Debounces rule changes: each call cancels the pending timer and starts a new one, so the
     * rebuild and VPN restart run once, 5000 ms after the last call. For example, changes at 0 s,
     * 2 s and 4 s lead to a single rebuild at 9 s. The task runs on the timer's thread, and
     * handleAppData hands the work to yet another thread.
     */
    private synchronized void checking() {
        Log.d(TAG, "checking");
        if (checkingTimer != null) {
            Log.d(TAG, "cancel old");
            checkingTimer.cancel();
            checkingTimer = null;
        }
        checkingTimer = new Timer();
        checkingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "rebuildVpn");
                handleAppData();
                // The VPN restart follows the start of the rebuild, not its end, since
                // handleAppData returns as soon as its thread starts.
                UIHelper.startVPN(mActivity, Constants.VPN_REOPEN);
            }
        }, 5000);
    }

    /**
     * Rebuilds the four rule lists from apps on a new thread. For each app the foreground time
     * comes from usage stats and the rule from the DAO. An app with no stored rule gets one
     * inserted, and default-allowed apps are kept out of every list. It ends by posting NOTIFY
     * while still holding the lock.
     */
    private void handleAppData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One rebuild at a time, and no reader sees the lists half rebuilt
                synchronized (AppListAdapter.this) {
                    allow.clear();
                    allow_atomic.clear();
                    disallow_background.clear();
                    disallow.clear();
                    Map<String, Long> appsUsedTime = UsageStatsUtils.getAppsTotalTimeInForeground();
                    for (AppInfo appInfo : apps) {
                        long appForgroundTime = 0;
                        // For a package that is not in the map, get returns null and unboxing it
                        // throws NullPointerException. That, or a null map, leaves the time at 0.
                        try {
                            appForgroundTime = appsUsedTime.get(appInfo.appPackageName);
                        } catch (NullPointerException ignore) {
                        }
                        appInfo.forgroundTime = appForgroundTime;
                        // -1 marks an app with no stored rule.
                        int rule = -1;
                        AppRule appRule = AppRuleDaoHelper.findEntity(appRuleDao, appInfo.appPackageName);
                        if (appRule != null) {
                            rule = appRule.getRule();
                        }
                        // A new default-allowed app gets ALLOW_NETWORKING and is stored but joins
                        // no list. Any other new app gets default_checked and is appended to
                        // disallow_background without sorting.
                        if (rule == -1) {
                            if (RuleUtils.ifAppIsDefaultAllowedNetworking(mActivity, appInfo.appPackageName)) {
                                appInfo.rule = Constants.VPNRule.ALLOW_NETWORKING;
                            } else {
                                appInfo.rule = default_checked;
                                disallow_background.add(appInfo);
                            }
                            //添加到表中
                            AppRuleDaoHelper.insert(appRuleDao, appInfo);
                        } else {
                            // For a default-allowed app the stored rule is ignored and the app is
                            // left out of every list.
                            if (RuleUtils.ifAppIsDefaultAllowedNetworking(mActivity, appInfo.appPackageName)) {
                                Log.i(TAG, appInfo.appLabel + ":不受规则限制,默认全部联网,不显示在界面");
                                continue;
                            }
                            switch (rule) {
                                case Constants.VPNRule.ALLOW_NETWORKING:
                                    appInfo.rule = Constants.VPNRule.ALLOW_NETWORKING;
                                    //存入到第一个数组中,按照使用时间排序
                                    addAndSort(allow, appInfo);
                                    break;
                                case Constants.VPNRule.DISALLOW_BACKGROUND:
                                    appInfo.rule = Constants.VPNRule.DISALLOW_BACKGROUND;
                                    //存入到第三个数组中,按照使用时间排序
                                    addAndSort(disallow_background, appInfo);
                                    break;
                                case Constants.VPNRule.ALLOW_ATOMIC:
                                    appInfo.rule = Constants.VPNRule.ALLOW_ATOMIC;
                                    //存入到第二个数组中,按照使用时间排序
                                    addAndSort(allow_atomic, appInfo);
                                    break;
                                case Constants.VPNRule.DISALLOW_NETWORKING:
                                    appInfo.rule = Constants.VPNRule.DISALLOW_NETWORKING;
                                    //存入到第四个数组中,按照使用时间排序
                                    addAndSort(disallow, appInfo);
                                    break;
                                default:
                                    Log.e(TAG, "unknown rule...");
                                    break;
                            }
                        }
                    }
                    mHandler.sendEmptyMessage(NOTIFY);
                }
            }
        }).start();
    }

    /**
     * Inserts before the first entry whose time is less than or equal to the new one, which keeps
     * the list in descending order with the new app ahead of equal times. Example: times [50, 30,
     * 10] and a new 30 give [50, 30 (new), 30, 10]; a new 5 goes to the end.
     */
    private void addAndSort(List<AppInfo> list, AppInfo appInfo) {
        if (list.size() == 0) {
            list.add(appInfo);
        } else {
            for (int i = 0; i < list.size(); i++)
                if (list.get(i).forgroundTime <= appInfo.forgroundTime) {
                    list.add(i, appInfo);
                    return;
                }
            list.add(appInfo);
        }
    }


    /**
     * Otto calls this for posted NotifyAppRuleData events. Only an app currently in disallow is
     * handled: it is removed and moved, with sorting, to allow or disallow_background as the new
     * rule says, then a refresh is posted. For any other new rule the app stays out of every list
     * until the next rebuild, and events for apps in other lists change nothing. It shares the
     * adapter lock with rebuilds and batches.
     */
    @Subscribe
    public synchronized void onItemRuleChanged(NotifyAppRuleData data) {
        if (data != null) {
            AppInfo info = null;
            for (int i = 0; i < disallow.size(); i++) {
                AppInfo appInfo = disallow.get(i);
                if (appInfo.appPackageName.equals(data.getPackageName())) {
                    info = appInfo;
                    disallow.remove(i);
                }
            }
            if (info != null) {
                switch (data.getNewRule()) {
                    case Constants.VPNRule.ALLOW_NETWORKING:
                        info.rule = Constants.VPNRule.ALLOW_NETWORKING;
                        addAndSort(allow, info);
                        mHandler.sendEmptyMessage(NOTIFY);
                        break;
                    case Constants.VPNRule.DISALLOW_BACKGROUND:
                        info.rule = Constants.VPNRule.DISALLOW_BACKGROUND;
                        addAndSort(disallow_background, info);
                        mHandler.sendEmptyMessage(NOTIFY);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
