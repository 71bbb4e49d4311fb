/*
 * Loads per-app traffic totals in the background and delivers them to the data pager and
 * MainActivity. onDataChange starts an AsyncTask unless one is already running. The task reads all
 * app traffic through TrafficDataManager and wraps it in a CountFlowInfo built with topN. On the
 * main thread it passes the result to onLoadFinish, which posts it on DataChangedBus and sends its
 * map to MainActivity. fragmentDestroy clears the fragment, so a pending task ends without
 * delivering.
 */
package org.rennenix.miliu.ui.main.apps;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import java.util.Map;

import org.rennenix.miliu.AppApplication;
import org.rennenix.miliu.bean.CountFlowInfo;
import org.rennenix.miliu.bean.FlowInfo;
import org.rennenix.miliu.db.manager.TrafficDataManager;
import org.rennenix.miliu.eventbus.bus.DataChangedBus;
import org.rennenix.miliu.ui.main.MainActivity;
import org.rennenix.miliu.ui.main.dataGraphical.DataViewPagerFragment;
import org.rennenix.miliu.util.Log;

public class TrafficDataPresenter {

    private static final String TAG = TrafficDataPresenter.class.getSimpleName();
    /**
     * Set in onPreExecute only when a fragment is present and cleared on every exit path of the
     * task, so a task that starts after fragmentDestroy never blocks later loads.
     */
    private boolean isLoading = false;
    CountFlowInfo countFlowInfo = null;
    TrafficDataManager trafficDataManager;
    DataViewPagerFragment fragment;

    public TrafficDataPresenter(@NonNull DataViewPagerFragment fragment) {
        this.fragment = fragment;
        trafficDataManager = AppApplication.getInstance().getTrafficDataManager();
    }

    public void fragmentDestroy() {
        this.fragment = null;
    }

    public void onDataChange(int topN) {
        loadData(topN);
    }

    private void loadData(final int topN) {
        if (isLoading) {
            Log.v(TAG, "isLoading=" + isLoading + ",数据正在加载中...直接return");
        } else {
            Log.v(TAG, "isLoading=" + isLoading + ",开始获取最新数据");
            new AsyncTask<Object, Object, CountFlowInfo>() {
                @Override
                protected CountFlowInfo doInBackground(Object... objects) {
                    // Read once: fragmentDestroy may clear the field on the main thread meanwhile
                    DataViewPagerFragment fragment = TrafficDataPresenter.this.fragment;
                    if (fragment == null) {
                        Log.v(TAG, "fragment == null直接 return");
                        isLoading = false;
                        return null;
                    }else{
                        Map<String, FlowInfo> map = trafficDataManager.getAllAppTraffic(fragment.getActivity());
                        try {
                            // Any exception while building CountFlowInfo is printed, and the task
                            // returns null, which onLoadFinish then receives.
                            return new CountFlowInfo(map, topN);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    return null;
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    if (fragment == null) {
                        Log.v(TAG, "fragment == null直接 return");
                        isLoading = false;
                    } else {
                        isLoading = true;
                    }
                }

                @Override
                protected void onPostExecute(CountFlowInfo countFlowInfo) {
                    super.onPostExecute(countFlowInfo);
                    // This reads the field again, so a fragment destroyed during the background
                    // work drops the result instead of delivering it.
                    if (fragment == null) {
                        Log.v(TAG, "fragment == null直接 return");
                        isLoading = false;
                    } else {
                        isLoading = false;
                        onLoadFinish(countFlowInfo);
                        Log.v(TAG, "获取最新数据成功");
                    }
                }
            }.execute();
        }
    }

    public void onLoadFinish(CountFlowInfo countFlowInfo) {
        this.countFlowInfo = countFlowInfo;
        try {
            // The two adapter pages are fetched before posting; if either lookup throws, nothing
            // is posted or sent.
            fragment.mViewPagerAdapter.getItem(0);
            fragment.mViewPagerAdapter.getItem(1);
            // A null result or a host that is not MainActivity throws into the catch, which only
            // logs it. The bus post happens before the cast, so it may already have gone out when
            // the cast fails.
            DataChangedBus.getInstance().post(countFlowInfo);
            ((MainActivity) fragment.getActivity()).onFlowDataRefresh(countFlowInfo.flowInfoMaps);
            Log.v(TAG, "获取到统计数据，发给MainActivity LIST成功");
        } catch (Exception e) {
            Log.e(TAG, "获取数据成功后出现错误\n"+e.getLocalizedMessage());
        }


    }
}
