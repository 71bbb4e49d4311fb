/*
 * Checks three delivery rules under Robolectric. CustomDialog buttons call their listener with the
 * button code and leave the dialog showing; OkHttpHelper hands responses and cancellations to the
 * callback on the main thread; MainThreadBus delivers a post made on another thread on the main
 * thread. Each test records events as strings in seen and compares the whole list, so order and
 * count are checked too.
 */
package org.rennenix.miliu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.rennenix.miliu.NewProcess.until;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import com.squareup.otto.Subscribe;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.miliu.components.okhttp.OkHttpHelper;
import org.rennenix.miliu.components.okhttp.callback.StringCallBack;
import org.rennenix.miliu.eventbus.bean.AppServiceEvent;
import org.rennenix.miliu.eventbus.bus.MainThreadBus;
import org.rennenix.miliu.ui.dialog.CustomDialog;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;

/** The rules of CustomDialog's buttons, OkHttpHelper's delivery and cancel, MainThreadBus's thread. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryRulesTest {

    /**
     * Synchronized because the HTTP server's thread appends to it while the test thread reads it.
     */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<>());

    /**
     * Tags each callback with the thread it ran on, which is the fact the tests assert.
     */
    private String where() {
        return Looper.myLooper() == Looper.getMainLooper() ? "main" : "other";
    }

    @Test
    public void customDialogButtonsCallListenerAndStayOpen() {
        DialogInterface.OnClickListener listener = (dialog, which) -> seen.add("click " + which);
        // from an application context, as MyVpnService builds it
        CustomDialog dialog = new CustomDialog.Builder(RuntimeEnvironment.getApplication()).setTitle("标题").setMessage("内容")
                .setPositiveButton("允许", listener).setNegativeButton("禁止", listener).create();
        dialog.show();
        dialog.findViewById(R.id.custom_dialog_positive).performClick();
        dialog.findViewById(R.id.custom_dialog_negative).performClick();
        // Exactly two entries in click order, each carrying the code create() passed for its
        // button.
        assertEquals("[click " + DialogInterface.BUTTON_POSITIVE + ", click " + DialogInterface.BUTTON_NEGATIVE + "]", seen.toString());
        // The dialog is still showing, since neither button dismisses it.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void okHttpDeliversOnMainThreadAndCancelGivesFailure() throws Exception {
        CountDownLatch arrived = new CountDownLatch(1), release = new CountDownLatch(1);
        // Port 0 lets the system pick a free loopback port, and the URL reads the chosen one back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            // The /slow request blocks its handler until release fires, so the request is still in
            // flight when it is cancelled.
            if (exchange.getRequestURI().getPath().equals("/slow")) {
                arrived.countDown();
                try { release.await(); } catch (InterruptedException ignored) { }
            }
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        OkHttpHelper http = AppApplication.getInstance().getOkHttpHelper();
        try {
            http.asyncPost(url + "/tools", "", null, null, callBack());
            // until idles the main looper while waiting, which lets a callback posted to the main
            // thread run.
            until(() -> seen.contains("response ok main"));
            http.asyncGet(url + "/slow", "update", null, null, callBack());
            // Cancelling only after the server has seen the request makes the cancel hit a running
            // call, which must end in onFailure rather than onResponse.
            arrived.await();
            http.cancelTag("update");
            until(() -> seen.contains("failure main"));
            assertEquals("[POST /tools, response ok main, GET /slow, failure main]", seen.toString());
        } finally {
            // Done in finally so the blocked handler returns and stop(0) is not left holding a
            // stuck exchange, even when an assertion fails.
            release.countDown();
            server.stop(0);
        }
    }

    private StringCallBack callBack() {
        return new StringCallBack() {
            @Override
            public void onFailure(Call call, Exception e) {
                seen.add("failure " + where());
            }

            @Override
            public void onResponse(String response) {
                seen.add("response " + response + " " + where());
            }
        };
    }

    @Test
    public void mainThreadBusDeliversOnMainThread() throws Exception {
        Object subscriber = new Object() {
            @Subscribe
            public void on(AppServiceEvent event) {
                seen.add(event.getFlags() + " " + where());
            }
        };
        MainThreadBus.getInstance().register(subscriber);
        // join waits for the post to happen off the main thread; idle then runs whatever delivery
        // the post queued on the main looper.
        Thread poster = new Thread(() -> MainThreadBus.getInstance().post(new AppServiceEvent("app_service_created")));
        poster.start();
        poster.join();
        shadowOf(Looper.getMainLooper()).idle();
        MainThreadBus.getInstance().unregister(subscriber);
        assertEquals("[app_service_created main]", seen.toString());
    }
}
