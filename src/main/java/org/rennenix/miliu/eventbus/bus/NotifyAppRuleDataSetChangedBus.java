/*
 * Gives one shared Otto bus, created on the first getInstance call. Its subscribers are separate
 * from those of the other bus classes, and ThreadEnforcer.ANY lets any thread use it.
 */
package org.rennenix.miliu.eventbus.bus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class NotifyAppRuleDataSetChangedBus extends Bus {

    private NotifyAppRuleDataSetChangedBus(){

        super(ThreadEnforcer.ANY,"default");
    }

    private static NotifyAppRuleDataSetChangedBus bus = null;

    public static NotifyAppRuleDataSetChangedBus getInstance() {

        if (bus == null) {

            synchronized (NotifyAppRuleDataSetChangedBus.class) {

                // The null test is repeated inside the lock so only the first thread to enter
                // builds the bus.
                if (bus == null) {
                    bus = new NotifyAppRuleDataSetChangedBus();
                }
            }
        }
        return bus;
    }
}
