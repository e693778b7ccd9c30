/*
 * Maps IdValue to ID_VALUE: a generated key plus one text value. Bind indexes and cursor offsets
 * follow the Properties ordinals as in the other DAOs.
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
 * DAO for table "ID_VALUE" (the recommended apps), in greenDAO's generated form.
 */
public class IdValueDao extends AbstractDao<IdValue, Long> {

    public static final String TABLENAME = "ID_VALUE";

    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property value = new Property(1, String.class, "value", false, "VALUE");
    }

    public IdValueDao(DaoConfig config) {
        super(config);
    }

    public IdValueDao(DaoConfig config, AppLockDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // VALUE has neither UNIQUE nor NOT NULL, so the same value can be stored twice and null
        // values are accepted.
        db.execSQL("CREATE TABLE " + constraint + "\"ID_VALUE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"VALUE\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ID_VALUE\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IdValue entity) {
        // Clearing matters because a null value leaves parameter 2 unbound, and it must then store
        // NULL rather than the previous entity's string.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(2, value);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, IdValue entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, starting at the offset.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public IdValue readEntity(Cursor cursor, int offset) {
        IdValue entity = new IdValue();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, IdValue entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        // A NULL column reads back as a null value, not an empty string.
        entity.setValue(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(IdValue entity, long rowId) {
        // The generated rowid becomes the entity's id, because _id aliases the rowid.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(IdValue entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(IdValue entity) {
        // The entity must not be null here.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets update() rewrite existing rows.
        return true;
    }
}
