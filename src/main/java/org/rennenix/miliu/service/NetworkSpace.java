package org.rennenix.miliu.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * A set of IPv4 networks: the included ones less the excluded ones.
 */
public class NetworkSpace {

    /**
     * One network of the result: its address and prefix length.
     */
    static class ipAddress {
        private final long mIp;
        int networkMask;

        ipAddress(long ip, int mask) {
            mIp = ip;
            networkMask = mask;
        }

        public String getIPv4Address() {
            return String.format(Locale.ENGLISH, "%d.%d.%d.%d", (mIp >> 24) & 0xFF, (mIp >> 16) & 0xFF,
                    (mIp >> 8) & 0xFF, mIp & 0xFF);
        }
    }

    private final List<CIDRIP> mIncluded = new ArrayList<>();
    private final List<CIDRIP> mExcluded = new ArrayList<>();

    public void addIP(CIDRIP ip, boolean include) {
        ip.normalise();
        if (include) {
            mIncluded.add(ip);
        } else {
            mExcluded.add(ip);
        }
    }

    /**
     * The fewest prefixes that cover the included networks and none of the excluded ones.
     */
    public Collection<ipAddress> getPositiveIPList() {
        List<ipAddress> positive = new ArrayList<>();
        for (CIDRIP ip : mIncluded) {
            addPositive(ip.getInt(), ip.len, positive);
        }
        return positive;
    }

    // A network that overlaps an excluded one is dropped if inside it, else split in halves.
    private void addPositive(long ip, int len, List<ipAddress> positive) {
        for (CIDRIP excluded : mExcluded) {
            long mask = (0xFFFFFFFFL << (32 - Math.min(len, excluded.len))) & 0xFFFFFFFFL;
            if ((ip & mask) == (excluded.getInt() & mask)) {
                if (excluded.len > len) {
                    addPositive(ip, len + 1, positive);
                    addPositive(ip | (1L << (31 - len)), len + 1, positive);
                }
                return;
            }
        }
        positive.add(new ipAddress(ip, len));
    }
}
