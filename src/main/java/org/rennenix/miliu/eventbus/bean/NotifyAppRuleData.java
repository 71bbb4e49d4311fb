/*
 * Event payload that pairs a package name with an integer rule value. The constructor sets both,
 * and the setters let a holder replace either value later.
 */
package org.rennenix.miliu.eventbus.bean;

public class NotifyAppRuleData {
    private String packageName;
    private int newRule;

    public NotifyAppRuleData(String packageName, int newRule) {
        this.packageName = packageName;
        this.newRule = newRule;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getNewRule() {
        return newRule;
    }

    public void setNewRule(int newRule) {
        this.newRule = newRule;
    }
}
