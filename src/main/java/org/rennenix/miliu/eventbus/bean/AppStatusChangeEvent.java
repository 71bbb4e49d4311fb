package org.rennenix.miliu.eventbus.bean;

/**
 * Event payload for another app's package change: status 1 installed, 2 removed, 3 replaced.
 */
public class AppStatusChangeEvent {
    private int status;
    private String packageName;

    public AppStatusChangeEvent(int status, String packageName) {
        this.status = status;
        this.packageName = packageName;
    }

    public int getStatus() {
        return status;
    }

    public String getPackageName() {
        return packageName;
    }
}
