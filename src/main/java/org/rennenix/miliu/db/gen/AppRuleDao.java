/*
 * Maps AppRule objects to rows of the APP_RULE SQLite table for greenDAO. createTable and
 * dropTable manage the schema and are called from DaoMaster. bindValues writes an entity into a
 * prepared insert or update statement, and readEntity builds or refills an entity from a cursor
 * row. Column positions are fixed by the Properties ordinals, so statement indexes (ordinal + 1)
 * and cursor reads (offset + ordinal) must stay in step with the CREATE TABLE column order.
 */
package org.rennenix.miliu.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import org.rennenix.miliu.db.entity.AppRule;

/**
 * DAO for table "APP_RULE".
 */
public class AppRuleDao extends AbstractDao<AppRule, Long> {

    public static final String TABLENAME = "APP_RULE";

    /**
     * Properties of entity AppRule.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key and maps to the "_id" column; the other ordinals give each column's
         * position in statements and cursors.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Label = new Property(1, String.class, "label", false, "LABEL");
        public final static Property Packagename = new Property(2, String.class, "packagename", false, "PACKAGENAME");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Rule = new Property(4, int.class, "rule", false, "RULE");
        /**
         * The column string keeps the spelling FORGROUND_TIME, so renaming it would no longer
         * match tables already created with this name.
         */
        public final static Property ForgroundTime = new Property(5, long.class, "forgroundTime", false, "FORGROUND_TIME");
    }

    public AppRuleDao(DaoConfig config) {
        super(config);
    }

    public AppRuleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // An empty constraint yields a plain CREATE TABLE, which raises an error if APP_RULE
        // already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"APP_RULE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"LABEL\" TEXT," + // 1: label
                "\"PACKAGENAME\" TEXT," + // 2: packagename
                "\"NAME\" TEXT," + // 3: name
                "\"RULE\" INTEGER NOT NULL ," + // 4: rule
                "\"FORGROUND_TIME\" INTEGER NOT NULL );"); // 5: forgroundTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APP_RULE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AppRule entity) {
        // Clearing first resets every parameter to NULL, so a null label, packagename or name that
        // is skipped below is stored as NULL rather than as a value left from the previous entity
        // on this reused statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(2, label);
        }

        String packagename = entity.getPackagename();
        if (packagename != null) {
            stmt.bindString(3, packagename);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        // rule and forgroundTime are primitives in NOT NULL columns, so they are bound without a
        // check; an unset field stores 0.
        stmt.bindLong(5, entity.getRule());
        stmt.bindLong(6, entity.getForgroundTime());
    }

    /**
     * Same binding as the DatabaseStatement overload, for greenDAO's raw SQLiteStatement path; any
     * column change must be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AppRule entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(2, label);
        }

        String packagename = entity.getPackagename();
        if (packagename != null) {
            stmt.bindString(3, packagename);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        stmt.bindLong(5, entity.getRule());
        stmt.bindLong(6, entity.getForgroundTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 of the row, shifted by offset when the entity's columns start later
        // in a joined cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AppRule readEntity(Cursor cursor, int offset) {
        // The isNull guards turn SQL NULL into Java null for the boxed id and the strings, while
        // the NOT NULL rule and time columns are read directly.
        AppRule entity = new AppRule( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // label
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // packagename
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.getInt(offset + 4), // rule
            cursor.getLong(offset + 5) // forgroundTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AppRule entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLabel(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPackagename(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRule(cursor.getInt(offset + 4));
        entity.setForgroundTime(cursor.getLong(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(AppRule entity, long rowId) {
        // greenDAO passes the row id SQLite assigned; since _id is an INTEGER PRIMARY KEY it
        // equals the key, and writing it back lets later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AppRule entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AppRule entity) {
        // An entity without an id has never been inserted, so greenDAO treats it as new.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh existing entities in place, which
        // readEntity(cursor, entity, offset) serves.
        return true;
    }

}
