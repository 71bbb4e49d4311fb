/*
 * Stand-in for two parts of the device that Robolectric leaves out: the network-stats service (every
 * Context hands out the NetworkStatsManager that ShadowNetworkStatsManager answers for), and the
 * system running the app's own services. Robolectric only records startService/bindService; here, as
 * on a device, an app service is created on the main thread on its first start or bind, gets
 * onStartCommand for each start, onBind's binder goes to the connection, and stopService destroys it.
 */
package org.rennenix.miliu.stubs;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowDeviceContext extends ShadowContextImpl {

    private static final Map<String, Service> services = new HashMap<>();
    private static final Map<ServiceConnection, Intent> connections = new HashMap<>();

    /** The running instance of an app service, or null. */
    public static synchronized Service running(Class<? extends Service> cls) {
        return services.get(cls.getName());
    }

    @Implementation
    @Override
    protected Object getSystemService(String name) {
        if (Context.NETWORK_STATS_SERVICE.equals(name)) {
            // A new manager comes back on each call, built with a null Context and no service
            // behind it. A device Context hands out one cached instance.
            return ShadowNetworkStatsManager.newManager(null);
        }
        return super.getSystemService(name);
    }

    @Implementation
    @Override
    protected ComponentName startService(Intent intent) {
        ComponentName name = super.startService(intent);
        onMain(() -> {
            Service service = host(intent);
            // Here flags and startId are always 0. Android gives each start a new positive
            // startId.
            if (service != null) service.onStartCommand(intent, 0, 0);
        });
        return name;
    }

    @Implementation
    @Override
    protected boolean stopService(Intent intent) {
        onMain(() -> {
            Service service;
            synchronized (ShadowDeviceContext.class) {
                service = services.remove(intent.getComponent().getClassName());
            }
            // The service is destroyed even while clients are still bound. Android waits until the
            // last one unbinds.
            if (service != null) service.onDestroy();
        });
        return super.stopService(intent);
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        if (!ours(intent)) return super.bindService(intent, connection, flags);
        synchronized (ShadowDeviceContext.class) {
            connections.put(connection, intent);
        }
        // onBind runs on every bind, and flags such as BIND_AUTO_CREATE are ignored. Android calls
        // onBind once and reuses its binder.
        onMain(() -> connection.onServiceConnected(intent.getComponent(), host(intent).onBind(intent)));
        return true;
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
        Intent intent;
        synchronized (ShadowDeviceContext.class) {
            intent = connections.remove(connection);
        }
        if (intent == null) throw new IllegalArgumentException("Service not registered: " + connection);
        onMain(() -> {
            Service service = running(intent.getComponent().getClassName());
            // onUnbind runs for each unbind, and unbinding never destroys the service. Android
            // calls it only after the last client leaves.
            if (service != null) service.onUnbind(intent);
        });
    }

    @Resetter
    public static synchronized void reset() {
        services.clear();
        connections.clear();
    }

    private static boolean ours(Intent intent) {
        return intent.getComponent() != null
                && RuntimeEnvironment.getApplication().getPackageName().equals(intent.getComponent().getPackageName());
    }

    private static synchronized Service running(String className) {
        return services.get(className);
    }

    private static Service host(Intent intent) {
        if (!ours(intent)) return null;
        String className = intent.getComponent().getClassName();
        Service service = running(className);
        if (service == null) {
            try {
                Class<? extends Service> cls = Class.forName(className).asSubclass(Service.class);
                service = Robolectric.buildService(cls, intent).create().get();
            } catch (ClassNotFoundException e) {
                return null;
            }
            synchronized (ShadowDeviceContext.class) {
                services.put(className, service);
            }
        }
        return service;
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
