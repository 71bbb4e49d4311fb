/*
 * A plain holder whose public fields are filled from JSON; each field stays null when its key is
 * missing from the JSON.
 */
package org.rennenix.miliu.bean;

/**
 * 更新信息，由 Gson 从更新 JSON 解析，字段名即 JSON 的键。
 * versionCode 是字符串，比较前用 Integer.parseInt 转换。
 */
public class Update {
    public String name;
    public String version;
    /**
     * Kept as text, so a caller that compares versions must handle a null or non-numeric value
     * when parsing it.
     */
    public String versionCode;
    public String updatetime;
    public String changelog;
    public String url;
    public String md5;

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public String getChangelog() {
        return changelog;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }
}
