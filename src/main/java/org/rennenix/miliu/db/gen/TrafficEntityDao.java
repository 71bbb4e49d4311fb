/*
 * Maps TrafficEntity objects to the TRAFFIC_ENTITY table for greenDAO. createTable defines eleven
 * columns whose order matches the Properties ordinals, the statement indexes in both bindValues
 * overloads (ordinal + 1) and the cursor reads in both readEntity methods (offset + ordinal);
 * changing one requires changing all. UNIQUE_BY carries a UNIQUE constraint, so two rows cannot
 * share a non-null value, while a null uniqueBy is left unbound and stored as NULL.
 */
package org.rennenix.miliu.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import org.rennenix.miliu.db.entity.TrafficEntity;

/**
 * DAO for table "TRAFFIC_ENTITY".
 * UNIQUE_BY is unique, so insertOrReplace of a row without id replaces the row of the same day and app.
 */
public class TrafficEntityDao extends AbstractDao<TrafficEntity, Long> {

    public static final String TABLENAME = "TRAFFIC_ENTITY";

    /**
     * Properties of entity TrafficEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 maps the id to the "_id" key column; date, rx, tx and all are primitive longs
         * kept in NOT NULL columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Date = new Property(1, long.class, "date", false, "DATE");
        public final static Property UniqueBy = new Property(2, String.class, "uniqueBy", false, "UNIQUE_BY");
        public final static Property Rx = new Property(3, long.class, "rx", false, "RX");
        public final static Property Tx = new Property(4, long.class, "tx", false, "TX");
        public final static Property All = new Property(5, long.class, "all", false, "ALL");
        public final static Property PackageName = new Property(6, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property AppLabel = new Property(7, String.class, "appLabel", false, "APP_LABEL");
        /**
         * The three flags are ints rather than booleans, stored as NOT NULL integers and read back
         * with getInt.
         */
        public final static Property Isbackup = new Property(8, int.class, "isbackup", false, "ISBACKUP");
        public final static Property IsRebootBackUp = new Property(9, int.class, "isRebootBackUp", false, "IS_REBOOT_BACK_UP");
        public final static Property IsSystemApp = new Property(10, int.class, "isSystemApp", false, "IS_SYSTEM_APP");
    }

    public TrafficEntityDao(DaoConfig config) {
        super(config);
    }

    public TrafficEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // An empty constraint means a plain CREATE TABLE, which raises an error if TRAFFIC_ENTITY
        // already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every column name is double-quoted, which is what lets the SQL keyword ALL serve as a
        // column name; SQLite also allows several rows whose UNIQUE_BY is NULL, since NULLs never
        // compare equal.
        db.execSQL("CREATE TABLE " + constraint + "\"TRAFFIC_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"DATE\" INTEGER NOT NULL ," + // 1: date
                "\"UNIQUE_BY\" TEXT UNIQUE ," + // 2: uniqueBy
                "\"RX\" INTEGER NOT NULL ," + // 3: rx
                "\"TX\" INTEGER NOT NULL ," + // 4: tx
                "\"ALL\" INTEGER NOT NULL ," + // 5: all
                "\"PACKAGE_NAME\" TEXT," + // 6: packageName
                "\"APP_LABEL\" TEXT," + // 7: appLabel
                "\"ISBACKUP\" INTEGER NOT NULL ," + // 8: isbackup
                "\"IS_REBOOT_BACK_UP\" INTEGER NOT NULL ," + // 9: isRebootBackUp
                "\"IS_SYSTEM_APP\" INTEGER NOT NULL );"); // 10: isSystemApp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRAFFIC_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TrafficEntity entity) {
        // Resetting all parameters to NULL first means a null uniqueBy, packageName or appLabel is
        // stored as NULL, not as the previous entity's value on this reused statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // date has no null check because the field is a primitive long and the column is NOT NULL;
        // the same holds for rx, tx, all and the three flags.
        stmt.bindLong(2, entity.getDate());

        String uniqueBy = entity.getUniqueBy();
        if (uniqueBy != null) {
            stmt.bindString(3, uniqueBy);
        }
        // These values stay long from field to column, so numbers beyond the int range are stored
        // without truncation.
        stmt.bindLong(4, entity.getRx());
        stmt.bindLong(5, entity.getTx());
        stmt.bindLong(6, entity.getAll());

        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(7, packageName);
        }

        String appLabel = entity.getAppLabel();
        if (appLabel != null) {
            stmt.bindString(8, appLabel);
        }
        stmt.bindLong(9, entity.getIsbackup());
        stmt.bindLong(10, entity.getIsRebootBackUp());
        stmt.bindLong(11, entity.getIsSystemApp());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TrafficEntity entity) {
        // Same bindings as the DatabaseStatement overload, for greenDAO's raw SQLiteStatement
        // path; keep both in step.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getDate());

        String uniqueBy = entity.getUniqueBy();
        if (uniqueBy != null) {
            stmt.bindString(3, uniqueBy);
        }
        stmt.bindLong(4, entity.getRx());
        stmt.bindLong(5, entity.getTx());
        stmt.bindLong(6, entity.getAll());

        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(7, packageName);
        }

        String appLabel = entity.getAppLabel();
        if (appLabel != null) {
            stmt.bindString(8, appLabel);
        }
        stmt.bindLong(9, entity.getIsbackup());
        stmt.bindLong(10, entity.getIsRebootBackUp());
        stmt.bindLong(11, entity.getIsSystemApp());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from column offset + 0, and SQL NULL becomes a null Long.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TrafficEntity readEntity(Cursor cursor, int offset) {
        // Cursor columns follow the constructor order; with offset 0, for example, column 2 is
        // uniqueBy and column 10 is isSystemApp.
        TrafficEntity entity = new TrafficEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // date
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // uniqueBy
            cursor.getLong(offset + 3), // rx
            cursor.getLong(offset + 4), // tx
            cursor.getLong(offset + 5), // all
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // packageName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // appLabel
            cursor.getInt(offset + 8), // isbackup
            cursor.getInt(offset + 9), // isRebootBackUp
            cursor.getInt(offset + 10) // isSystemApp
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TrafficEntity entity, int offset) {
        // Refills the given object so greenDAO can refresh an entity it already holds.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(cursor.getLong(offset + 1));
        entity.setUniqueBy(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRx(cursor.getLong(offset + 3));
        entity.setTx(cursor.getLong(offset + 4));
        entity.setAll(cursor.getLong(offset + 5));
        entity.setPackageName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAppLabel(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIsbackup(cursor.getInt(offset + 8));
        entity.setIsRebootBackUp(cursor.getInt(offset + 9));
        entity.setIsSystemApp(cursor.getInt(offset + 10));
    }

    @Override
    protected final Long updateKeyAfterInsert(TrafficEntity entity, long rowId) {
        // SQLite's new row id is written into the entity, because _id is an INTEGER PRIMARY KEY
        // and therefore is the row id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TrafficEntity entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TrafficEntity entity) {
        // A null id marks an entity that has never been inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows greenDAO to update and refresh these rows in place.
        return true;
    }

}
