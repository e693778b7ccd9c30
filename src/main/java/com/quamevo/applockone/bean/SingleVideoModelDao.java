/*
 * Maps SingleVideoModel objects to rows of the SINGLE_VIDEO_MODEL table for greenDAO. createTable
 * and dropTable build the schema, bindValues writes an entity's six fields into an insert or
 * update statement, and readEntity fills an entity back from a cursor row. The Properties ordinals
 * 0–5, the CREATE column order, the bind indexes 1–6 and the cursor offsets must all agree, so
 * adding or reordering a column means changing all four. After an insert, updateKeyAfterInsert
 * writes the new row id into the entity, and hasKey then reports it as stored.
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
 * DAO for table "SINGLE_VIDEO_MODEL": the hidden videos.
 */
public class SingleVideoModelDao extends AbstractDao<SingleVideoModel, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "SINGLE_VIDEO_MODEL";

    /**
     * Properties of entity SingleVideoModel, for QueryBuilder and column names.
     */
    public static class Properties {
        /**
         * The fourth argument marks id as the primary key, mapped to the _id column.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        /** Original location. */
        public final static Property path = new Property(1, String.class, "path", false, "PATH");
        public final static Property uriThumb = new Property(2, String.class, "uriThumb", false, "URI_THUMB");
        /** Copy under LockApplication.videoDir. */
        public final static Property vaultVideo = new Property(3, String.class, "vaultVideo", false, "VAULT_VIDEO");
        /**
         * date and videoId are primitive long, so they are never null and their columns are NOT
         * NULL; an unset value is stored as 0.
         */
        public final static Property date = new Property(4, long.class, "date", false, "DATE");
        public final static Property videoId = new Property(5, long.class, "videoId", false, "VIDEO_ID");
    }

    public SingleVideoModelDao(DaoConfig config) {
        super(config);
    }

    public SingleVideoModelDao(DaoConfig config, AppLockDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SINGLE_VIDEO_MODEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PATH\" TEXT," + // 1: path
                "\"URI_THUMB\" TEXT," + // 2: uriThumb
                "\"VAULT_VIDEO\" TEXT," + // 3: vaultVideo
                "\"DATE\" INTEGER NOT NULL ," + // 4: date
                "\"VIDEO_ID\" INTEGER NOT NULL );"); // 5: videoId
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SINGLE_VIDEO_MODEL\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SingleVideoModel entity) {
        // Statements are reused, so bindings are cleared first: a null field skips its bind and
        // must leave that parameter NULL rather than keep the previous entity's value.
        stmt.clearBindings();
        if (entity.id != null) {
            // Bind index n fills column n-1 of the CREATE statement; a null id leaves the key
            // NULL, so SQLite assigns one by AUTOINCREMENT.
            stmt.bindLong(1, entity.id);
        }
        if (entity.path != null) {
            stmt.bindString(2, entity.path);
        }
        if (entity.uriThumb != null) {
            stmt.bindString(3, entity.uriThumb);
        }
        if (entity.vaultVideo != null) {
            stmt.bindString(4, entity.vaultVideo);
        }
        // The two primitive fields are always bound, matching their NOT NULL columns.
        stmt.bindLong(5, entity.date);
        stmt.bindLong(6, entity.videoId);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SingleVideoModel entity) {
        // Wraps the platform statement so both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public SingleVideoModel readEntity(Cursor cursor, int offset) {
        SingleVideoModel entity = new SingleVideoModel();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SingleVideoModel entity, int offset) {
        // offset is where this entity's columns start in the cursor row, 0 for a plain query; each
        // field reads offset plus its Properties ordinal, e.g. vaultVideo at offset + 3.
        entity.id = cursor.isNull(offset) ? null : cursor.getLong(offset);
        entity.path = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.uriThumb = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.vaultVideo = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        // No null check is needed here because these columns are NOT NULL.
        entity.date = cursor.getLong(offset + 4);
        entity.videoId = cursor.getLong(offset + 5);
    }

    @Override
    protected final Long updateKeyAfterInsert(SingleVideoModel entity, long rowId) {
        // The generated row id is stored in the entity so later update and delete calls find its
        // row.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(SingleVideoModel entity) {
        // Accepts a null entity and returns null, while hasKey needs a non-null entity.
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(SingleVideoModel entity) {
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
