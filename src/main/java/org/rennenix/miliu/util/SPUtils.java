/*
 * Stores app settings as typed key-value pairs in one SharedPreferences file named "miliu", opened
 * in multi-process mode and reached through a lazily created singleton. The inherited put and get
 * helpers read and write through getSharedPreferences, which returns that one file. Each setter
 * and getter pair here binds one key constant, and each getter supplies the value returned while
 * its key has never been written.
 */
package org.rennenix.miliu.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.rennenix.miliu.AppApplication;
import org.rennenix.miliu.Constants;
import org.rennenix.miliu.base.BaseSPUtils;

public class SPUtils extends BaseSPUtils {
    private static final String TAG = SPUtils.class.getSimpleName();

    /**
     * Volatile so that a thread seeing a non-null reference also sees a fully built instance,
     * which the double-checked locking in getInstance relies on.
     */
    private static volatile SPUtils spUtils;
    //默认SharedPreferences
    private static final String SP_NAME         = "miliu";
    //存放默认SharedPreferences
    private SharedPreferences sp                = AppApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_MULTI_PROCESS);
    //app个数
    private static final String APP_NUMBER      = "app_number";
    //手机默认的桌面程序包名
    private static final String PHONE_LAUNCHER_PACKAGE = "phone_launcher_package";
    //应用的显示模式
    private static final String APP_SHOW_STYLE  = "app_show_style";
    //如果wifi下载才自动下载
    private static final String IF_WIFI_DOWNLOAD= "if_wifi_download";
    //是否有可用的更新
    private static final String HAS_NEW_VERSION = "has_new_version";
    //定义第一次安装
    private static final String IF_FIRST_USE    = "if_first_use";
    //定义第一次打开app
    private static final String IF_FIRST_OPEN   = "if_first_open";
    //定义是否是内部测试
    private static final String IS_INNER_TEST   = "is_inner_test";


    /**
     * The base class helpers used by every setter and getter below go through this method, so all
     * keys land in the same file, which is opened when the singleton is first built.
     */
    @Override
    protected SharedPreferences getSharedPreferences() {
        return sp;
    }

    private SPUtils(){}
    public static SPUtils getInstance(){
        // The second null check inside the lock stops two threads that both passed the first check
        // from each building an instance.
        if( spUtils == null ){ synchronized (SPUtils.class) { if( spUtils == null)
            spUtils = new SPUtils();
        }}
        return spUtils;
    }

    /**
     * 设置app的个数
     */
    public void setAppNumber(int number){
        putInt(APP_NUMBER, number);
    }


    /**
     * 手机默认的桌面app
     * @param packageName
     */
    public void setPhoneLauncherPackage(String packageName){
        putString(PHONE_LAUNCHER_PACKAGE, packageName);
    }

    /**
     * 获取手机默认的桌面app
     * @return
     */
    public String getPhoneLauncherPackage(){
        // Returns an empty string, not null, until a launcher package has been saved.
        return getString(PHONE_LAUNCHER_PACKAGE, "");
    }

    /**
     * 保存app的显示风格
     * @param number
     */
    public void setAppShowStyle(int number){
        putInt(APP_SHOW_STYLE, number);
    }

    public int getAppShowStyle(){
        // Falls back to Constants.ALL_NETWORKING_APPS until setAppShowStyle has stored a value.
        return getInt(APP_SHOW_STYLE, Constants.ALL_NETWORKING_APPS);
    }

    /**
     * 保存是否wifi下自动下载升级
     * @param ifWifi
     */
    public void setDownloadApkNetwork(boolean ifWifi){
        putBoolean(IF_WIFI_DOWNLOAD, ifWifi);
    }

    public boolean getDownloadApkNetwork() {
        return getBoolean(IF_WIFI_DOWNLOAD, false);
    }

    /**
     * 设置有新版本
     * @param hasNewVersion
     */
    public void setHasNewVersion(boolean hasNewVersion){
        putBoolean(HAS_NEW_VERSION, hasNewVersion);
    }

    public boolean getHasNewVersion(){
        return getBoolean(HAS_NEW_VERSION, false);
    }

    /**
     * 是否是第一次使用
     * @param b
     */
    public void setIfFirstUse(boolean b){
        putBoolean(IF_FIRST_USE, b);
    }

    public boolean getIfFirstUse(){
        // Defaults to true, so a fresh install reports first use until setIfFirstUse(false) is
        // stored.
        return getBoolean(IF_FIRST_USE,true);
    }

    public void setIfFirstOpen(boolean b){
        putBoolean(IF_FIRST_OPEN, b);
    }

    public boolean getIfFirstOpen(){
        // Same default rule as getIfFirstUse, under its own key, so the two flags are cleared
        // independently.
        return getBoolean(IF_FIRST_OPEN,true);
    }

    /**
     * 是否是内部测试
     * @param b
     */
    public void setIsInnerTest(boolean b){
        putBoolean(IS_INNER_TEST, b);
    }

    public boolean getIsInnerTest(){
        return getBoolean(IS_INNER_TEST, false);
    }
}
