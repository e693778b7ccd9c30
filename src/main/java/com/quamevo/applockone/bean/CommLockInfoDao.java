/*
 * Maps CommLockInfo to COMM_LOCK_INFO. Properties gives each field's ordinal and column,
 * bindValues writes an entity into an insert or update statement, and readEntity reads a cursor
 * row back. Both methods follow the Properties order 0 to 7: cursor offsets equal the ordinal plus
 * the row offset, and bind indexes are the ordinal plus one. Adding a column means changing
 * Properties, createTable, bindValues and readEntity together.
 */
package com.quamevo.applockone.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "COMM_LOCK_INFO", in greenDAO's generated form.
 */
public class CommLockInfoDao extends AbstractDao<CommLockInfo, Long> {

    public static final String TABLENAME = "COMM_LOCK_INFO";

    public static class Properties {
        /**
         * Ordinal 0 and the primary-key flag tell greenDAO that the entity's id is stored in
         * "_id".
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property packageName = new Property(1, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property appName = new Property(2, String.class, "appName", false, "APP_NAME");
        public final static Property isLocked = new Property(3, boolean.class, "isLocked", false, "IS_LOCKED");
        public final static Property isFaviterApp = new Property(4, boolean.class, "isFaviterApp", false, "IS_FAVITER_APP");
        public final static Property isSetUnLock = new Property(5, boolean.class, "isSetUnLock", false, "IS_SET_UN_LOCK");
        public final static Property basic = new Property(6, Integer.class, "basic", false, "BASIC");
        public final static Property topTitle = new Property(7, String.class, "topTitle", false, "TOP_TITLE");
    }

    /**
     * Builds a DAO without a session, so it is not tied to any AppLockDaoSession.
     */
    public CommLockInfoDao(DaoConfig config) {
        super(config);
    }

    public CommLockInfoDao(DaoConfig config, AppLockDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // True only from UpgradeOpenHelper.onUpgrade, where the table may already exist.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"COMM_LOCK_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"PACKAGE_NAME\" TEXT," +
                "\"APP_NAME\" TEXT," +
                "\"IS_LOCKED\" INTEGER NOT NULL ," +
                "\"IS_FAVITER_APP\" INTEGER NOT NULL ," +
                "\"IS_SET_UN_LOCK\" INTEGER NOT NULL ," +
                "\"BASIC\" INTEGER," +
                "\"TOP_TITLE\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COMM_LOCK_INFO\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CommLockInfo entity) {
        // The statement is reused between entities. Clearing first means a field that is null now
        // is not written with the previous entity's value; an unbound parameter is stored as NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // SQLite bind indexes start at 1, so the property with ordinal 0 goes to index 1.
            stmt.bindLong(1, id);
        }
        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(2, packageName);
        }
        String appName = entity.getAppName();
        if (appName != null) {
            stmt.bindString(3, appName);
        }
        // Booleans are stored as 1 or 0, which matches the NOT NULL integer columns.
        stmt.bindLong(4, entity.isLocked() ? 1L : 0L);
        stmt.bindLong(5, entity.isFaviterApp() ? 1L : 0L);
        stmt.bindLong(6, entity.isSetUnLock() ? 1L : 0L);
        Integer basic = entity.getBasic();
        if (basic != null) {
            stmt.bindLong(7, basic);
        }
        String topTitle = entity.getTopTitle();
        if (topTitle != null) {
            stmt.bindString(8, topTitle);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CommLockInfo entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets an entity start at any column of a cursor, such as a joined query.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public CommLockInfo readEntity(Cursor cursor, int offset) {
        CommLockInfo entity = new CommLockInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CommLockInfo entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setPackageName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAppName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // Any non-zero value reads as true, mirroring the 1/0 written by bindValues.
        entity.setLocked(cursor.getShort(offset + 3) != 0);
        entity.setFaviterApp(cursor.getShort(offset + 4) != 0);
        entity.setSetUnLock(cursor.getShort(offset + 5) != 0);
        // A NULL column stays null rather than becoming 0, so isSysApp then returns false.
        entity.setBasic(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setTopTitle(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(CommLockInfo entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY and so aliases the rowid. The rowid returned by the insert
        // therefore becomes the entity's id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CommLockInfo entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(CommLockInfo entity) {
        // The entity must not be null here.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets update() rewrite existing rows.
        return true;
    }
}
