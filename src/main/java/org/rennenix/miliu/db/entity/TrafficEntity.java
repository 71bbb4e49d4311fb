/*
 * Plain entity for one traffic row: a date, rx, tx and all counters, package name and label, and
 * three int flags for settlement, reboot settlement and system app. Each flag has its own
 * constants, and every field is set through the full constructor or setters without checks.
 */
package org.rennenix.miliu.db.entity;

/**
 * 流量表
 */
public class TrafficEntity {

    /**
     * Flags run the other way to the usual boolean habit: 0 means true and 1 means false in all
     * three groups.
     */
    public static final int IS_SYSTEM_APP_TRUE = 0;
    public static final int IS_SYSTEM_APP_FALSE = 1;

    public static final int IS_REBOOT_TRUE = 0;
    public static final int IS_REBOOT_FALSE = 1;

    public static final int ISBACKUP_TRUE = 0;
    public static final int ISBACKUP_FALSE = 1;
    /**
     * Third settlement value, so isbackup is not two-state and readers must handle 2 as well as 0
     * and 1.
     */
    public static final int ISBACKUP_BQ = 2;

    private Long id;

    /**
     * Stays 0 until set.
     */
    private long date = 0;

    private String uniqueBy;

    /**
     * all is stored on its own, and nothing here keeps it equal to rx plus tx.
     */
    private long rx = 0;
    private long tx = 0;
    private long all = 0;

    /**
     * 应用包名
     */
    private String packageName;

    /**
     * 应用名称
     */
    private String appLabel;

    /**
     * 是否已结算0已结算，1未结算,2补签
     */
    private int isbackup = ISBACKUP_FALSE;

    /**
     * 是否是重启后结算,如果是,则为0,否则为1
     */
    private int isRebootBackUp = ISBACKUP_FALSE;

    /**
     * Has no initialiser, so it starts at 0, which equals IS_SYSTEM_APP_TRUE.
     */
    private int isSystemApp;

    public int getIsSystemApp() {
        return isSystemApp;
    }

    public void setIsSystemApp(int isSystemApp) {
        this.isSystemApp = isSystemApp;
    }

    public int getIsRebootBackUp() {
        return isRebootBackUp;
    }

    public void setIsRebootBackUp(int isRebootBackUp) {
        this.isRebootBackUp = isRebootBackUp;
    }

    public int getIsbackup() {
        return isbackup;
    }

    public void setIsbackup(int isbackup) {
        this.isbackup = isbackup;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public void setAppLabel(String appLabel) {
        this.appLabel = appLabel;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getAll() {
        return all;
    }

    public void setAll(long all) {
        this.all = all;
    }

    public long getTx() {
        return tx;
    }

    public void setTx(long tx) {
        this.tx = tx;
    }

    public long getRx() {
        return rx;
    }

    public void setRx(long rx) {
        this.rx = rx;
    }

    public String getUniqueBy() {
        return uniqueBy;
    }

    public void setUniqueBy(String uniqueBy) {
        this.uniqueBy = uniqueBy;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public TrafficEntity() {
    }

    /**
     * Stores the flag ints raw, so a value outside the constants above is kept as given.
     */
    public TrafficEntity(Long id, long date, String uniqueBy, long rx, long tx, long all,
            String packageName, String appLabel, int isbackup, int isRebootBackUp,
            int isSystemApp) {
        this.id = id;
        this.date = date;
        this.uniqueBy = uniqueBy;
        this.rx = rx;
        this.tx = tx;
        this.all = all;
        this.packageName = packageName;
        this.appLabel = appLabel;
        this.isbackup = isbackup;
        this.isRebootBackUp = isRebootBackUp;
        this.isSystemApp = isSystemApp;
    }

}
