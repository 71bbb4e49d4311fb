/*
 * Abstract OkHttp callback: a subclass turns the Response into T in parseNetworkResponse, then
 * gets either that result in onResponse or the failure in onFailure, while onStart and onAfter
 * only log unless overridden.
 */
package org.rennenix.miliu.components.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.rennenix.miliu.util.Log;

public abstract class CallBack<T> {
    private final String TAG = "MYCallBack";

    public abstract T parseNetworkResponse(Response response) throws Exception;

    public void onStart(Request request) {
        Log.v(TAG, "callback onStart");
    }

    public void onAfter() {
        Log.v(TAG, "callback onAfter");
    }

    public abstract void onFailure(Call call, Exception e);

    public abstract void onResponse(T response);

}
