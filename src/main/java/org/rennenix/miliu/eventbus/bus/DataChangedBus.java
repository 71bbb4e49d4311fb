/*
 * Single Otto bus reached through getInstance, which creates it on first use. ThreadEnforcer.ANY
 * lets any thread post or register.
 */
package org.rennenix.miliu.eventbus.bus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class DataChangedBus extends Bus {

    private DataChangedBus(){

        super(ThreadEnforcer.ANY,"default");
    }

    private static DataChangedBus bus = null;

    public static DataChangedBus getInstance() {

        if (bus == null) {

            synchronized (DataChangedBus.class) {

                // The null check is repeated under the lock so concurrent first callers still end
                // up sharing one instance.
                if (bus == null) {
                    bus = new DataChangedBus();
                }
            }
        }
        return bus;
    }

}
