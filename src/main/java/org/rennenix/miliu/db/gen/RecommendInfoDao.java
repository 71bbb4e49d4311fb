/*
 * Maps RecommendInfo objects to the RECOMMEND_INFO table for greenDAO. Eight columns are fixed by
 * the Properties ordinals: statement parameters use ordinal + 1 and cursor reads use offset +
 * ordinal, so the CREATE TABLE order, both bindValues overloads, both readEntity methods and the
 * RecommendInfo constructor must all agree. Status and downloadId are NOT NULL integers, and every
 * other column besides the key may hold NULL.
 */
package org.rennenix.miliu.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import org.rennenix.miliu.db.entity.RecommendInfo;

/**
 * DAO for table "RECOMMEND_INFO".
 */
public class RecommendInfoDao extends AbstractDao<RecommendInfo, Long> {

    public static final String TABLENAME = "RECOMMEND_INFO";

    /**
     * Properties of entity RecommendInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * "_id" is the key column for ordinal 0; greenDAO builds queries from these Property
         * objects, so the column names here must match createTable exactly.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Label = new Property(1, String.class, "label", false, "LABEL");
        public final static Property PackageName = new Property(2, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property DownLoadUrl = new Property(3, String.class, "downLoadUrl", false, "DOWN_LOAD_URL");
        public final static Property IconUrl = new Property(4, String.class, "iconUrl", false, "ICON_URL");
        /**
         * status and downloadId are int properties, matching the NOT NULL INTEGER columns created
         * below.
         */
        public final static Property Status = new Property(5, int.class, "status", false, "STATUS");
        public final static Property DownloadId = new Property(6, int.class, "downloadId", false, "DOWNLOAD_ID");
        public final static Property DownloadPath = new Property(7, String.class, "downloadPath", false, "DOWNLOAD_PATH");
    }

    public RecommendInfoDao(DaoConfig config) {
        super(config);
    }

    public RecommendInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // An empty constraint yields a plain CREATE TABLE, which fails if RECOMMEND_INFO already
        // exists; DaoMaster passes true or false to choose.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"RECOMMEND_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"LABEL\" TEXT," + // 1: label
                "\"PACKAGE_NAME\" TEXT," + // 2: packageName
                "\"DOWN_LOAD_URL\" TEXT," + // 3: downLoadUrl
                "\"ICON_URL\" TEXT," + // 4: iconUrl
                "\"STATUS\" INTEGER NOT NULL ," + // 5: status
                "\"DOWNLOAD_ID\" INTEGER NOT NULL ," + // 6: downloadId
                "\"DOWNLOAD_PATH\" TEXT);"); // 7: downloadPath
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RECOMMEND_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RecommendInfo entity) {
        // clearBindings resets all eight parameters to NULL, so a skipped null field is stored as
        // NULL instead of keeping the value bound for the previous entity on this reused
        // statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(2, label);
        }

        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(3, packageName);
        }

        String downLoadUrl = entity.getDownLoadUrl();
        if (downLoadUrl != null) {
            stmt.bindString(4, downLoadUrl);
        }

        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(5, iconUrl);
        }
        // Bound without a null check because int fields cannot be null and the columns reject
        // NULL; an entity with no download stores whatever downloadId holds, such as -1.
        stmt.bindLong(6, entity.getStatus());
        stmt.bindLong(7, entity.getDownloadId());

        // downloadPath comes after the two int columns, so its parameter index is 8 even though it
        // is only the sixth nullable field.
        String downloadPath = entity.getDownloadPath();
        if (downloadPath != null) {
            stmt.bindString(8, downloadPath);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for the raw SQLiteStatement path; both must change
     * together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RecommendInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(2, label);
        }

        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(3, packageName);
        }

        String downLoadUrl = entity.getDownLoadUrl();
        if (downLoadUrl != null) {
            stmt.bindString(4, downLoadUrl);
        }

        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(5, iconUrl);
        }
        stmt.bindLong(6, entity.getStatus());
        stmt.bindLong(7, entity.getDownloadId());

        String downloadPath = entity.getDownloadPath();
        if (downloadPath != null) {
            stmt.bindString(8, downloadPath);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from column 0 relative to offset; a NULL key returns null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public RecommendInfo readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor order id, label, packageName, downLoadUrl, iconUrl,
        // status, downloadId, downloadPath; with offset 3 in a joined cursor, for example, the id
        // comes from column 3 and downloadPath from column 10.
        RecommendInfo entity = new RecommendInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // label
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // packageName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // downLoadUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // iconUrl
            cursor.getInt(offset + 5), // status
            cursor.getInt(offset + 6), // downloadId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // downloadPath
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RecommendInfo entity, int offset) {
        // Refills an existing object, letting greenDAO refresh an entity it already holds without
        // creating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLabel(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPackageName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDownLoadUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIconUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStatus(cursor.getInt(offset + 5));
        entity.setDownloadId(cursor.getInt(offset + 6));
        entity.setDownloadPath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(RecommendInfo entity, long rowId) {
        // The new SQLite row id becomes the entity's id, since _id is an INTEGER PRIMARY KEY and
        // so aliases the row id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RecommendInfo entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RecommendInfo entity) {
        // False means the object has never been inserted, so greenDAO must insert rather than
        // update it.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true permits update and refresh of existing rows for this entity.
        return true;
    }

}
