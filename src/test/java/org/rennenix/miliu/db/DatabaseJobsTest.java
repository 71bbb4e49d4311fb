/*
 * Runs the app's greenDAO DAOs, taken from the AppApplication singleton, against a Robolectric
 * database. App rules built from AppInfo beans are inserted, changed and read back through
 * AppRuleDaoHelper. Traffic rows with the same day key are expected to collapse into one. A
 * hand-made version-1 file is opened through MiliuDevOpenHelper. Before each read-back, detachAll
 * drops the session's cached entities so the values come from the tables.
 */
package org.rennenix.miliu.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.miliu.AppApplication;
import org.rennenix.miliu.Constants.VPNRule;
import org.rennenix.miliu.bean.AppInfo;
import org.rennenix.miliu.db.entity.AppRule;
import org.rennenix.miliu.db.entity.TrafficEntity;
import org.rennenix.miliu.db.gen.AppRuleDao;
import org.rennenix.miliu.db.gen.DaoMaster;
import org.rennenix.miliu.db.gen.DaoSession;
import org.rennenix.miliu.db.gen.TrafficEntityDao;
import org.rennenix.miliu.db.helper.AppRuleDaoHelper;
import org.rennenix.miliu.db.helper.MiliuDevOpenHelper;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseJobsTest {

    /**
     * Label and name are derived from the package, e.g. "com.example.chat" gets label
     * "com.example.chat.label", which the rule's label must echo.
     */
    private static AppInfo app(String pkg, int rule) {
        AppInfo info = new AppInfo();
        info.appPackageName = pkg;
        info.appLabel = pkg + ".label";
        info.appName = pkg + ".name";
        info.rule = rule;
        return info;
    }

    /** A rule set for two apps, changed with and without a foreground time, read back in id order. */
    @Test
    public void ruleSetChangedAndReadBack() {
        AppRuleDao dao = AppApplication.getInstance().getAppRuleDao();
        AppRuleDaoHelper.insert(dao, app("com.example.chat", VPNRule.ALLOW_NETWORKING));
        AppRuleDaoHelper.insert(dao, app("com.example.game", VPNRule.ALLOW_NETWORKING));

        // The four-argument update sets both the rule and a foreground time of 5000.
        AppRuleDaoHelper.update(dao, "com.example.chat", VPNRule.DISALLOW_BACKGROUND, 5000L);
        AppRuleDaoHelper.update(dao, "com.example.chat", VPNRule.DISALLOW_NETWORKING); // keeps the time
        AppRuleDaoHelper.update(dao, "com.example.none", VPNRule.DISALLOW_NETWORKING); // no row: nothing written
        // Clears the session cache so getAll reloads rows instead of returning the objects just
        // changed in memory.
        dao.detachAll();

        List<AppRule> all = AppRuleDaoHelper.getAll(dao);
        // Still two rows: the update for a package with no row inserted nothing.
        assertEquals(2, all.size());
        assertEquals("com.example.chat", all.get(0).getPackagename());
        assertEquals("com.example.chat.label", all.get(0).getLabel());
        assertEquals(VPNRule.DISALLOW_NETWORKING, all.get(0).getRule());
        assertEquals(5000L, all.get(0).getForgroundTime());
        AppRule game = AppRuleDaoHelper.get(dao, "com.example.game");
        assertEquals(VPNRule.ALLOW_NETWORKING, game.getRule());
        // The game row was never given a time, so it reads as 0.
        assertEquals(0L, game.getForgroundTime());
        assertNull(AppRuleDaoHelper.get(dao, "com.example.none"));
    }

    private static TrafficEntity row(long date, String day, long rx, long tx) {
        // The key joins day, label and package; the total is rx + tx, e.g. 100 and 10 give 110.
        return new TrafficEntity(null, date, day + ",Chat,com.example.chat", rx, tx, rx + tx,
                "com.example.chat", "Chat", 1, 1, TrafficEntity.IS_SYSTEM_APP_FALSE);
    }

    /** AppService writes today's row with a null id each pass: the day's row is replaced, another day's is added. */
    @Test
    public void sameDayTrafficRowReplaced() {
        TrafficEntityDao dao = AppApplication.getInstance().getTrafficEntityDao();
        // The first two rows share the key "2024年03月01日,Chat,com.example.chat" and both have null
        // ids. The test expects only the second to remain; the third has a new day and is kept.
        dao.insertOrReplace(row(1000L, "2024年03月01日", 100, 10));
        dao.insertOrReplace(row(2000L, "2024年03月01日", 300, 30));
        dao.insertOrReplace(row(90000000L, "2024年03月02日", 5, 5));
        dao.detachAll();

        // Ordered by date, index 0 is the surviving first-day row: date 2000, rx 300, total 330.
        List<TrafficEntity> rows = dao.queryBuilder().orderAsc(TrafficEntityDao.Properties.Date).list();
        assertEquals(2, rows.size());
        assertEquals(2000L, rows.get(0).getDate());
        assertEquals(300L, rows.get(0).getRx());
        assertEquals(330L, rows.get(0).getAll());
        assertEquals("2024年03月02日,Chat,com.example.chat", rows.get(1).getUniqueBy());
    }

    /** A version-1 database (APP_RULE without FORGROUND_TIME) opened by the app's helper keeps its rows. */
    @Test
    public void upgradeFromVersion1AddsForegroundTime() {
        String name = "miliu-v1";
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath(name), null);
        // The table is built by hand without FORGROUND_TIME, the way version 1 had it.
        old.execSQL("CREATE TABLE \"APP_RULE\" (\"_id\" INTEGER PRIMARY KEY ,\"LABEL\" TEXT,"
                + "\"PACKAGENAME\" TEXT,\"NAME\" TEXT,\"RULE\" INTEGER NOT NULL )");
        old.execSQL("INSERT INTO APP_RULE (LABEL, PACKAGENAME, NAME, RULE) VALUES (?, ?, ?, ?)",
                new Object[]{"Chat", "com.example.chat", "chat", VPNRule.DISALLOW_NETWORKING});
        // Marks the file as version 1, so opening it with the newer helper goes through
        // SQLiteOpenHelper's upgrade path.
        old.setVersion(1);
        old.close();

        // Getting a writable database through the helper is what runs the upgrade, before any DAO
        // touches APP_RULE.
        DaoSession session = new DaoMaster(new MiliuDevOpenHelper(RuntimeEnvironment.getApplication(), name, null)
                .getWritableDb()).newSession();
        AppRuleDao dao = session.getAppRuleDao();
        AppRule kept = AppRuleDaoHelper.get(dao, "com.example.chat");
        assertEquals(VPNRule.DISALLOW_NETWORKING, kept.getRule());
        // The upgraded row keeps its rule, and the new foreground-time column reads as 0.
        assertEquals(0L, kept.getForgroundTime());

        AppRuleDaoHelper.update(dao, "com.example.chat", VPNRule.ALLOW_NETWORKING, 7000L);
        dao.detachAll();
        // The new column can be written and read back, not just seen as a default.
        assertEquals(7000L, AppRuleDaoHelper.getAll(dao).get(0).getForgroundTime());
        // the tables version 1 lacked are created
        session.getTrafficEntityDao().insertOrReplace(row(1000L, "2024年03月01日", 1, 1));
        assertEquals(1, session.getTrafficEntityDao().count());
        // The recommendation table also exists after the upgrade and starts empty.
        assertEquals(0, session.getRecommendInfoDao().count());
        session.getDatabase().close();
    }
}
