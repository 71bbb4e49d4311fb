/*
 * Holds one database session with a DAO for each of three entity tables. The constructor copies
 * each table's shared config, gives the copy its own identity cache of the requested type, builds
 * the DAO on that copy and registers it by entity class. clear() empties the three caches, and the
 * getters return the same DAO instances each time.
 */
package org.rennenix.miliu.db.gen;

import java.util.Map;

import org.rennenix.miliu.db.entity.AppRule;
import org.rennenix.miliu.db.entity.RecommendInfo;
import org.rennenix.miliu.db.entity.TrafficEntity;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

@SuppressWarnings({"unchecked", "deprecation"})
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig recommendInfoDaoConfig;
    private final DaoConfig trafficEntityDaoConfig;
    private final DaoConfig appRuleDaoConfig;

    private final RecommendInfoDao recommendInfoDao;
    private final TrafficEntityDao trafficEntityDao;
    private final AppRuleDao appRuleDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so the identity scope set next belongs to this session's copy only. If the map
        // lacks this DAO class, get returns null and clone throws NullPointerException.
        recommendInfoDaoConfig = daoConfigMap.get(RecommendInfoDao.class).clone();
        recommendInfoDaoConfig.initIdentityScope(type);

        trafficEntityDaoConfig = daoConfigMap.get(TrafficEntityDao.class).clone();
        trafficEntityDaoConfig.initIdentityScope(type);

        appRuleDaoConfig = daoConfigMap.get(AppRuleDao.class).clone();
        appRuleDaoConfig.initIdentityScope(type);

        // Each DAO is built after its config's identity scope is set, because the DAO takes that
        // config.
        recommendInfoDao = new RecommendInfoDao(recommendInfoDaoConfig, this);
        trafficEntityDao = new TrafficEntityDao(trafficEntityDaoConfig, this);
        appRuleDao = new AppRuleDao(appRuleDaoConfig, this);

        // Registering by entity class lets the session's generic entity methods find the matching
        // DAO.
        registerDao(RecommendInfo.class, recommendInfoDao);
        registerDao(TrafficEntity.class, trafficEntityDao);
        registerDao(AppRule.class, appRuleDao);
    }
    
    // Drops cached entity instances only, so rows stay in the database and later loads build fresh
    // objects.
    public void clear() {
        recommendInfoDaoConfig.getIdentityScope().clear();
        trafficEntityDaoConfig.getIdentityScope().clear();
        appRuleDaoConfig.getIdentityScope().clear();
    }

    public RecommendInfoDao getRecommendInfoDao() {
        return recommendInfoDao;
    }

    public TrafficEntityDao getTrafficEntityDao() {
        return trafficEntityDao;
    }

    public AppRuleDao getAppRuleDao() {
        return appRuleDao;
    }

}
