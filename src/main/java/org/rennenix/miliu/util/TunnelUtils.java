/*
 * Asks a host over plain HTTP whether it offers a tunnel, requests one, and records the peer's key
 * in the ANet profile, reporting through an optional Handler. startTunnel runs on a new thread: it
 * sends GET /info and, only on status 200 with "tunnel" equal to "yes", posts the profile's public
 * key to /gate. An accepted reply with non-empty address, prefix, alloc and key adds the tunnel to
 * the profile unless that key is already present, then sends GETTUNNELCONF carrying the address.
 * Every other path, exceptions included, sends GETTUNNELCONF_FAILD. disableAll instead runs on the
 * caller's thread.
 */
package org.rennenix.miliu.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.rennenix.miliu.anet.ANetProfile;
import org.rennenix.miliu.anet.utils.ANetUtils;
import org.json.JSONObject;

public class TunnelUtils {
    public static final String TAG = TunnelUtils.class.getSimpleName();
    /**
     * Handler message codes: GETTUNNELCONF carries the assigned address in obj, and
     * GETTUNNELCONF_FAILD has no payload.
     */
    public static final int GETTUNNELCONF = 1;
    public static final int GETTUNNELCONF_FAILD = 2;
    /**
     * disable tunnel
     */
    public static final int DISABLE_TUNNEL = 3;

    /**
     * request a tunnel from the given host
     * @param context
     * @param host
     * @param callback
     */
    public static void startTunnel(final Context context, final String host, final Handler callback) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Only the connect timeout is set, so reads and writes keep OkHttp's defaults;
                    // the same client serves both requests.
                    OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .build();

                    String url = "http://" + host + "/info";
                    Request request = new Request.Builder()
                            .url(url)
                            .build();
                    Log.i(TAG, request.url().toString());
                    Response response = mOkHttpClient.newCall(request).execute();
                    int code = response.code();
                    Log.i(TAG, "checkANetIpTunnel : " + code);
                    if (code == 200) {
                        // getString throws if the field is missing, which ends in the catch below
                        // and a failure message.
                        JSONObject obj = new JSONObject(response.body().string());
                        if (obj.getString("tunnel").equals("yes")) {// support tunnel
                            Log.i(TAG, host + " support tunnel");

                            MediaType JSON = MediaType.parse("application/json; charset=utf-8");

                            url = "http://" + host + "/gate";
                            ANetProfile profile = ANetUtils.getANetProfile(context);

                            // The body is built by concatenation as {"type":"request",
                            // "mypub":"<key>"}, with the profile's public key inserted unescaped.
                            RequestBody body = RequestBody.create(JSON, "{\"type\":\"request\", \"mypub\":\"" + profile.PublicKey + "\"}");
                            request = new Request.Builder().url(url).post(body).build();
                            Log.i(TAG, request.url().toString());
                            response = mOkHttpClient.newCall(request).execute();
                            code = response.code();
                            if (code == 200) {
                                String bodyStr = response.body().string();
                                JSONObject reply = new JSONObject(bodyStr);
                                Log.i(TAG, bodyStr);
                                // Both checks must hold: type must be "response" and result must
                                // be "accept".
                                if (reply.getString("type").equals("response") && reply.getString("result").equals("accept")) {// accept tunnel
                                    String myAddress = reply.getString("ip4Address");
                                    String prefix = reply.getString("ip4Prefix");
                                    String alloc = reply.getString("ip4Alloc");
                                    String publicKey = reply.getString("publicKey");
                                    // All four fields must be non-empty, but only the address is
                                    // passed to the callback.
                                    if (!TextUtils.isEmpty(myAddress) && !TextUtils.isEmpty(prefix) && !TextUtils.isEmpty(alloc) && !TextUtils.isEmpty(publicKey)) {
                                        // Tunnels are matched by the peer's public key, so asking
                                        // the same host twice adds one entry.
                                        if (!profile.isTunnelExist(publicKey)) {
                                            profile.addTunnel(context, publicKey);
                                            if (callback != null) {
                                                Message msg = callback.obtainMessage(GETTUNNELCONF);
                                                msg.obj = myAddress;
                                                callback.sendMessage(msg);
                                            }
                                        } else {
                                            Log.i(TAG, host + " already exist tunnel.");
                                            if (callback != null) {
                                                // The callback gets the same code and payload
                                                // whether the tunnel is new or already known, so
                                                // only the log tells the two cases apart.
                                                Message msg = callback.obtainMessage(GETTUNNELCONF);
                                                msg.obj = myAddress;
                                                callback.sendMessage(msg);
                                            }
                                        }
                                    } else if (callback != null) {
                                        // Any empty field in an accepted reply counts as a
                                        // failure, and nothing is added to the profile.
                                        callback.sendEmptyMessage(GETTUNNELCONF_FAILD);
                                    }

                                } else {
                                    Log.i(TAG, host + " reject: " + response.body());
                                    if (callback != null) {
                                        callback.sendEmptyMessage(GETTUNNELCONF_FAILD);
                                    }
                                }
                            } else {
                                Log.i(TAG, request.url().toString() + " error code=" + code);
                                // The body is not read on this path, so the response is closed
                                // explicitly.
                                response.close();
                                if (callback != null) {
                                    callback.sendEmptyMessage(GETTUNNELCONF_FAILD);
                                }
                            }
                        } else {
                            Log.i(TAG, host + " do not support tunnel");
                            if (callback != null) {
                                callback.sendEmptyMessage(GETTUNNELCONF_FAILD);
                            }
                        }
                    } else {
                        Log.i(TAG, request.url().toString() + " error code=" + code);
                        // Same close-and-fail handling as for a non-200 reply from /gate.
                        response.close();
                        if (callback != null) {
                            callback.sendEmptyMessage(GETTUNNELCONF_FAILD);
                        }
                    }
                } catch (Exception e) {
                    // Network errors, JSON errors and a missing profile field all end here as the
                    // same failure message.
                    e.printStackTrace();
                    Log.i(TAG, "checkANetIpTunnel FAIL");
                    if (callback != null) {
                        callback.sendEmptyMessage(GETTUNNELCONF_FAILD);
                    }
                }
            }
        }).start();
    }

    /**
     * disable all tunnel
     * @param context
     * @param callback
     */
    public static void disableAll(Context context, Handler callback){
        // Runs synchronously on the caller's thread, unlike startTunnel, so the profile is updated
        // before this method returns.
        try {
            ANetProfile profile = ANetUtils.getANetProfile(context);
            boolean res = profile.disableTunnel(context);
            if(callback != null) {
                Message msg = callback.obtainMessage(DISABLE_TUNNEL);
                // arg1 is 1 when disableTunnel reported success and 0 otherwise.
                msg.arg1 = res?1:0;
                // dispatchMessage runs the handler right away on this thread instead of queueing,
                // and any exception is dropped without a callback.
                callback.dispatchMessage(msg);
            }
        } catch (Exception e){

        }
    }
}
