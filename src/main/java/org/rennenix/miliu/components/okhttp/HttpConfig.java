/*
 * Holds fixed HTTPS addresses for a tool list and two update checks.
 */
package org.rennenix.miliu.components.okhttp;

public class HttpConfig {
    /**
     * %1$s is a positional format slot, so fill it with String.format before requesting.
     */
    public static final String TOOL_LIST = "https://updates.example/pub/app/ex_config/%1$s.json";
    public static final String URL_UPDATE_MILIU_INNER = "https://updates.example/pub/app-beta/app_beta.ipv6.json";
    public static final String URL_UPDATE_MILIU_OUTSIDE = "https://updates.example/pub/app/app_update.ipv6.json";
}
