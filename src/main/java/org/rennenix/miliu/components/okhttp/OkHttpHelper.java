/*
 * Builds GET, form POST and JSON POST requests on a shared OkHttpClient and tags each one so
 * cancelTag can find it. Async calls go through enqueue, which runs onStart on the caller's thread
 * and then posts one onResponse or onFailure, each followed by onAfter. The synchronous JSON post
 * returns an open Response that the caller has to close.
 */
package org.rennenix.miliu.components.okhttp;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.rennenix.miliu.components.okhttp.callback.CallBack;

/**
 * Wraps one shared OkHttpClient. Async requests call onStart before sending, parseNetworkResponse
 * on the OkHttp thread, then onResponse or onFailure (also on a cancel or a non-2xx code) and
 * onAfter on the main thread. headers and params may be null.
 */
public class OkHttpHelper {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private final OkHttpClient okHttpClient;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public OkHttpHelper(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }

    /**
     * params are added to the url as query parameters.
     */
    public <T> void asyncGet(String url, Object tag, Map<String, String> headers, Map<String, String> params, CallBack<T> callBack) {
        // HttpUrl.get throws IllegalArgumentException on a malformed url, before onStart runs.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Names and values are encoded, so a value containing spaces or & stays a single
                // parameter added after any query the url already had.
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        enqueue(newRequest(urlBuilder.build().toString(), tag, headers).get().build(), callBack);
    }

    /**
     * params are sent as a form body, an empty one when params is null.
     */
    public <T> void asyncPost(String url, Object tag, Map<String, String> headers, Map<String, String> params, CallBack<T> callBack) {
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Fields are sent form-url-encoded, in the map's iteration order.
                body.add(entry.getKey(), entry.getValue());
            }
        }
        enqueue(newRequest(url, tag, headers).post(body.build()).build(), callBack);
    }

    /**
     * Blocks the calling thread; returns null when the request fails with an IOException.
     */
    public Response syncPostJson(String url, Object tag, Map<String, String> headers, String json) {
        // The string is sent as a UTF-8 body under the JSON content type.
        Request request = newRequest(url, tag, headers).post(RequestBody.create(JSON, json)).build();
        try {
            return okHttpClient.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
            // Null means only a transport failure; a non-2xx response is still returned, so the
            // caller has to check its code.
            return null;
        }
    }

    /**
     * Cancels queued and running calls whose request tag equals tag.
     */
    public void cancelTag(Object tag) {
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            // Both the queued and the running lists are scanned, since the dispatcher moves a call
            // from one to the other when it starts it; a null tag argument throws
            // NullPointerException.
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }

    private Request.Builder newRequest(String url, Object tag, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url).tag(tag);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // header replaces any value already set under that name, so each name is sent
                // once.
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        return builder;
    }

    private <T> void enqueue(Request request, final CallBack<T> callBack) {
        // Runs on the caller's thread before the call is queued.
        callBack.onStart(request);
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailure(call, e, callBack);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A call cancelled after its response arrived is reported as a failure and is
                    // not parsed.
                    if (call.isCanceled()) {
                        sendFailure(call, new IOException("Canceled"), callBack);
                    } else if (!response.isSuccessful()) {
                        sendFailure(call, new IOException("response code " + response.code()), callBack);
                    } else {
                        // parseNetworkResponse runs on the OkHttp thread, so blocking work such as
                        // saving a download stays off the main thread; anything it throws is
                        // reported through onFailure.
                        sendSuccess(callBack.parseNetworkResponse(response), callBack);
                    }
                } catch (Exception e) {
                    sendFailure(call, e, callBack);
                } finally {
                    // Closed in finally whether the body was read, skipped or failed to parse, so
                    // the parser must not keep the body stream for later use.
                    response.close();
                }
            }
        });
    }

    private <T> void sendFailure(final Call call, final Exception e, final CallBack<T> callBack) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // onAfter runs in the same posted task right after the result callback.
                callBack.onFailure(call, e);
                callBack.onAfter();
            }
        });
    }

    private <T> void sendSuccess(final T result, final CallBack<T> callBack) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onResponse(result);
                callBack.onAfter();
            }
        });
    }
}
