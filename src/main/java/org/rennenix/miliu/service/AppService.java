/*
 * Runs two Timer loops in the background. The first, below Android 6.0, writes each
 * internet-permitted app's per-uid traffic counters into daily database rows and backfills days
 * that have no rows. The second posts the current foreground app on ForegroundChangedBus every few
 * seconds. onStartCommand fetches the DAOs and starts the loops, a bound client can switch the
 * traffic period between half a minute and an hour through setTrafficRefreshTime, and onDestroy
 * cancels both timers. The service also listens for app install, update and removal events and
 * resets the matching recommended-download record.
 */
package org.rennenix.miliu.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.rennenix.miliu.AppApplication;
import org.rennenix.miliu.Constants;
import org.rennenix.miliu.db.entity.RecommendInfo;
import org.rennenix.miliu.db.entity.TrafficEntity;
import org.rennenix.miliu.db.gen.RecommendInfoDao;
import org.rennenix.miliu.db.gen.TrafficEntityDao;
import org.rennenix.miliu.eventbus.bean.AppServiceEvent;
import org.rennenix.miliu.eventbus.bean.AppStatusChangeEvent;
import org.rennenix.miliu.eventbus.bean.ForegroundData;
import org.rennenix.miliu.eventbus.bus.AppStatusChangeBus;
import org.rennenix.miliu.eventbus.bus.ForegroundChangedBus;
import org.rennenix.miliu.eventbus.bus.MainThreadBus;
import org.rennenix.miliu.util.FileUtils;
import org.rennenix.miliu.util.Log;
import org.rennenix.miliu.util.MyDateUtils;
import org.rennenix.miliu.util.ResourceUtils;
import org.rennenix.miliu.util.SPUtils;
import org.rennenix.miliu.util.TrafficInfoUtils;
import org.rennenix.miliu.util.UsageStatsUtils;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class AppService extends Service {

    private static final String TAG = AppService.class.getSimpleName();
    /**
     * Returned by onBind, a new one for each bind, so a bound client can call this instance
     * directly, for example setTrafficRefreshTime or the foreground timer methods.
     */
    public class AppBinder extends Binder {
        public AppService getService() {
            return AppService.this;
        }
    }

    //启动service用的参数
    public static final String ACTION = "action";
    /**
     * Value of the ACTION extra that makes onStartCommand start the traffic timer with no initial
     * delay.
     */
    public static final String TRAFFIC_SERVICE_ACTION = "org.rennenix.miliu.service.TRAFFIC_SERVICE";

    private Timer getTraffictimer;
    private Timer getForeGroundTimer = null;

    private TrafficEntityDao trafficEntityDao;
    private RecommendInfoDao recommendInfoDao;
    /**
     * Period of the traffic timer in milliseconds. It starts at the 30 s short period, so a first
     * setTrafficRefreshTime call with the short period changes nothing.
     */
    private int trafficRefreshTime = TRAFFIC_REFRESH_TIME_SHORT;
    private int foregroundRefreshTime = FOREGROUND_APP_REFRESH_TIME_SHORT;
    /**
     * Initial delay for the next traffic timer start. setTrafficRefreshTime sets it and
     * onStartCommand resets it to 0.
     */
    private int delayTime = 0;
    /**
     * Set while a traffic pass runs, so a tick that arrives meanwhile is skipped. Cancelling a
     * Timer does not stop a task that is already running, so the task of a restarted timer could
     * otherwise start while the old pass is still going.
     */
    private volatile boolean loading=false;
    /**
     * Acts only when the period actually changes. The one-hour period delays the first tick by an
     * hour, and any other period delays it by 3 s. Below Android 6.0, or with the short period,
     * the timer is rebuilt with the new delay and period. On 6.0 and later with any other period,
     * it is stopped.
     */
    public void setTrafficRefreshTime(int trafficRefreshTime) {
        if(trafficRefreshTime!=this.trafficRefreshTime){
            this.trafficRefreshTime = trafficRefreshTime;
            if(trafficRefreshTime==TRAFFIC_REFRESH_TIME_LONG){
                delayTime=TRAFFIC_REFRESH_TIME_LONG;
            }else{
                delayTime=FOREGROUND_APP_REFRESH_TIME_SHORT;
            }
            //低于6.0或短周期时轮询
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M|| trafficRefreshTime == TRAFFIC_REFRESH_TIME_SHORT){
                startGetTrafficTimer();
            }else{ //3600000 1000*60*60
                if(getTraffictimer!=null){
                    stopGetTrafficTimer();
                }
            }
        }
    }

    //流量统计与前台应用检测的轮询周期
    public static final int TRAFFIC_REFRESH_TIME_SHORT = 1000*60/2;
    /**
     * One hour. Under this period a pass posts no UI refresh event.
     */
    public static final int TRAFFIC_REFRESH_TIME_LONG = 1000*60*60;
    /**
     * Period of the foreground-app timer, and also the initial delay that setTrafficRefreshTime
     * uses for every period except the long one.
     */
    public static final int FOREGROUND_APP_REFRESH_TIME_SHORT =  1000*3;
    public static final int FOREGROUND_APP_REFRESH_TIME_LONG = 1000*5;

    /**
     * Always replaces a running traffic timer, so each call restarts the cycle with the current
     * delayTime and trafficRefreshTime.
     */
    private void startGetTrafficTimer() {
        if (getTraffictimer != null) {
            stopGetTrafficTimer();
        }
        getTraffictimer = new Timer();
        // Timer.schedule with a period runs at fixed delay on the timer's single thread, so ticks
        // of one timer never overlap each other.
        getTraffictimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(!loading){
                    loading=true;
                    trafficMonitor();
                    loading=false;
                }
            }
        }, delayTime, trafficRefreshTime);
    }

    /**
     * The field is cleared after cancel because a cancelled Timer cannot accept new tasks.
     * startGetTrafficTimer then builds a fresh one.
     */
    private void stopGetTrafficTimer() {
        if (getTraffictimer != null) {
            getTraffictimer.purge();
            getTraffictimer.cancel();
            getTraffictimer = null;
        }
    }

    /**
     * 检测最近应用
     */
    public void startGetForeGroundTimer() {
        // The timer is reused if present, and each call adds another repeating task to it.
        // stopGetForeGroundTimer cancels all of them together.
        if (getForeGroundTimer == null)
            getForeGroundTimer = new Timer();
        // Runs at once and then every 3 s, since foregroundRefreshTime is only assigned at its
        // declaration.
        getForeGroundTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.i(TAG, "检测栈顶应用");
                // A null result is only logged, so subscribers only ever receive non-null data.
                ForegroundData foregroundData = UsageStatsUtils.getForeGroundApp();
                if(foregroundData!=null){
                    ForegroundChangedBus.getInstance().post(foregroundData);
                    Log.v(TAG, "发送前台应用="+foregroundData);
                }else{
                    Log.v(TAG, "发送前台应用失败，ForegroundData=null");
                }
            }
        }, 0, foregroundRefreshTime);
    }

    /**
     * Cancelling the shared timer ends every task that was added to it. The next start creates a
     * new Timer.
     */
    public void stopGetForeGroundTimer() {
        if (getForeGroundTimer != null) {
            getForeGroundTimer.purge();
            getForeGroundTimer.cancel();
            getForeGroundTimer = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering lets the bus deliver AppStatusChangeEvent to onAppStatusChange. onDestroy
        // unregisters.
        AppStatusChangeBus.getInstance().register(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new AppBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The DAOs are fetched on the first start command only. onAppStatusChange relies on
        // recommendInfoDao being set here.
        if (null == trafficEntityDao) {
            trafficEntityDao = AppApplication.getInstance().getTrafficEntityDao();
            recommendInfoDao = AppApplication.getInstance().getRecommendInfoDao();
        } else {
            Log.v(TAG, "trafficEntityDao != null");
        }
        // Only an ACTION extra equal to TRAFFIC_SERVICE_ACTION starts the traffic timer. Any other
        // extras, or none, leave the traffic timer as it is.
        if(intent!=null&&intent.getExtras()!=null){
            String action= intent.getExtras().getString(ACTION);
            if (TRAFFIC_SERVICE_ACTION.equals(action)) {
                delayTime = 0;
                startGetTrafficTimer();
            }
        }else{
            Log.v(TAG, "intent == null");
        }
        // Called on every start command, not only for the traffic action.
        startGetForeGroundTimer();
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the timers ends polling, but a traffic pass already in progress still finishes
        // on its timer thread.
        stopGetTrafficTimer();
        stopGetForeGroundTimer();
        AppStatusChangeBus.getInstance().unregister(this);
    }

    /**
     * 流量监控
     */
    private void trafficMonitor() {
        Log.v(TAG, "trafficMonitor");
        // The whole pass sits in one try block, so an exception for one package also ends the loop
        // for every package after it.
        try {
            boolean isBack = false;
            // On 6.0 and later this branch is skipped and nothing is recorded.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Log.v(TAG, "统计sdk <23 start");
                Log.v(TAG, "timer="+trafficRefreshTime+",delaytime="+delayTime);
                int number=0;
                PackageManager pm = getPackageManager();
                List<PackageInfo> packageInfoList = ResourceUtils.getInternetPermissionInstallPackageInfo(AppService.this);
                // One timestamp is used for the whole pass, so every package's rows fall on the
                // same day even if the loop crosses midnight.
                long date =new Date().getTime();
                for (PackageInfo info : packageInfoList) {
                    String packageName = info.applicationInfo.packageName;
                    String name = info.applicationInfo.name;
                    String label = null;
                    try {
                        label = pm.getApplicationLabel(info.applicationInfo).toString();
                    } catch (Exception e) {
                        Log.e(TAG, "获取应用名称错误\n" + e.getLocalizedMessage());
                    }
                    int uid = info.applicationInfo.uid;
                    long rx = TrafficInfoUtils.getUidRxBytes(uid);
                    long tx = TrafficInfoUtils.getUidTxBytes(uid);
                    int isSystem = ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) ? 1 : 0;

                    //更新当天流量
                    String uniqueBy = MyDateUtils.getDate(date) + "," + label + "," + packageName;

                    //查询备份流量数据,备份数据说明是开机时的流量数据,以此数据作为基准分摊之前到开机时累积的流量
                    QueryBuilder<TrafficEntity> backUpQueryBuilder = trafficEntityDao.queryBuilder();
                    // Matches the per-package marker row that the else branch below writes with
                    // date 0. If it is absent, this package has not been handled before.
                    backUpQueryBuilder.where(TrafficEntityDao.Properties.Date.eq(0),
                            TrafficEntityDao.Properties.PackageName.eq(packageName),
                            TrafficEntityDao.Properties.Isbackup.eq(0));
                    List<TrafficEntity> backUpTrafficEntities = backUpQueryBuilder.list();

                    if(backUpTrafficEntities.size()>0){
                        //查询数据库最新一天数据
                        QueryBuilder<TrafficEntity> theDayQueryBuilder = trafficEntityDao.queryBuilder();
                        // Latest real row (Isbackup 1) of this package, ordered by date.
                        theDayQueryBuilder.where(TrafficEntityDao.Properties.PackageName.eq(packageName),
                                TrafficEntityDao.Properties.Isbackup.eq(1)
                                ).orderDesc(TrafficEntityDao.Properties.Date).limit(1);
                        List<TrafficEntity> theDayTrafficEntities = theDayQueryBuilder.list();
                        if(theDayTrafficEntities.size()>0){
                            //需要计算差异天数和分摊
                            long theDayDate = theDayTrafficEntities.get(0).getDate();
                            //current-lastDate,算差异天数
                            long differDay = MyDateUtils.getNowDifferDay(theDayDate);

                            // Days since boot, from MyDateUtils. It is compared with differDay to
                            // tell whether the device restarted during the gap.
                            long bootDay = MyDateUtils.getBootMobileDay();
                            // A gap of a day or more means days without rows. They are backfilled,
                            // and isBack makes the pass run again.
                            if(differDay>=1){
                                isBack = true;
                                long dayRx=0;
                                long dayTx=0;
                                long lastDayRx = theDayTrafficEntities.get(0).getRx();
                                long lastDayTx = theDayTrafficEntities.get(0).getTx();
                                try {
                                    //开机天数不少于差异天数时以上次记录为准,否则以开机到现在的时间来算
                                    if(bootDay>=differDay){
                                        if(bootDay<=0){
                                            bootDay=1;
                                        }
                                        if(differDay<=0){
                                            differDay=1;
                                        }
                                        //按差异天数计算一天的均值
                                        if(rx==0){
                                            dayRx = 0;
                                        }else{
                                            // Growth since the last row is split evenly over the
                                            // gap. If the counter is below the stored value, the
                                            // whole counter is split over the boot days instead.
                                            // Example: rx 4000, lastDayRx 1000, differDay 3 gives
                                            // (4000 - 1000) / 3 = 1000.
                                            dayRx = (rx>=lastDayRx)?(rx - lastDayRx)/differDay:rx/bootDay;
                                        }
                                        if(tx==0){
                                            dayTx = 0;
                                        }else{
                                            dayTx = (tx>=lastDayTx)?(tx - lastDayTx)/differDay:tx/bootDay;
                                        }
                                    }else{
                                        if(bootDay<=0){
                                            bootDay = 1;
                                        }
                                        // A restart happened within the gap, so the counter is
                                        // averaged over the boot days only.
                                        dayRx = rx/bootDay;
                                        dayTx = tx/bootDay;
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, " backUpTrafficEntities.size() > 0,计算出错"+e.getLocalizedMessage());
                                }

                                // Writes one row for each missed day, k days back, holding the
                                // counter minus k daily shares, clamped at 0. Today's row is
                                // written after the branches.
                                for (int k = 1; k <= differDay; k++) {
                                    //最后一天是昨天,写入数据时需要以凌晨的时间为准
                                    long bqTime = MyDateUtils.getLastDayTime(date, k);
                                    String bqUniqueBy = MyDateUtils.getDate(bqTime) + "," + label + "," + packageName;
                                    // With the example above, k = 1, 2, 3 gives 4000 - 1000·k
                                    // = 3000, 2000, 1000: the stored day keeps its total.
                                    long bqlRx = rx - k * dayRx;
                                    long bqtTx = tx - k * dayTx;
                                    //检测结果出现负数情况异常, 补偿数据
                                    if (bqlRx < 0) {
                                        bqlRx = 0;
                                    }
                                    if (bqtTx < 0) {
                                        bqtTx = 0;
                                    }
                                    trafficEntityDao.insertOrReplace(new TrafficEntity(null, bqTime
                                            , bqUniqueBy, bqlRx, bqtTx
                                            , bqlRx + bqtTx, packageName, label
                                            , 1, 1, isSystem));
                                }
                            }else{
                                //判断是否是之前备份的数据
                                //查询数据库之前的最新一天数据,判断之前的数据是否是重启手机时的备份数据
                                QueryBuilder<TrafficEntity> lastDayQueryBuilder = trafficEntityDao.queryBuilder();
                                // Raw SQL condition on the date column that keeps only rows dated
                                // before the start of today.
                                String whereDate = TrafficEntityDao.Properties.Date.columnName;
                                String where= whereDate+"<"+MyDateUtils.getToDayStartTime();
                                lastDayQueryBuilder.where(TrafficEntityDao.Properties.PackageName.eq(packageName),
                                                TrafficEntityDao.Properties.Isbackup.eq(1),
                                                new WhereCondition.StringCondition(where)
                                        ).orderDesc(TrafficEntityDao.Properties.Date).limit(1);
                                List<TrafficEntity> lastDayTrafficEntity = lastDayQueryBuilder.list();
                                //更新数据库当天数据
                                if(lastDayTrafficEntity.size()>0){
                                    boolean isRebootBackUp = false;
                                    TrafficEntity entity = lastDayTrafficEntity.get(0);
                                    long lastDayRx = entity.getRx();
                                    long lastDayTx = entity.getTx();
                                    if(rx>lastDayRx){
                                        //如果是备份数据，需要把备份数据累计的流量加上
                                        if(entity.getIsRebootBackUp()== 0){
                                            rx+=lastDayRx;
                                        }
                                    }else{
                                        isRebootBackUp=true;
                                        rx+=lastDayRx;
                                    }
                                    if(tx>lastDayTx){
                                        //如果是备份数据，需要把备份数据累计的流量加上
                                        if(entity.getIsRebootBackUp()== 0){
                                            tx+=lastDayTx;
                                        }
                                    }else{
                                        isRebootBackUp=true;
                                        tx+=lastDayTx;
                                    }
                                    //修改本应用已备份标志
                                    if(isRebootBackUp && entity.getIsRebootBackUp()==1){
                                        entity.setIsRebootBackUp(0);
                                        trafficEntityDao.update(entity);
                                    }
                                }
                            }
                        }
                    }else{
                        //对每一个应用的这一天时间戳和备份日记录
                        //备份uniqueBy与真实uniqueBy相同时更新，不同则插入
                        String backUpUniqueBy = "backup" + "," + label + "," + packageName;
                        // Marker row dated 0 under the backup key. Later passes find it through
                        // the query above and skip this first-seen branch.
                        trafficEntityDao.insertOrReplace(new TrafficEntity(null, 0L
                                , backUpUniqueBy, 0L, 0L
                                , 0L, packageName, label
                                , 0, 1, isSystem));

                        //备份收到流量总和,取开机到现在这段时间的均值备份
                        long dayRx,dayTx;
                        int bootDay = MyDateUtils.getBootMobileDay();
                        // Less than a day since boot: only a zero row for yesterday is written,
                        // and today's row below takes the whole counter.
                        if(bootDay<1){
                            long lastDayStartTime = MyDateUtils.getLastDayStartTime(date);
                            String lastUniqueBy = MyDateUtils.getDate(lastDayStartTime) + "," + label + "," + packageName;
                            trafficEntityDao.insertOrReplace(new TrafficEntity(null, lastDayStartTime
                                    , lastUniqueBy, 0L, 0L
                                    , 0L, packageName, label
                                    , 1, 1,isSystem));
                        }else{
                            // Example: rx 9000, bootDay 3 gives dayRx 3000, and k = 1..3 writes 6000,
                            // 3000 and 0.
                            dayRx = rx / bootDay;
                            dayTx = tx / bootDay;

                            for (int k = 1; k <= bootDay; k++) {
                                //最后一天是昨天,写入数据时需要以凌晨的时间为准
                                long bqTime = MyDateUtils.getLastDayTime(date, k);
                                String bqUniqueBy = MyDateUtils.getDate(bqTime) + "," + label + "," + packageName;
                                long bqlRx = rx - k * dayRx;
                                long bqtTx = tx - k * dayTx;
                                //检测结果出现负数情况异常, 补偿数据
                                if (bqlRx < 0) {
                                    bqlRx = 0;
                                }
                                if (bqtTx < 0) {
                                    bqtTx = 0;
                                }
                                trafficEntityDao.insertOrReplace(new TrafficEntity(null, bqTime
                                        , bqUniqueBy, bqlRx, bqtTx
                                        , bqlRx + bqtTx, packageName, label
                                        , 1, 1, isSystem));
                            }
                        }
                    }
                    Log.v(TAG, "插入数据,uid=" +uid+","+ pm.getApplicationLabel(info.applicationInfo) + "," + packageName + ",rx=" + rx + ",tx=" + tx+",issystem="+isSystem);
                    // rx and tx here may already include the previous row's values added in the
                    // same-day branch.
                    trafficEntityDao.insertOrReplace(new TrafficEntity(null, date
                            , uniqueBy, rx, tx
                            , rx + tx, packageName, label
                            , 1, 1, isSystem));
                    // Counts the packages handled in this pass, and the stored app count is
                    // updated after each one.
                    number++;
                    SPUtils.getInstance().setAppNumber(number);
                }
                Log.v(TAG, "统计sdk <23 end");
            }else{
                Log.v(TAG,"sdk>=23不需要人为统计");
            }
            // After a backfill the whole pass runs again at once, with today's row now the latest
            // one.
            if(isBack){
                trafficMonitor();
            }else{
                // The UI event is posted only under the 30 s period. It is also posted on 6.0 and
                // later, where no rows were written.
                if(trafficRefreshTime==TRAFFIC_REFRESH_TIME_SHORT){
                    Log.v(TAG, "流量统计数据变更，当前应用在前台通知ui更新");
                    MainThreadBus.getInstance().post(new AppServiceEvent("app_service_data_change"));
                }else{
                    Log.v(TAG, "流量统计数据变更，当前应用在后台不需要通知ui");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,"统计出错"+e.getLocalizedMessage());
        }
    }

    /**
     * Delivered through AppStatusChangeBus. Only a package that has a recommendation record with a
     * download path is touched.
     */
    @Subscribe
    public void onAppStatusChange(AppStatusChangeEvent event) {
        Log.v(TAG, "onAppStatusChange 监听到了其它应用变动");
        if(!TextUtils.isEmpty(event.getPackageName())){
            QueryBuilder<RecommendInfo> recommendQueryBuilder = recommendInfoDao.queryBuilder();
            recommendQueryBuilder.where(RecommendInfoDao.Properties.PackageName.eq(event.getPackageName())).limit(1);
            List<RecommendInfo> recommendInfoList = recommendQueryBuilder.list();
            if(recommendInfoList.size()>0){
                RecommendInfo recommendInfo = recommendInfoList.get(0);
                String downloadPath = recommendInfo.getDownloadPath();
                if(!TextUtils.isEmpty(downloadPath)){
                    // On install or update, the download id is reset to -1, the button shows open,
                    // and the package file is deleted. The toast appears only if the deletion
                    // succeeds.
                    if(event.getStatus()==Constants.OtherAppStatus.IS_INSTALL
                            ||event.getStatus()==Constants.OtherAppStatus.IS_UPDATE){
                        recommendInfo.setDownloadId(-1);
                        recommendInfo.setStatus(Constants.BtnStatus.OPEN.statusId);
                        if(FileUtils.removeFile(downloadPath)){
                            Toast.makeText(AppApplication.getInstance(),recommendInfo.getLabel()+"安装完成,安装包被清除",Toast.LENGTH_SHORT).show();
                        }
                        recommendInfoDao.update(recommendInfo);
                    }else if(event.getStatus()==Constants.OtherAppStatus.IS_DELETE){
                        recommendInfo.setDownloadId(-1);
                        recommendInfo.setStatus(Constants.BtnStatus.DOWNLOAD.statusId);
                        recommendInfoDao.update(recommendInfo);
                    }
                }
            }
        }
    }
}
