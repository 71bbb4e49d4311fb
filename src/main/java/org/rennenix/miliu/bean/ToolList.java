/*
 * Holds one tool's name, icon and url, set only in the constructor and read through getters;
 * toString prints all three fields.
 */
package org.rennenix.miliu.bean;

/**
 * 工具列表中的一项：名称、图标地址、打开的网址（来自工具列表 JSON 的 name/icon/url）。
 */
public class ToolList {
    private String name;
    private String icon;
    private String url;

    public ToolList(String name, String icon, String url) {
        this.name = name;
        this.icon = icon;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "ToolList{name='" + name + "', icon='" + icon + "', url='" + url + "'}";
    }
}
