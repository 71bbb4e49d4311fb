/*
 * Configures and fills a pie chart of per-app traffic for a fragment. The constructor styles the
 * chart at once and uses the fragment's activity for fonts and the permission check, so the
 * fragment must already be attached. Each onDataChange stores the map and the day-or-month choice,
 * then rebuilds the slices from totalDay or totalMonth, labelled by appLabel. For a
 * TrafficByDayFragment the first rebuild also plays a one-time animation, and the handler clears
 * it two seconds later.
 */
package org.rennenix.miliu.ui.main.apps;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.Map;

import org.rennenix.miliu.AppApplication;
import org.rennenix.miliu.Constants;
import org.rennenix.miliu.bean.FlowInfo;
import org.rennenix.miliu.db.manager.TrafficDataManager;
import org.rennenix.miliu.ui.main.dataGraphical.PieChartFormatter;
import org.rennenix.miliu.ui.main.dataGraphical.TrafficByDayFragment;
import org.rennenix.miliu.util.AppOpsUtils;

public class TrafficChartPresenter {

    private static final String TAG = TrafficChartPresenter.class.getSimpleName();

    /**
     * Cleared by flowFragmentDestroy; after that, data changes no longer trigger the animation
     * because the instanceof check fails on null.
     */
    Fragment fragment;

    private PieChart mChart;
    private Typeface tf;

    // 601: 按天统计，其他: 按月统计
    private int orderBy = Constants.FLOW_DAY;
    private TrafficDataManager trafficDataManager;
    Map<String, FlowInfo> trafficMaps;

    public TrafficChartPresenter(@NonNull Fragment fragment, PieChart pieChart) {
        this.fragment = fragment;
        this.mChart = pieChart;
        initChart();
        trafficDataManager = AppApplication.getInstance().getTrafficDataManager();
    }

    public void flowFragmentDestroy() {
        this.fragment = null;
    }

    /****
     * 根据数值改变chart状态
     * @param flowInfoMap:数据
     */
    private void resetChartData(Map<String, FlowInfo> flowInfoMap) {

        // Slices follow the map's iteration order, which also decides which color each app
        // receives.
        ArrayList<PieEntry> entries = new ArrayList<>();

        for (Map.Entry<String, FlowInfo> flowinfo : flowInfoMap.entrySet()) {
            if (orderBy == Constants.FLOW_DAY) {
                entries.add(new PieEntry(flowinfo.getValue().totalDay, flowinfo.getValue().appLabel));
            } else {
                entries.add(new PieEntry(flowinfo.getValue().totalMonth, flowinfo.getValue().appLabel));
            }

        }
        PieDataSet dataSet = new PieDataSet(entries, "流量统计");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        // Five library palettes plus holo blue are joined into one list, which the data set
        // applies by slice index, so colors repeat only once the slice count passes the list
        // length.
        ArrayList<Integer> colors = new ArrayList<>();

        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.JOYFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.LIBERTY_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.PASTEL_COLORS)
            colors.add(c);

        colors.add(ColorTemplate.getHoloBlue());

        dataSet.setColors(colors);
        dataSet.setValueLinePart1OffsetPercentage(80.f);
        dataSet.setValueLinePart1Length(0.2f);
        dataSet.setValueLinePart2Length(0.4f);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        PieData data = new PieData(dataSet);

        data.setValueFormatter(new PieChartFormatter());

        data.setValueTextSize(5f);
        data.setValueTextColor(Color.parseColor("#666666"));
        data.setValueTypeface(tf);
        mChart.setData(data);

        // undo all highlights
        mChart.highlightValues(null);
        // The chart is redrawn right away; because initChart enabled percent values, each slice
        // shows its share of the total rather than the raw traffic.
        mChart.invalidate();
        if (fragment instanceof TrafficByDayFragment) {
            showAnimation();
        }
    }

    /**
     * Starts true and is cleared by the first showAnimation call, so later data changes redraw
     * without animating.
     */
    boolean chartFirstLoad = true;//首次加载时播放动画

    public void showAnimation() {
        if (chartFirstLoad) {
            mChart.animateY(1400);
            // The worker thread only waits two seconds and then posts message 1, so clearAnimation
            // runs on the handler's thread after the 1400 ms animation has had time to finish.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessage(1);
                }
            }).start();
            chartFirstLoad = false;
        }
    }

    /**
     * Created by a field initializer, so it binds to the looper of the thread that constructs the
     * presenter.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1 && mChart != null) {
                mChart.clearAnimation();
            }
        }
    };

    private void initChart() {

        // configure pie chart
        mChart.setUsePercentValues(true);
        mChart.setDescription("");
        mChart.setExtraOffsets(5, 10, 5, 5);

        mChart.setDragDecelerationFrictionCoef(0.95f);

        // Needs the fragment to be attached; getActivity supplies the assets for both fonts.
        tf = Typeface.createFromAsset(fragment.getActivity().getAssets(), "OpenSans-Regular.ttf");
        mChart.setCenterTextTypeface(Typeface.createFromAsset(fragment.getActivity().getAssets(), "OpenSans-Light.ttf"));

        mChart.setCenterText(generateCenterSpannableText());

        // This call replaces the offsets set above, leaving only left and right padding of 20.
        mChart.setExtraOffsets(20.f, 0.f, 20.f, 0.f);

        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(Color.WHITE);

        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setTransparentCircleAlpha(110);

        mChart.setHoleRadius(58f);
        mChart.setTransparentCircleRadius(61f);

        mChart.setDrawCenterText(true);

        mChart.setRotationAngle(0);
        // enable rotation of the chart by touch
        mChart.setRotationEnabled(true);
        mChart.setHighlightPerTapEnabled(true);
        mChart.setNoDataTextColor(Color.parseColor("#333333"));
        mChart.setNoDataText("正在加载中...");
        // Only on versions newer than M is the usage-access permission checked; without it, the
        // empty chart says there is no statistics permission instead of saying it is loading.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (AppOpsUtils.hasPermission(fragment.getActivity())) {
                mChart.setNoDataText("正在加载中...");
            } else {
                mChart.setNoDataText("无统计权限");
            }
        }

        mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setTextSize(3f);
        l.setEnabled(false);
        mChart.setDrawEntryLabels(false);

    }

    private SpannableString generateCenterSpannableText() {

        // The text is 20 characters long, so s.length()-6 is 14. The title [0,4) is enlarged, the
        // credit text [5,14) is gray and half size, and [14,20), the space plus the final
        // five-character name, is italic at 0.9. Only the name [15,20) is blue.
        SpannableString s = new SpannableString("流量统计\npowery by 密流防火墙");
        s.setSpan(new RelativeSizeSpan(1.2f), 0, 4, 0);
        s.setSpan(new StyleSpan(Typeface.NORMAL), 4, s.length() - 6, 0);
        s.setSpan(new ForegroundColorSpan(Color.GRAY), 5, s.length() - 6, 0);
        s.setSpan(new RelativeSizeSpan(.5f), 5, s.length() - 6, 0);
        s.setSpan(new StyleSpan(Typeface.ITALIC), s.length() - 6, s.length(), 0);
        s.setSpan(new RelativeSizeSpan(.9f), s.length() - 6, s.length(), 0);
        s.setSpan(new ForegroundColorSpan(ColorTemplate.getHoloBlue()), s.length() - 5, s.length(), 0);
        return s;
    }

    /**
     * Both fields are replaced before rebuilding, so resetChartData reads the new orderBy when
     * choosing day or month totals.
     */
    public void onDataChange(Map<String, FlowInfo> trafficMaps, int orderBy) {
        this.trafficMaps = trafficMaps;
        this.orderBy = orderBy;
        resetChartData(trafficMaps);
    }
}
