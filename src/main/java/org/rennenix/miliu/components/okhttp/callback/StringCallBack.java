package org.rennenix.miliu.components.okhttp.callback;

import okhttp3.Response;

/**
 * Hands the whole response body to onResponse as a String.
 */
public abstract class StringCallBack extends CallBack<String> {

    @Override
    public String parseNetworkResponse(Response response) throws Exception {
        return response.body().string();
    }
}
