/*
 * Process-wide Otto bus for its own events, built lazily on the first getInstance call.
 * ThreadEnforcer.ANY allows posting and registering from any thread.
 */
package org.rennenix.miliu.eventbus.bus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class AnetStatusBus extends Bus {

    private AnetStatusBus(){

        super(ThreadEnforcer.ANY,"default");
    }

    private static AnetStatusBus bus = null;

    public static AnetStatusBus getInstance() {

        // The second null check inside the lock keeps two threads that both saw null from creating
        // two buses.
        if (bus == null) {

            synchronized (AnetStatusBus.class) {

                if (bus == null) {
                    bus = new AnetStatusBus();
                }
            }
        }
        return bus;
    }

}
