/*
 * Shows the daily traffic ranking as a pie chart through a TrafficChartPresenter. initUI titles
 * the page, registers on DataChangedBus and creates the presenter. Each CountFlowInfo event then
 * passes its per-day chart data to the presenter with Constants.FLOW_DAY. onDestroyView releases
 * the presenter and unregisters, so updates arrive only while the view exists.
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

public class TrafficByDayFragment extends BaseProgressFragment implements OnChartValueSelectedListener {
	private static final String TITLE = "日排行榜";
	private static final String TAG = TrafficByDayFragment.class.getSimpleName();
	/**
	 * Both views come from R.layout.fragment_flow, the same layout the month page uses.
	 */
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
		// Pairs with the register in initUI; without it the bus would keep delivering to this
		// fragment after its view is gone.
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

	@Subscribe
	public void onDataChange(CountFlowInfo countFlowInfo) {
		// Only the per-day series of the event is used; the month page reads chartDatasByMonth
		// from the same event.
		flowFragmentPresenter.onDataChange(countFlowInfo.chartDatasByDay, Constants.FLOW_DAY);
		Log.v(TAG, "按天统计收到统计数据变更，更新UI");
	}

}
