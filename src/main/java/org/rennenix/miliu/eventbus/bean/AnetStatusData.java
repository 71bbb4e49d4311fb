package org.rennenix.miliu.eventbus.bean;

/**
 * Event payload carrying a status code: 102/103 VPN opened/closed, 701..707 ANet states.
 */
public class AnetStatusData {
    private int status;

    public AnetStatusData(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
