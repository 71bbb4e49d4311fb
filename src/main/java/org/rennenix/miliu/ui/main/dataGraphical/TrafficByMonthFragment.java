/*
 * Shows the monthly traffic ranking as a pie chart. It is built like the day page but fed
 * chartDatasByMonth with Constants.FLOW_MONTH from each CountFlowInfo event on DataChangedBus.
 * Registration and the TrafficChartPresenter are set up in initUI, and both are released in
 * onDestroyView. It also replays the chart animation whenever its visibility hint changes.
 */
package org.rennenix.miliu.ui.main.dataGraphical;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.squareup.otto.Subscribe;

import org.rennenix.miliu.Constants;
import org.rennenix.miliu.R;
import org.rennenix.miliu.base.BaseProgressFragment;
import org.rennenix.miliu.bean.CountFlowInfo;
import org.rennenix.miliu.eventbus.bus.DataChangedBus;
import org.rennenix.miliu.ui.main.apps.TrafficChartPresenter;
import org.rennenix.miliu.util.Log;

public class TrafficByMonthFragment extends BaseProgressFragment implements OnChartValueSelectedListener {
	private static final String TITLE = "月排行榜";
	private static final String TAG = TrafficByMonthFragment.class.getSimpleName();
	@BindView(R.id.title) TextView title;
	@BindView(R.id.pieChart) PieChart mChart;

	TrafficChartPresenter flowFragmentPresenter;

	@Override
	public void initInjector() {

	}

	@Override
	public int initContentView() {
		return R.layout.fragment_flow;
	}

	@Override
	public void getBundle(Bundle paramsBundle) {

	}

	@Override
	public void initUI(View view) {
		showContent(false);
		title.setText(TITLE);
		// Pairs with the unregister in onDestroyView, so events reach this page only while its
		// view exists.
		DataChangedBus.getInstance().register(this);
		flowFragmentPresenter = new TrafficChartPresenter(this, mChart);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		flowFragmentPresenter.flowFragmentDestroy();
		DataChangedBus.getInstance().unregister(this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onValueSelected(Entry e, Highlight h) {
	}

	@Override
	public void onNothingSelected() {

	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The hint can arrive before initUI has created the presenter, hence the null check; the
		// animation replays whether the page becomes visible or hidden, since the flag is not
		// checked.
		if (flowFragmentPresenter != null) flowFragmentPresenter.showAnimation();
	}
	@Subscribe
	public void onDataChange(CountFlowInfo countFlowInfo) {
		flowFragmentPresenter.onDataChange(countFlowInfo.chartDatasByMonth, Constants.FLOW_MONTH);
		Log.v(TAG, "按月统计收到统计数据变更，更新UI");
	}
}
