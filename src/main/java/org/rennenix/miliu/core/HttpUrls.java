/*
 * Keeps two fixed plain-HTTP addresses as public string constants.
 */
package org.rennenix.miliu.core;

/**
 * 访问地址管理
 */
public class HttpUrls {
    public static final String getMoreApp = "http://cdn.example/apps/app.json";
    /**
     * GFW 地址
     */
    public static final String getGFWLIST = "http://203.0.113.10/gfw/list";
}
