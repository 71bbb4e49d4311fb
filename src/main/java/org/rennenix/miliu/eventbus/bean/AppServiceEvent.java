package org.rennenix.miliu.eventbus.bean;

/**
 * Event payload from AppService, e.g. "app_service_data_change" or "app_service_created".
 */
public class AppServiceEvent {
    private String flags;

    public AppServiceEvent(String flags) {
        this.flags = flags;
    }

    public String getFlags() {
        return flags;
    }
}
