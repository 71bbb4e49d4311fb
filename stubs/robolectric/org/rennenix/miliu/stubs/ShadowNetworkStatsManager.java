/*
 * Stand-in for the device's network-stats service (NetworkStatsManager), which Robolectric does not
 * provide. A run records per-uid traffic with addUsage; querySummary answers from those records,
 * summed per uid, state and metered over the asked network type and time range. ShadowUidTrafficStats
 * gives the same records as TrafficStats' per-uid counters.
 */
package org.rennenix.miliu.stubs;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.INetworkStatsService;
import android.net.NetworkTemplate;
import android.net.TrafficStats;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Implements(NetworkStatsManager.class)
public class ShadowNetworkStatsManager {

    private static final List<long[]> usages = new ArrayList<>();

    /** Records traffic of one uid: networkType is ConnectivityManager.TYPE_*, state NetworkStats.Bucket.STATE_*. */
    public static void addUsage(int networkType, int uid, int state, long time, long rx, long tx) {
        addUsage(networkType, uid, state, NetworkStats.Bucket.METERED_ALL, time, rx, tx);
    }

    /** The same on a network that is metered or not (NetworkStats.Bucket.METERED_*), kept in buckets apart. */
    public static synchronized void addUsage(int networkType, int uid, int state, int metered, long time, long rx, long tx) {
        usages.add(new long[]{networkType, uid, state, time, rx, tx, metered});
    }

    /** The service as getSystemService hands it out. */
    public static NetworkStatsManager newManager(Context context) {
        return ReflectionHelpers.callConstructor(NetworkStatsManager.class,
                ClassParameter.from(Context.class, context), ClassParameter.from(INetworkStatsService.class, null));
    }

    /**
     * subscriberId is ignored, so records of every subscriber are summed. A record counts only
     * when its time lies within startTime and endTime, both included.
     */
    @Implementation
    protected synchronized NetworkStats querySummary(int networkType, String subscriberId, long startTime, long endTime) {
        Map<String, NetworkStats.Bucket> buckets = new LinkedHashMap<>();
        for (long[] u : usages) {
            if (u[0] != networkType || u[3] < startTime || u[3] > endTime) continue;
            String key = u[1] + "/" + u[2] + "/" + u[6];
            NetworkStats.Bucket b = buckets.get(key);
            if (b == null) {
                b = new NetworkStats.Bucket();
                ReflectionHelpers.setField(b, "mUid", (int) u[1]);
                ReflectionHelpers.setField(b, "mState", (int) u[2]);
                ReflectionHelpers.setField(b, "mMetered", (int) u[6]);
                ReflectionHelpers.setField(b, "mBeginTimeStamp", startTime);
                ReflectionHelpers.setField(b, "mEndTimeStamp", endTime);
                buckets.put(key, b);
            }
            ReflectionHelpers.setField(b, "mRxBytes", b.getRxBytes() + u[4]);
            ReflectionHelpers.setField(b, "mTxBytes", b.getTxBytes() + u[5]);
        }
        NetworkStats stats = Shadow.newInstance(NetworkStats.class,
                new Class<?>[]{Context.class, NetworkTemplate.class, int.class, long.class, long.class, INetworkStatsService.class},
                new Object[]{null, null, 0, startTime, endTime, null});
        ((ShadowNetworkStats) Shadow.extract(stats)).buckets.addAll(buckets.values());
        return stats;
    }

    @Resetter
    public static synchronized void reset() {
        usages.clear();
    }

    private static synchronized long total(int uid, int field) {
        long sum = 0;
        for (long[] u : usages) if (u[1] == uid) sum += u[field];
        return sum;
    }

    /** TrafficStats' per-uid byte counters since boot: all the uid's recorded traffic. */
    @Implements(TrafficStats.class)
    public static class ShadowUidTrafficStats extends org.robolectric.shadows.ShadowTrafficStats {
        /**
         * Any uid gets an answer, and a uid with no records gets 0. From Android N on,
         * TrafficStats gives UNSUPPORTED for uids other than the caller's.
         */
        @Implementation
        protected static long getUidRxBytes(int uid) {
            return total(uid, 4);
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return total(uid, 5);
        }
    }

    /** The cursor querySummary returns. */
    @Implements(NetworkStats.class)
    public static class ShadowNetworkStats {
        final List<NetworkStats.Bucket> buckets = new ArrayList<>();
        private int next;

        /**
         * Unlike the real constructor, this one opens no session with the stats service.
         */
        @Implementation
        protected void __constructor__(Context context, NetworkTemplate template, int flags, long start, long end,
                                       INetworkStatsService service) {
        }

        @Implementation
        protected boolean hasNextBucket() {
            return next < buckets.size();
        }

        @Implementation
        protected boolean getNextBucket(NetworkStats.Bucket bucket) {
            if (!hasNextBucket()) return false;
            NetworkStats.Bucket from = buckets.get(next++);
            for (String f : new String[]{"mUid", "mState", "mMetered", "mBeginTimeStamp", "mEndTimeStamp", "mRxBytes", "mTxBytes"}) {
                ReflectionHelpers.setField(bucket, f, ReflectionHelpers.getField(from, f));
            }
            return true;
        }

        /**
         * This closes nothing, since no session was opened.
         */
        @Implementation
        protected void close() {
        }
    }
}
