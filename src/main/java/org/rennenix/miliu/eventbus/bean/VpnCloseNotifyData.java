/*
 * Carries no fields, so its type alone tells subscribers what happened.
 */
package org.rennenix.miliu.eventbus.bean;

public class VpnCloseNotifyData {

    public VpnCloseNotifyData() {
    }
}
