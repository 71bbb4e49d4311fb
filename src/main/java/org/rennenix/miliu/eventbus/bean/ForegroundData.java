/*
 * Holds an app's label and package name; with no setters, both stay as given to the constructor.
 */
package org.rennenix.miliu.eventbus.bean;

/**
 * Event payload naming the app currently in the foreground.
 */
public class ForegroundData {
    private String appLabel;
    private String packageName;

    public ForegroundData(String appLabel, String packageName) {
        this.appLabel = appLabel;
        this.packageName = packageName;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Both fields are printed inside quotes, so a null value shows as 'null'.
     */
    @Override
    public String toString() {
        return "ForegroundData{appLabel='" + appLabel + "', packageName='" + packageName + "'}";
    }
}
