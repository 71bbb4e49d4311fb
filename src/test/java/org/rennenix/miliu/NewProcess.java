package org.rennenix.miliu;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.rennenix.miliu.anet.ANetManager;
import org.rennenix.miliu.anet.ANetProfile;
import org.rennenix.miliu.stubs.ShadowDeviceContext;
import org.rennenix.miliu.stubs.ShadowNetworkStatsManager;
import org.rennenix.miliu.util.SPUtils;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** What every test starts from: a new app process on the device, and the ways tests wait and install. */
public class NewProcess {

    /**
     * Robolectric keeps statics across tests and calls no @Resetter of shadows named in
     * robolectric.properties: earlier tests' traffic, services, bus subscribers, preferences and mesh
     * state are dropped here.
     */
    public static void start() throws Exception {
        ShadowNetworkStatsManager.reset();
        ShadowDeviceContext.reset();
        for (String bus : "MainThreadBus DataChangedBus AppStatusChangeBus ForegroundChangedBus AnetStatusBus VpnCloseNotifyBus NotifyAppRuleDataSetChangedBus".split(" ")) {
            ReflectionHelpers.setStaticField(Class.forName("org.rennenix.miliu.eventbus.bus." + bus), "bus", null);
        }
        ReflectionHelpers.setStaticField(SPUtils.class, "spUtils", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(ANetProfile.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ANetManager.class, "adminAPI", null);
        ReflectionHelpers.setStaticField(ANetManager.class, "isRestarting", false);
        ReflectionHelpers.setStaticField(ANetManager.class, "isStopping", false);
    }

    /** Runs the main looper until done, waiting for the app's background threads (bounded). */
    public static void until(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Installs an app that asks for INTERNET. */
    public static void install(String pkg, int uid, String label) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.requestedPermissions = new String[]{Manifest.permission.INTERNET};
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.uid = uid;
        pi.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
    }
}
