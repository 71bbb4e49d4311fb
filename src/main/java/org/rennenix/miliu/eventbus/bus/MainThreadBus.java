package org.rennenix.miliu.eventbus.bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * One shared Otto bus whose handlers always run on the main thread: a post from another thread
 * (AppService's Timer) is handed to the main Looper, because the subscriber starts an AsyncTask.
 */
public class MainThreadBus extends Bus {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MainThreadBus(){

        super(ThreadEnforcer.ANY,"default");
    }

    private static MainThreadBus bus = null;

    public static MainThreadBus getInstance() {

        if (bus == null) {

            synchronized (MainThreadBus.class) {

                if (bus == null) {
                    bus = new MainThreadBus();
                }
            }
        }
        return bus;
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainThreadBus.super.post(event);
                }
            });
        }
    }

}
