/*
 * Turns stored per-app traffic snapshots into day and month usage figures, and gathers them into
 * FlowInfo maps keyed by package name. Stored rx and tx are treated as running totals, so a
 * period's usage is the newest total minus an earlier one. All queries go through the one DAO
 * given to the constructor. getAllAppTraffic picks its source by Android version. Below API 23 it
 * walks the rows marked ISBACKUP_TRUE and runs the day and month methods for each. On 23 and up it
 * joins mobile and Wi-Fi figures from TrafficInfoUtils by package name.
 */
package org.rennenix.miliu.db.manager;

import android.content.Context;
import android.os.Build;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.rennenix.miliu.bean.FlowInfo;
import org.rennenix.miliu.db.entity.TrafficEntity;
import org.rennenix.miliu.db.gen.TrafficEntityDao;
import org.rennenix.miliu.util.Log;
import org.rennenix.miliu.util.MyDateUtils;
import org.rennenix.miliu.util.TrafficInfoUtils;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class TrafficDataManager {
    private static final String TAG = TrafficDataManager.class.getSimpleName();

    /**
     * Every query in this class goes through this DAO; nothing here opens or closes it.
     */
    TrafficEntityDao trafficEntityDao;

    public TrafficDataManager(TrafficEntityDao trafficEntityDao) {
        this.trafficEntityDao = trafficEntityDao;
    }


    //用于获取指定应用当天的流量消耗
    public TrafficEntity getAdayAppTrafficByPkgName(String applabel, String packageName) {
        //数据库里面上一天和当天最后一个数据的差值;
        TrafficEntity trafficEntity = new TrafficEntity();

        // Starting at zero means a package with no row before today has its newest totals counted
        // whole as today's use.
        long rx = 0L;
        long tx = 0L;

        //上一天的最后一条数据
        QueryBuilder<TrafficEntity> lastDayQueryBuilder = trafficEntityDao.queryBuilder();
        String whereDate = TrafficEntityDao.Properties.Date.columnName;
        // Raw SQL text: only rows whose date column is strictly below the value from
        // getToDayStartTime match, so today's rows are excluded.
        String where = whereDate + "<" + MyDateUtils.getToDayStartTime();
        lastDayQueryBuilder.where(TrafficEntityDao.Properties.PackageName.eq(packageName),
                TrafficEntityDao.Properties.Isbackup.eq(TrafficEntity.ISBACKUP_FALSE),
                new WhereCondition.StringCondition(where))
                .orderDesc(TrafficEntityDao.Properties.Date).limit(1);
        List<TrafficEntity> lastDayTrafficEntity = lastDayQueryBuilder.list();
        if (lastDayTrafficEntity.size() > 0) {
            rx = lastDayTrafficEntity.get(0).getRx();
            tx = lastDayTrafficEntity.get(0).getTx();
        }


        //最新的一条数据
        QueryBuilder<TrafficEntity> aDayQueryBuilder = trafficEntityDao.queryBuilder();
        // There is no date bound here, so if the newest row predates today it is the same row
        // found above and the difference comes out 0.
        aDayQueryBuilder.where(TrafficEntityDao.Properties.PackageName.eq(packageName),
                TrafficEntityDao.Properties.Isbackup.eq(TrafficEntity.ISBACKUP_FALSE))
                .orderDesc(TrafficEntityDao.Properties.Date).limit(1);

        List<TrafficEntity> aDayTrafficEntities = aDayQueryBuilder.list();
        Log.v(TAG, "获取指定App本日的流量消耗" + aDayTrafficEntities.size() + "条");
        if (aDayTrafficEntities.size() > 0) {
            // Example: last row before today has rx 1000 and the newest row has rx 1500, so
            // today's rx is 500; tx is worked out the same way.
            rx = aDayTrafficEntities.get(0).getRx() - rx;
            tx = aDayTrafficEntities.get(0).getTx() - tx;
        }


        // Only the sum is checked, so a negative total zeroes both values, while rx -100 with tx
        // 300 passes and rx stays -100.
        if (rx + tx < 0) { //脏数据
            rx = 0;
            tx = 0;
            Log.v(TAG, "流量统计出现问题请尽快解决");
        }

        trafficEntity.setPackageName(packageName);
        // The label stored on the previous-day row wins over the argument, which is used only when
        // no such row exists.
        trafficEntity.setAppLabel(lastDayTrafficEntity.size() > 0 ? lastDayTrafficEntity.get(0).getAppLabel() : applabel);
        trafficEntity.setIsbackup(TrafficEntity.ISBACKUP_FALSE);
        trafficEntity.setRx(rx);
        trafficEntity.setTx(tx);
        trafficEntity.setAll(rx + tx);

        return trafficEntity;
    }

    /**
     * 检查流量是否被使用
     */
    private boolean checkTrafficIsUsing(String applabel, String packageName) {
        long date = new Date().getTime();

        //查找上一天被标记的记录
        long bqTime = MyDateUtils.getLastDayTime(date, 1);
        // Builds the key as yesterday's date, the label and the package, joined by commas. The
        // method returns false when an ISBACKUP_BQ row with that key exists, and true otherwise.
        String bqUniqueBy = MyDateUtils.getDate(bqTime) + "," + applabel + "," + packageName;
        QueryBuilder<TrafficEntity> lastDayQueryBuilder = trafficEntityDao.queryBuilder();
        lastDayQueryBuilder.where(TrafficEntityDao.Properties.PackageName.eq(packageName),
                TrafficEntityDao.Properties.UniqueBy.eq(bqUniqueBy),
                TrafficEntityDao.Properties.Isbackup.eq(TrafficEntity.ISBACKUP_BQ))
                .orderDesc(TrafficEntityDao.Properties.Date).limit(1);

        List<TrafficEntity> bqentrys = lastDayQueryBuilder.list();
        if (bqentrys.size() > 0) {//记录存在

            return false;
        } else {
            return true;
        }
    }


    public TrafficEntity getAmonthAppTrafficByPkgName(String packageName) {

        QueryBuilder<TrafficEntity> aDayQueryBuilder = trafficEntityDao.queryBuilder();
        //当月第一天到最后一天
        String whereDate = TrafficEntityDao.Properties.Date.columnName;
        // Both bounds are inclusive, running from the getMonthFirstDay value to the
        // getMonthLastDay value.
        String where = whereDate + "<=" + MyDateUtils.getMonthLastDay() + " AND " + whereDate + ">=" + MyDateUtils.getMonthFirstDay();

        aDayQueryBuilder.where(TrafficEntityDao.Properties.PackageName.eq(packageName),
                TrafficEntityDao.Properties.Isbackup.eq(TrafficEntity.ISBACKUP_FALSE),
                new WhereCondition.StringCondition(where))
                .orderDesc(TrafficEntityDao.Properties.Date);

        List<TrafficEntity> aMonthTrafficEntities = aDayQueryBuilder.list();
        TrafficEntity trafficEntity = new TrafficEntity();

        // Results are newest first, so the month's use is the newest total minus the oldest total
        // in the month. A new entity carries it: the loaded ones are the session's cached rows.
        if (aMonthTrafficEntities.size() >= 2) {
            TrafficEntity newest = aMonthTrafficEntities.get(0);
            // Example: the oldest row in the month has tx 200 and the newest has tx 900, so the
            // month's tx is 700.
            long next_tx = aMonthTrafficEntities.get(aMonthTrafficEntities.size() - 1).getTx();
            long next_rx = aMonthTrafficEntities.get(aMonthTrafficEntities.size() - 1).getRx();
            trafficEntity.setTx(newest.getTx() - next_tx);
            trafficEntity.setRx(newest.getRx() - next_rx);
            trafficEntity.setAll(trafficEntity.getTx() + trafficEntity.getRx());
        } else if (aMonthTrafficEntities.size() == 1) {
            // With exactly one row, that loaded row itself is returned, so its stored totals stand
            // as the month figure. With no rows, the fresh entity is returned with whatever values
            // its constructor sets.
            trafficEntity = aMonthTrafficEntities.get(0);
        }

        return trafficEntity;
    }


    /**
     * 获取所有应用的流量
     */
    public Map<String, FlowInfo> getAllAppTraffic(Context context) {
        Map<String, FlowInfo> flowInfoMap = new HashMap<>();
        // VERSION_CODES.M is API 23, so devices below it read stored snapshots and the rest read
        // per-network figures from TrafficInfoUtils.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            getAllAppTrafficLess23(context, flowInfoMap);
        } else {
            getAllAppTrafficGreaterAndEqual23(context, flowInfoMap);
        }

        return flowInfoMap;
    }


    private void getAllAppTrafficLess23(Context context, Map<String, FlowInfo> flowInfoMap) {
        try {
            // Each backup row names one package. If a package has several backup rows, it is
            // processed again and its later FlowInfo replaces the earlier one in the map.
            QueryBuilder<TrafficEntity> backUpqueryBuffer = trafficEntityDao.queryBuilder();
            backUpqueryBuffer.where(TrafficEntityDao.Properties.Isbackup.eq(TrafficEntity.ISBACKUP_TRUE));
            List<TrafficEntity> backUpTraffics = backUpqueryBuffer.list();


            for (TrafficEntity entity : backUpTraffics) {
                String packageName = entity.getPackageName();
                String appLabel = entity.getAppLabel();
                TrafficEntity adayTrafficEntity = getAdayAppTrafficByPkgName(appLabel, packageName);
                TrafficEntity aMonthTrafficEntity = getAmonthAppTrafficByPkgName(packageName);

                FlowInfo flowInfo = new FlowInfo();
                // Each loop pass runs three queries: two for the day figure and one for the month
                // figure.
                flowInfo.totalDay = adayTrafficEntity.getAll();
                flowInfo.totalMonth = aMonthTrafficEntity.getAll();
                flowInfo.packageName = packageName;
                // The label comes from the day result, so the previous-day row's label wins over
                // this backup row's label.
                flowInfo.appLabel = adayTrafficEntity.getAppLabel();
                flowInfo.isSystemApp = entity.getIsSystemApp() == TrafficEntity.IS_SYSTEM_APP_TRUE;

                flowInfoMap.put(packageName, flowInfo);
            }

        } catch (Exception e) {
            // An exception ends the loop and is only printed, so callers get the packages added
            // before it.
            e.printStackTrace();
        }
    }


    private void getAllAppTrafficGreaterAndEqual23(Context context, Map<String, FlowInfo> flowInfoMap) {
        try {
            Map<String, FlowInfo> mobileFlowInfos = TrafficInfoUtils.getMobileGreaterAndEqual23(context);
            Map<String, FlowInfo> wifiFlowInfos = TrafficInfoUtils.getWifiGreaterAndEqual23(context);

            for (Map.Entry<String, FlowInfo> mobileEntry : mobileFlowInfos.entrySet()) {

                // Each mobile key is compared with every Wi-Fi key, so a package appears in the
                // result only when both maps contain it.
                for (Map.Entry<String, FlowInfo> wifiEntry : wifiFlowInfos.entrySet()) {
                    if (mobileEntry.getKey().equals(wifiEntry.getKey())) {
                        FlowInfo flowInfo = new FlowInfo();
                        flowInfo.packageName = mobileEntry.getValue().packageName;
                        // Each day and month figure is the mobile value plus the Wi-Fi value, for
                        // example 3000 plus 5000 gives 8000.
                        flowInfo.totalDay = mobileEntry.getValue().totalDay + wifiEntry.getValue().totalDay;
                        flowInfo.totalMonth = mobileEntry.getValue().totalMonth + wifiEntry.getValue().totalMonth;

                        // The system flag and the label are taken from the mobile entry only.
                        flowInfo.isSystemApp = mobileEntry.getValue().isSystemApp;
                        flowInfo.appLabel = mobileEntry.getValue().appLabel;

                        flowInfo.backgroundDay = mobileEntry.getValue().backgroundDay + wifiEntry.getValue().backgroundDay;
                        flowInfo.backgroundMonth = mobileEntry.getValue().backgroundMonth + wifiEntry.getValue().backgroundMonth;
                        flowInfo.foregroundDay = mobileEntry.getValue().foregroundDay + wifiEntry.getValue().foregroundDay;
                        flowInfo.foregroundMonth = mobileEntry.getValue().foregroundMonth + wifiEntry.getValue().foregroundMonth;
                        // The result is keyed by the mobile value's packageName field, not by the
                        // map key that was matched.
                        flowInfoMap.put(flowInfo.packageName, flowInfo);
                    }
                }
            }


        } catch (Exception e) {
            // As on the older path, a failure leaves the map holding only the packages merged
            // before it.
            e.printStackTrace();
        }
    }

}
