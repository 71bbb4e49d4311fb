/*
 * Holds one lazily created Otto bus for its own events. The constructor is private, so getInstance
 * is the only way to obtain it.
 */
package org.rennenix.miliu.eventbus.bus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class ForegroundChangedBus extends Bus {

    private ForegroundChangedBus(){

        super(ThreadEnforcer.ANY,"default");
    }

    private static ForegroundChangedBus bus = null;

    public static ForegroundChangedBus getInstance() {

        if (bus == null) {

            synchronized (ForegroundChangedBus.class) {

                // The second check under the class lock stops a thread that waited for the lock
                // from replacing the bus another thread built.
                if (bus == null) {

                    bus = new ForegroundChangedBus();

                }
            }
        }
        return bus;
    }

}
