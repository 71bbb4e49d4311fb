/*
 * Holds static app settings: a permission request code and external storage paths that are built
 * once when the class loads.
 */
package org.rennenix.miliu.config;

import android.os.Environment;

import java.io.File;

public class AppConfig {

    /**
     * Groups request codes by permission, and each value must stay distinct so a result can be
     * matched to its request.
     */
    public static class PERMISSION_REQUEST_CODE {
        public static final int READ_PHONE_STATE = 1;
    }

    /**
     * 米流目录名
     */
    final public static String PARENT_PATH = "miliu";
    /**
     * 存储卡根目录
     */
    final public static String ROOT_DIR = Environment.getExternalStorageDirectory() + File.separator + PARENT_PATH + File.separator;
    /**
     * 更新安装包默认下载文件地址
     */
    final public static String DEFAULT_UPDATE_FILE_PATH = ROOT_DIR + "download" + File.separator + "update" + File.separator;

    /**
     * 内部测试机型
     */
    final public static String INNER_TEST_MODEL = "5634";
}
