/*
 * Sets up process-wide services when the app process starts and hands them out through a static
 * instance. onCreate stores that instance first. It then sets log output from a saved inner-test
 * flag, gets the notification helper, records the phone's launcher package, configures the
 * download library, builds the HTTP client wrapper and opens the database session, in that order.
 * The getters return these objects, so they are only meaningful after onCreate has run. The three
 * DAO getters and getTrafficDataManager all draw on the one session built in initDaoSession.
 */
package org.rennenix.miliu;

import android.app.Application;
import android.content.BroadcastReceiver;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.util.FileDownloadLog;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.rennenix.miliu.components.okhttp.OkHttpHelper;
import org.rennenix.miliu.db.gen.AppRuleDao;
import org.rennenix.miliu.db.gen.DaoMaster;
import org.rennenix.miliu.db.gen.DaoSession;
import org.rennenix.miliu.db.gen.RecommendInfoDao;
import org.rennenix.miliu.db.gen.TrafficEntityDao;
import org.rennenix.miliu.db.helper.MiliuDevOpenHelper;
import org.rennenix.miliu.db.manager.TrafficDataManager;
import org.rennenix.miliu.notification.MiliuNotifications;
import org.rennenix.miliu.util.Log;
import org.rennenix.miliu.util.ResourceUtils;
import org.rennenix.miliu.util.SPUtils;

/**
 * Aplication
 *
 */

public class AppApplication extends Application {

    /**
     * Two database file names; ENCRYPTED picks which one initDaoSession opens, so encrypted and
     * plain data live in separate files rather than one file being converted.
     */
    private static final String encrypt_db_name = "miliu-db-encrypted";
    private static final String db_name = "miliu-db";
    /**
     * Set in onCreate, so getInstance returns null until the application object has been created.
     */
    static AppApplication appApplication;
    private static final String password = "DB_PASSWORD_PLACEHOLDER";
    private MiliuNotifications miliuNotifications = null;
    // 是否加密数据库
    public static boolean ENCRYPTED = false;
    private Map<String, ArrayList<BroadcastReceiver>> eventMap = new HashMap<>();
    private DaoSession daoSession;
    private OkHttpHelper okHttpHelper;


    public static AppApplication getInstance() {
        return appApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other setup step, so getInstance already returns this object while
        // the remaining steps run.
        appApplication = this;

        // 判断是否是工测版本
        showLog(SPUtils.getInstance().getIsInnerTest());
        miliuNotifications = MiliuNotifications.getInstance(this);
        // 记录当前手机所使用的launcher
        SPUtils.getInstance().setPhoneLauncherPackage(ResourceUtils.getLauncherPackageName(this));

        initFileDownloader();

        initOkhttpHelper();

        // daoSession stays null until this runs, so the DAO getters and getTrafficDataManager
        // throw NullPointerException if reached earlier.
        initDaoSession();
    }

    private void initDaoSession() {
        DaoMaster.DevOpenHelper helper = new MiliuDevOpenHelper(this, ENCRYPTED ? encrypt_db_name : db_name, null);
        // With ENCRYPTED true the encrypted file is opened through getEncryptedWritableDb with the
        // password; otherwise the plain file is opened through getWritableDb.
        DaoMaster daoMaster = new DaoMaster(ENCRYPTED ? helper.getEncryptedWritableDb(password) : helper.getWritableDb());
        daoSession = daoMaster.newSession();
    }

    private void initOkhttpHelper() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Connect and write wait at most 10 s and reads 30 s, and failed connections are retried;
        // every request sent through okHttpHelper inherits these settings.
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.writeTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        // The builder is fresh, so the built client carries no application interceptors.
        builder.interceptors().clear();
        okHttpHelper = new OkHttpHelper(builder.build());
    }

    private void initFileDownloader() {
        // Turns on the download library's internal logging whatever the debug flag passed to
        // showLog.
        FileDownloadLog.NEED_LOG = true;
        // FileDownloader gets its own connection settings: 15_000 ms is a 15 s connect timeout, and
        // Proxy.NO_PROXY makes downloads ignore any configured proxy.
        FileDownloader.setupOnApplicationOnCreate(this).connectionCreator(new FileDownloadUrlConnection.Creator(
                new FileDownloadUrlConnection.Configuration().connectTimeout(15_000).proxy(Proxy.NO_PROXY))).commit();
    }

    /**
     * Switches the app's own Log wrapper on or off; onCreate calls it with the stored inner-test
     * flag.
     */
    public void showLog(boolean show) {
        Log.setDebug(show);
    }

    public MiliuNotifications getNotification() {
        return miliuNotifications;
    }

    public OkHttpHelper getOkHttpHelper() {
        return okHttpHelper;
    }

    public AppRuleDao getAppRuleDao() {
        return daoSession.getAppRuleDao();
    }

    public TrafficEntityDao getTrafficEntityDao() {
        return daoSession.getTrafficEntityDao();
    }

    public RecommendInfoDao getRecommendInfoDao() {
        return daoSession.getRecommendInfoDao();
    }

    /**
     * Builds a new manager on every call, each wrapping the traffic DAO of the same shared
     * session.
     */
    public TrafficDataManager getTrafficDataManager(){
        return new TrafficDataManager(daoSession.getTrafficEntityDao());
    }
}
