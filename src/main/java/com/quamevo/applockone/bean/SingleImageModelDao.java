/*
 * Maps SingleImageModel to SINGLE_IMAGE_MODEL by reading and writing the entity's public fields
 * directly. Properties ordinals give the cursor offsets, and bind indexes are the ordinal plus
 * one. Column VAULT_PATH holds the entity's uriThumb field.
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
 * DAO for table "SINGLE_IMAGE_MODEL": the hidden images.
 */
public class SingleImageModelDao extends AbstractDao<SingleImageModel, Long> {

    public static final String TABLENAME = "SINGLE_IMAGE_MODEL";

    /**
     * Properties of entity SingleImageModel, for QueryBuilder and column names.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        /** Original location. */
        public final static Property path = new Property(1, String.class, "path", false, "PATH");
        /** Copy under LockApplication.photoDir (the entity's uriThumb). */
        public final static Property vaultPath = new Property(2, String.class, "uriThumb", false, "VAULT_PATH");
        public final static Property date = new Property(3, long.class, "date", false, "DATE");
        public final static Property imageId = new Property(4, long.class, "imageId", false, "IMAGE_ID");
    }

    public SingleImageModelDao(DaoConfig config) {
        super(config);
    }

    public SingleImageModelDao(DaoConfig config, AppLockDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SINGLE_IMAGE_MODEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PATH\" TEXT," + // 1: path
                "\"VAULT_PATH\" TEXT," + // 2: uriThumb
                "\"DATE\" INTEGER NOT NULL ," + // 3: date
                "\"IMAGE_ID\" INTEGER NOT NULL );"); // 4: imageId
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SINGLE_IMAGE_MODEL\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SingleImageModel entity) {
        // Clearing first means a null path or uriThumb is stored as NULL, not as the previous
        // entity's value.
        stmt.clearBindings();
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        if (entity.path != null) {
            stmt.bindString(2, entity.path);
        }
        if (entity.uriThumb != null) {
            stmt.bindString(3, entity.uriThumb);
        }
        // date and imageId are always bound, matching the NOT NULL columns, so an unset value
        // stores 0.
        stmt.bindLong(4, entity.date);
        stmt.bindLong(5, entity.imageId);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SingleImageModel entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public SingleImageModel readEntity(Cursor cursor, int offset) {
        SingleImageModel entity = new SingleImageModel();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SingleImageModel entity, int offset) {
        entity.id = cursor.isNull(offset) ? null : cursor.getLong(offset);
        entity.path = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        // Offset plus 2 is VAULT_PATH, and its value lands in the uriThumb field.
        entity.uriThumb = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.date = cursor.getLong(offset + 3);
        entity.imageId = cursor.getLong(offset + 4);
    }

    @Override
    protected final Long updateKeyAfterInsert(SingleImageModel entity, long rowId) {
        // The generated rowid becomes the entity's id, because _id aliases the rowid.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(SingleImageModel entity) {
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(SingleImageModel entity) {
        // The entity must not be null here.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets update() rewrite existing rows.
        return true;
    }
}
