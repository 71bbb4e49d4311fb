/*
 * Opens the app database and, on an upgrade from below version 2, adds the foreground time column
 * to the app rule table, then creates any tables that are still missing.
 */
package org.rennenix.miliu.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import org.rennenix.miliu.db.gen.AppRuleDao;
import org.rennenix.miliu.db.gen.DaoMaster;
import org.rennenix.miliu.util.Log;
import org.greenrobot.greendao.database.Database;

/**
 * DaoMaster.DevOpenHelper 子类
 * 重载onUpgrade方法在数据表升级的时候需要使用
 * 每次数据表结构变更时，需要升级数据库，在onUpgrade()中可以进行表的修改操作.
 * 例如：当前旧版本为1，升级到新版本2，如果如果有表的结构发生变化,就可以将相应的升级代码写到 if(oldVersion<2)这行下面
 */
public class MiliuDevOpenHelper extends DaoMaster.DevOpenHelper {
    private static final String TAG = MiliuDevOpenHelper.class.getSimpleName();

    public MiliuDevOpenHelper(Context context, String name) {
        super(context, name);
    }

    public MiliuDevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    /**
     * 升级
     * @param db 数据库
     * @param oldVersion 当前版本
     * @param newVersion 升级后版本
     */
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        Log.d(TAG, "db onUpgrade, oldVersion:" + oldVersion + ";newVersion:" + newVersion);

        // 版本2加入前台时间列
        if (oldVersion < 2) {
            // For example, upgrading from 1 to 3 runs this ALTER once, while starting from 2 or
            // higher skips it.
            try {
                db.execSQL("ALTER TABLE " + AppRuleDao.TABLENAME + " ADD " + AppRuleDao.Properties.ForgroundTime.columnName + " Long");
            } catch (SQLiteException e) {
                // A failed ALTER is logged and swallowed, so the upgrade still goes on to create
                // tables. createAllTables with true creates only absent tables and leaves existing
                // ones and their rows as they are.
                Log.e(TAG, "Upgrade fail... maybe a crappy rom...", e);
            }
        }

        /*版本更新之后创建尚不存在的表*/
        DaoMaster.createAllTables(db, true);
    }
}
