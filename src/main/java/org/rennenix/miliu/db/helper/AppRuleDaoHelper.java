package org.rennenix.miliu.db.helper;

import java.util.List;

import org.rennenix.miliu.bean.AppInfo;
import org.rennenix.miliu.db.entity.AppRule;
import org.rennenix.miliu.db.gen.AppRuleDao;

/**
 * 应用规则表帮助类
 */
public class AppRuleDaoHelper {

    /**
     * 返回所有规则
     * @param appRuleDao 应用规则表
     * @return 应用规则列表
     */
    public static List<AppRule> getAll(AppRuleDao appRuleDao) {
        // Returns rows with a non-null id in ascending id order, or an empty list when there are
        // none.
        return appRuleDao.queryBuilder()
                .where(AppRuleDao.Properties.Id.isNotNull())
                .orderAsc(AppRuleDao.Properties.Id)
                .build()
                .list();
    }


    /**
     * 根据包名查询单个应用规则
     * @param appRuleDao 应用规则表
     * @param packageName 应用包名
     * @return 应用规则
     */
    public static AppRule get(AppRuleDao appRuleDao, String packageName) {
        // unique() returns null when no row matches and throws when more than one row has this
        // package name.
        return appRuleDao.queryBuilder().where(AppRuleDao.Properties.Packagename.eq(packageName)).build().unique();
    }


    /**
     * 添加新应用到应用规则表
     * @param appRuleDao 应用规则表
     * @param appInfo 应用信息
     */
    public static void insert(final AppRuleDao appRuleDao, final AppInfo appInfo) {
        // The new row has forgroundTime 0 and a null id. A duplicate package name later makes get
        // and findEntity throw.
        appRuleDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                AppRule appRule = new AppRule();
                appRule.setPackagename(appInfo.appPackageName);
                appRule.setName(appInfo.appName);
                appRule.setLabel(appInfo.appLabel);
                appRule.setRule(appInfo.rule);
                appRuleDao.insert(appRule);
            }
        });
    }


    /**
     * 更新应用规则,时间戳为-1时不更新时间戳
     * @param appRuleDao 应用规则表
     * @param packageName 应用包名
     * @param rule_to_update 规则
     * @param foregroundTime 时间戳
     */
    public static void update(final AppRuleDao appRuleDao, final String packageName, final int rule_to_update, final long foregroundTime) {
        appRuleDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                // This is null when no row has the package, and then nothing is written.
                AppRule appRule = AppRuleDaoHelper.findEntity(appRuleDao, packageName);
                if (appRule != null) {
                    appRule.setRule(rule_to_update);
                    // -1 means keep the stored foreground time. Any other value, including 0,
                    // overwrites it.
                    if (foregroundTime != -1) {
                        appRule.setForgroundTime(foregroundTime);
                    }
                    appRuleDao.update(appRule);
                    appRuleDao.updateInTx();
                }
            }
        });

    }

    /**
     * 更新应用规则
     * @param appRuleDao 应用规则表
     * @param appInfo 应用信息
     * @param rule_to_update 规则
     */
    public static void update(AppRuleDao appRuleDao, AppInfo appInfo, int rule_to_update) {
        // appInfo.forgroundTime is passed straight through, so -1 there also keeps the stored
        // time.
        update(appRuleDao, appInfo.appPackageName, rule_to_update, appInfo.forgroundTime);
    }

    /**
     * 根据包名更新应用规则,默认不更新时间戳
     * @param appRuleDao 应用规则表
     * @param packageName 应用包名
     * @param rule_to_update 规则
     */
    public static void update(AppRuleDao appRuleDao, String packageName, int rule_to_update) {
        update(appRuleDao, packageName, rule_to_update, -1);
    }

    /**
     * 根据包名查询表中应用规则实体
     * @param appRuleDao 应用规则表
     * @param appPackagename 应用包名
     * @return 应用规则实体
     */
    public static AppRule findEntity(AppRuleDao appRuleDao, String appPackagename) {
        // This throws when more than one row shares the package name and returns null when none
        // does.
        return appRuleDao.queryBuilder()
                .where(AppRuleDao.Properties.Packagename.eq(appPackagename))
                .build()
                .unique();
    }

}
