/*
 * Fetches a JSON list of tools over HTTP and hands the parsed entries to an attached view.
 * attachView registers for connection-status events and fetches at once if a stored share status
 * already reads 2. Later ANET_CONNECTED events retry until one response has arrived. detachView
 * must be called to unregister from the bus and drop the view, after which late responses are
 * discarded.
 */
package org.rennenix.miliu.ui.tools;

import android.content.Context;
import android.support.annotation.NonNull;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.rennenix.miliu.AppApplication;
import org.rennenix.miliu.Constants;
import org.rennenix.miliu.anet.utils.AnetSPUtils;
import org.rennenix.miliu.bean.ToolList;
import org.rennenix.miliu.components.okhttp.OkHttpHelper;
import org.rennenix.miliu.components.okhttp.callback.StringCallBack;
import org.rennenix.miliu.eventbus.bean.AnetStatusData;
import org.rennenix.miliu.eventbus.bus.AnetStatusBus;
import org.rennenix.miliu.util.Log;
import org.rennenix.miliu.util.ResourceUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolPresenter implements ToolContract.Presenter {

    private static final String TAG = ToolPresenter.class.getSimpleName();

    private ToolContract.View view;
    private Context context;
    private OkHttpHelper okHttpHelper;

    /**
     * Set true on any HTTP response, even one whose body fails to parse, and false on failure;
     * while it is true, connection events do not refetch.
     */
    private boolean ifGetToolListSuccess = false;

    public ToolPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void attachView(@NonNull ToolContract.View view) {
        this.view = view;

        AnetStatusBus.getInstance().register(this);

        // Assigned before the status check below, because getToolList posts through this helper.
        okHttpHelper = AppApplication.getInstance().getOkHttpHelper();

        // The preference defaults to 0 when absent, so a first run waits for a connection event
        // instead of fetching.
        if (AnetSPUtils.getIntegerPreference(context, "share_status", 0) == 2) {
            Log.i(TAG, "原网已连接");
            getToolList();
        }
    }

    @Override
    public void detachView() {
        AnetStatusBus.getInstance().unregister(this);
        view = null;
    }

    /**
     * 获取工具列表
     */
    private void getToolList() {
        Log.i(TAG, "获取工具列表");

        // The meta-data entry is read twice; when it is missing the channel is "0", otherwise its
        // string form, so a value of 5 selects the file named 5.json.
        String channel = ResourceUtils.getAppMetaData(context, "TOOL_CHANNEL") == null ? "0" : String.valueOf(ResourceUtils.getAppMetaData(context, "TOOL_CHANNEL"));

        String url = String.format("https://release.vendor.example/pub/anetfire/ex_config/%1$s.json", channel);

        Log.i(TAG, "工具列表地址:" + url);

        // Sends an empty body and two null arguments; the result comes back through the callback
        // below, not as a return value.
        okHttpHelper.asyncPost(url, "", null, null, new StringCallBack() {
            @Override
            public void onFailure(Call call, Exception e) {
                ifGetToolListSuccess = false;
                Log.e(TAG, e.toString());
            }

            @Override
            public void onResponse(String response) {
                ifGetToolListSuccess = true;
                Log.i(TAG, "获取工具成功");
                Log.i(TAG, "response : " + response);
                try {
                    JSONArray jsonArray = new JSONArray(response);

                    List<ToolList> toolList = new ArrayList<>();

                    for (int i = 0; i < jsonArray.length(); i++) {

                        // Each element must be a JSON object; optString yields an empty string for
                        // a missing key, so incomplete entries still become ToolList items.
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                        String name = jsonObject.optString("name");

                        String icon = jsonObject.optString("icon");

                        String url = jsonObject.optString("url");

                        ToolList tool = new ToolList(name, icon, url);

                        toolList.add(tool);

                    }

                    // An empty array still reaches the view, which ignores lists of size zero. A
                    // response after detachView is dropped.
                    if (view != null) view.onDataChanged(toolList);

                } catch (JSONException e) {
                    // On a parse error the view is not called, yet the success flag stays true.
                    e.printStackTrace();
                }
            }
        });
    }

    @Subscribe
    public void onAnetStatusListener(AnetStatusData data) {
        // Only ANET_CONNECTED acts; the disconnect statuses are listed so they skip the
        // unknown-status log.
        switch (data.getStatus()) {
            case Constants.ANET_CONNECTED:
                if (!ifGetToolListSuccess) {
                    getToolList();
                }
                break;
            case Constants.ANET_DISCONNECTED:
            case Constants.ANET_DISCONNECTED_FOR_3G:
            case Constants.ANET_DISCONNECTED_FOR_NOT_NET:
            case Constants.ANET_FAILED_GET_SPRINGBOARD:
            case Constants.ANET_DISCONNECTED_FOR_CLOSE:
            case Constants.ANET_DISCONNECTED_FOR_NOTVPN:
                break;
            default:
                Log.v(TAG, "unknown anet status");
                break;
        }
    }
}
