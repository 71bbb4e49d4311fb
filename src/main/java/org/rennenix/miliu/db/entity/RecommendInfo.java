/*
 * Plain data holder for one recommended app row, read and written by RecommendInfoDao, which maps
 * each field to the column at the same position in RECOMMEND_INFO.
 */
package org.rennenix.miliu.db.entity;

/**
 * 推荐应用表
 */
public class RecommendInfo {

    /**
     * Primary key of the row; it stays null until greenDAO inserts the object and writes the new
     * row id back through setId.
     */
    private Long id;

    /**
     * 应用名称
     */
    private String label;

    /**
     * 应用包名
     */
    private String packageName;

    /**
     * 安装包下载地址
     */
    private String downLoadUrl;

    /**
     * 图标地址
     */
    private String iconUrl;

    /**
     * 按钮状态,Constants.BtnStatus.statusId
     */
    private int status;

    /**
     * FileDownloader下载id,-1为无
     */
    private int downloadId;

    /**
     * 安装包保存路径
     */
    private String downloadPath;

    /**
     * Argument order must match RecommendInfoDao.readEntity, which passes cursor columns 0 to 7 in
     * this same order, so reordering parameters here would silently swap values read from the
     * database.
     */
    public RecommendInfo(Long id, String label, String packageName, String downLoadUrl,
            String iconUrl, int status, int downloadId, String downloadPath) {
        this.id = id;
        this.label = label;
        this.packageName = packageName;
        this.downLoadUrl = downLoadUrl;
        this.iconUrl = iconUrl;
        this.status = status;
        this.downloadId = downloadId;
        this.downloadPath = downloadPath;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDownLoadUrl() {
        return downLoadUrl;
    }

    public void setDownLoadUrl(String downLoadUrl) {
        this.downLoadUrl = downLoadUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The column for this value is a NOT NULL integer, which is why an absent download is kept as
     * -1 instead of null.
     */
    public int getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

}
