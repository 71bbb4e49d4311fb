/*
 * Lazily created single Otto bus. VpnCloseNotifyData instances can be posted on it to carry their
 * signal, and ThreadEnforcer.ANY lets any thread post or register.
 */
package org.rennenix.miliu.eventbus.bus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class VpnCloseNotifyBus extends Bus {

    private VpnCloseNotifyBus(){

        super(ThreadEnforcer.ANY,"default");
    }

    private static VpnCloseNotifyBus bus = null;

    public static VpnCloseNotifyBus getInstance() {

        if (bus == null) {

            synchronized (VpnCloseNotifyBus.class) {

                // The check is repeated after locking so threads racing on the first call share
                // the one bus built.
                if (bus == null) {
                    bus = new VpnCloseNotifyBus();
                }
            }
        }
        return bus;
    }

}
