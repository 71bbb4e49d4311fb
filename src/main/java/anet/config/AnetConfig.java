/*
 * Holds fixed file names, an address and storage paths for the native networking layer, all under
 * the external storage root. The path constants call Environment at class load, so reading one of
 * them runs the static block. That block creates the config and default download folders if they
 * are absent. The recommend folder is not created here.
 */
package anet.config;

import android.os.Environment;

import java.io.File;

/**
 * Anet 配置
 */
public class AnetConfig {

    public static final String ANET_CONFIG_PROPERTIES = "anet_config.properties";

    /**
     * 默认分享文件存储路径
     */
    public static final String DEFAULT_SAVE_FILE_PATH = Environment
            .getExternalStorageDirectory() + File.separator + "MiLiu"
            + File.separator + "download" + File.separator;

    /**
     * 私享文件存储路径
     */
    public static final String RECOMMEND_SAVE_FILE_PATH = Environment
            .getExternalStorageDirectory() + File.separator + "MiLiu"
            + File.separator + "recommend" + File.separator;

    /**
     * 默认配置文件的路径
     */
    public static final String DEFAULT_CONFIG_FILE_PATH = Environment
            .getExternalStorageDirectory() + File.separator + "MiLiu"
            + File.separator + "conf" + File.separator;

    public static final String ANET_CHECK_URL = "http://203.0.113.10/time" ;

    static {

        // 配置文件的目录
        File file_conf = new File(DEFAULT_CONFIG_FILE_PATH);
        // mkdirs also creates any missing parent folders, so the shared app folder above conf
        // appears here on first load.
        if (!file_conf.exists()) {
            file_conf.mkdirs();
        }

        // 默认文件存储的目录
        File file = new File(DEFAULT_SAVE_FILE_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }

    }

}
