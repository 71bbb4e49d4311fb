/*
 * Shared integer codes, string keys and enums used across the app. They cover VPN start actions,
 * per-app networking rule codes, app-group and list codes, VPN connection status codes, traffic
 * period codes, and the state of downloaded apps and their buttons. Callers compare these values
 * by equality, for example UIHelper.startVPN, so changing a number changes what they match.
 */
package org.rennenix.miliu;

/**
 * 常量
 *
 */
public class Constants {

    public static final int MIN_SDK = 21;
    public static final int VPN_REQUEST_CODE = 101;
    /**
     * Intent extra key for the action. startVPN stores an int under it, while startAppService
     * stores a String under the same key.
     */
    public static final String VPN_ACTION = "action";

    /**
     * The only actions UIHelper.startVPN accepts; any other int makes it throw
     * IllegalArgumentException.
     */
    public static final int VPN_OPEN = 102;
    public static final int VPN_CLOSE = 103;
    public static final int VPN_REOPEN = 104;

    // VPN白名单规则
    public class VPNRule {
        /**
         * Per-app VPN rule codes in the 200 range, kept apart from the 400 and 500 app-group codes
         * below.
         */
        public static final int ALLOW_NETWORKING = 201;
        public static final int DISALLOW_BACKGROUND = 202;
        public static final int ALLOW_ATOMIC = 203;
        public static final int DISALLOW_NETWORKING = 206;
    }

    // vpn白名单
    public static final String[] alwaysAllowNetworking = {"org.rennenix.miliu", "com.android.providers.downloads", "com.android.captiveportallogin"};
    // 允许联网白名单APP(黄)
    public static final int ALLOW_NETWORKING_APPS = 402;
    // 禁止后台白名单APP(蓝)
    public static final int DISALLOW_BACKGROUND_APPS = 404;
    // 允许联网白名单APP(黄)--list
    public static final int ALL_ALLOW_NETWORKING = 501;
    // 禁止联网白名单APP(黄)--list
    public static final int ALL_DISALLOW_NETWORKING = 502;
    // 禁止后台白名单APP(蓝)--list
    public static final int ALL_DISALLOW_BACKGROUND = 503;

    // 全局配置--条目
    // VPN是否正常连接
    public static final int ANET_CONNECTED = 701;
    /**
     * ANET_DISCONNECTED is refined by the codes 703 to 707 below, each giving a reason for the
     * disconnect.
     */
    public static final int ANET_DISCONNECTED = 702;
    // VPN是否正常连接--错误详细注释
    public static final int ANET_DISCONNECTED_FOR_3G = 703;
    public static final int ANET_DISCONNECTED_FOR_NOT_NET = 704;
    public static final int ANET_FAILED_GET_SPRINGBOARD = 705;
    public static final int ANET_DISCONNECTED_FOR_CLOSE = 706;
    public static final int ANET_DISCONNECTED_FOR_NOTVPN = 707;

    // 记录无log应用的联网状态
    public static final int ALL_NETWORKING_APPS = 401;
    /**
     * Not the same as VPNRule.ALLOW_ATOMIC (203): the unqualified name resolves to this 405, and
     * the nested one needs the VPNRule prefix.
     */
    public static final int ALLOW_ATOMIC = 405;

    /**
     * List code for the atomic group, next to the 501 to 503 list codes above.
     */
    public static final int ALL_ALLOW_ATOMIC = 504;

    // 流量
    public static final int FLOW_DAY = 601;
    /**
     * Traffic period selectors, daily (601) and monthly (602).
     */
    public static final int FLOW_MONTH = 602;


    // 工测应用app状态
    public class OtherAppStatus {
        /**
         * Install-state codes and download-completion codes reuse the same small numbers, so which
         * meaning a value has depends on the field that holds it.
         */
        public static final int IS_INSTALL = 1;
        public static final int IS_DELETE = 2;
        public static final int IS_UPDATE = 3;
        public static final int NOT_DOWNLOAD = 3;

        public static final int DOWNLOAD_COMPLETE = 1;
        public static final int DOWNLOAD_IN_COMPLETE = 2;
    }

    /**
     * Codes for the two measured kinds, traffic (301) and power use (302).
     */
    public static final int FLOW = 301;
    public static final int ELECTRICITY = 302;

    /**
     * Each button state pairs an id equal to its ordinal (DOWNLOAD 0 through RETRY 6) with its
     * Chinese label text.
     */
    public enum BtnStatus {
        DOWNLOAD(0, "下载"), UPDATE(1, "更新"), OPEN(2, "打开"), PAUSE(3, "暂停"), CONTINUE(4, "继续"), INSTALL(5, "安装"), RETRY(6, "重试");
        public final int statusId;
        public final String status;

        BtnStatus(int statusId, String status) {
            this.statusId = statusId;
            this.status = status;
        }
    }

    /**
     * Download states also use ids equal to their ordinals, 0 to 2, each with a Chinese label.
     */
    public enum DownloadStatus {
        WAIT(0, "等待中"), PAUSE(1, "已暂停"), ERROR(2, "下载出错");
        public final int statusId;
        public final String status;

        DownloadStatus(int statusId, String status) {
            this.statusId = statusId;
            this.status = status;
        }
    }
}
