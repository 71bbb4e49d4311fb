/*
 * Lazily built single Otto bus. Subscribers registered here receive only events posted to this
 * bus, not those posted to the other bus classes.
 */
package org.rennenix.miliu.eventbus.bus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class AppStatusChangeBus extends Bus {

    private AppStatusChangeBus(){

        super(ThreadEnforcer.ANY,"default");
    }

    private static AppStatusChangeBus bus = null;

    public static AppStatusChangeBus getInstance() {

        if (bus == null) {

            synchronized (AppStatusChangeBus.class) {

                // The check is repeated after taking the class lock, so a thread that waited for
                // the lock reuses the bus already made.
                if (bus == null) {
                    bus = new AppStatusChangeBus();
                }
            }
        }
        return bus;
    }

}
