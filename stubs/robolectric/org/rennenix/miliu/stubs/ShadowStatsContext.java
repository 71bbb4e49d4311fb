/*
 * Stand-in wiring for the device's network-stats service: every Context hands out the manager that
 * ShadowNetworkStatsManager answers for, where Robolectric has none.
 */
package org.rennenix.miliu.stubs;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowStatsContext extends ShadowContextImpl {

    @Implementation
    @Override
    protected Object getSystemService(String name) {
        if (Context.NETWORK_STATS_SERVICE.equals(name)) {
            return ShadowNetworkStatsManager.newManager(null);
        }
        return super.getSystemService(name);
    }
}
