/*
 * Stand-in for the device's VPN (android.net.VpnService and its Builder). Robolectric's Builder
 * fails in addAddress (an Android-only InetAddress call) and establishes no interface, and its
 * VpnService lacks protect(int). Register both: @Config(shadows = {ShadowVpnService.class,
 * ShadowVpnService.ShadowBuilder.class}). The Builder checks its arguments as the framework does
 * and keeps what the code set; establish() hands out a real descriptor (the read-write end of
 * ParcelFileDescriptor.createPipe(), a temp file under Robolectric; getFd() needs the JVM option
 * --add-opens java.base/java.io=ALL-UNNAMED) or null while VpnService.prepare would still ask the
 * user (ShadowVpnService.setPrepareResult). A run reads the last established interface through
 * ShadowVpnService.lastEstablished(). ShadowVpnService.ShadowForeground stands in for the device's
 * Service.startForeground, where an id of 0 asks for no foreground state and needs no notification
 * (ANetCheckService calls startForeground(0, null); Robolectric's shadow dereferences the null).
 */
package org.rennenix.miliu.stubs;

import android.app.Notification;
import android.app.Service;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

@Implements(VpnService.class)
public class ShadowVpnService extends org.robolectric.shadows.ShadowVpnService {

    private static ShadowBuilder lastEstablished;

    /** The Builder whose establish() last handed out an interface, or null. */
    public static synchronized ShadowBuilder lastEstablished() {
        return lastEstablished;
    }

    @Resetter
    public static synchronized void reset() {
        org.robolectric.shadows.ShadowVpnService.reset();
        lastEstablished = null;
    }

    /** Keeps the socket out of the VPN; true while the descriptor is open in this process. */
    @Implementation
    protected boolean protect(int socket) {
        return new File("/proc/self/fd/" + socket).exists();
    }

    @Implements(Service.class)
    public static class ShadowForeground extends org.robolectric.shadows.ShadowService {
        @Implementation
        @Override
        protected void startForeground(int id, Notification notification) throws Exception {
            if (id != 0) {
                super.startForeground(id, notification);
            }
        }
    }

    @Implements(VpnService.Builder.class)
    public static class ShadowBuilder {

        @RealObject
        private VpnService.Builder realBuilder;

        /** As "address/prefixLength". */
        public final List<String> addresses = new ArrayList<>();
        public final List<String> routes = new ArrayList<>();
        public final List<String> dnsServers = new ArrayList<>();
        public final List<String> disallowedApplications = new ArrayList<>();
        public String session;
        /** What establish() handed to the app, and the other end of that pipe (the device side). */
        public ParcelFileDescriptor tun;
        public ParcelFileDescriptor deviceSide;

        @Implementation
        protected VpnService.Builder addAddress(String address, int prefixLength) {
            return addAddress(numeric(address), prefixLength);
        }

        @Implementation
        protected VpnService.Builder addAddress(InetAddress address, int prefixLength) {
            check(address, prefixLength);
            if (address.isAnyLocalAddress()) {
                throw new IllegalArgumentException("Bad address");
            }
            addresses.add(address.getHostAddress() + "/" + prefixLength);
            return realBuilder;
        }

        @Implementation
        protected VpnService.Builder addRoute(String address, int prefixLength) {
            return addRoute(numeric(address), prefixLength);
        }

        /** The address must be the network itself: no bits set past the prefix. */
        @Implementation
        protected VpnService.Builder addRoute(InetAddress address, int prefixLength) {
            check(address, prefixLength);
            byte[] bytes = address.getAddress();
            for (int i = prefixLength / 8; i < bytes.length; i++) {
                if ((i == prefixLength / 8 ? bytes[i] << (prefixLength % 8) & 0xff : bytes[i]) != 0) {
                    throw new IllegalArgumentException("Bad address");
                }
            }
            routes.add(address.getHostAddress() + "/" + prefixLength);
            return realBuilder;
        }

        @Implementation
        protected VpnService.Builder addDnsServer(String address) {
            return addDnsServer(numeric(address));
        }

        @Implementation
        protected VpnService.Builder addDnsServer(InetAddress address) {
            if (address.isLoopbackAddress() || address.isAnyLocalAddress()) {
                throw new IllegalArgumentException("Bad address");
            }
            dnsServers.add(address.getHostAddress());
            return realBuilder;
        }

        /** Only an installed package may be left out of the VPN. */
        @Implementation
        protected VpnService.Builder addDisallowedApplication(String packageName) throws PackageManager.NameNotFoundException {
            RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
            disallowedApplications.add(packageName);
            return realBuilder;
        }

        @Implementation
        protected VpnService.Builder setSession(String session) {
            this.session = session;
            return realBuilder;
        }

        @Implementation
        protected ParcelFileDescriptor establish() throws IOException {
            if (VpnService.prepare(RuntimeEnvironment.getApplication()) != null) {
                return null;
            }
            ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
            deviceSide = pipe[0];
            tun = pipe[1];
            synchronized (ShadowVpnService.class) {
                lastEstablished = this;
            }
            return tun;
        }

        /** Android takes numeric addresses only; a host name is never looked up. */
        private static InetAddress numeric(String address) {
            if (address == null || !address.matches("(\\d{1,3}\\.){3}\\d{1,3}|[0-9a-fA-F.]*:[0-9a-fA-F.:]*")) {
                throw new IllegalArgumentException("Bad address: " + address);
            }
            try {
                return InetAddress.getByName(address);
            } catch (UnknownHostException e) {
                throw new IllegalArgumentException("Bad address: " + address, e);
            }
        }

        private static void check(InetAddress address, int prefixLength) {
            if (address.isLoopbackAddress()) {
                throw new IllegalArgumentException("Bad address");
            }
            if (prefixLength < 0 || prefixLength > (address instanceof Inet4Address ? 32 : 128)) {
                throw new IllegalArgumentException("Bad prefixLength");
            }
        }
    }
}
