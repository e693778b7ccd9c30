/*
 * Maps InfoRecord to HISTORY_INFO's four columns with the same scheme as the other DAOs.
 * Properties ordinals give the cursor offsets, and bind indexes are the ordinal plus one. The
 * UNIQUE name column decides how repeated inserts for the same package behave.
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
 * DAO for table "HISTORY_INFO" (InfoRecord), in greenDAO's generated form. NAME is unique, so
 * insertOrReplace keeps one row per package with its latest time.
 */
public class HistoryInfoDao extends AbstractDao<InfoRecord, Long> {

    public static final String TABLENAME = "HISTORY_INFO";

    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        public final static Property note = new Property(2, String.class, "note", false, "NOTE");
        public final static Property timeStamp = new Property(3, long.class, "timeStamp", false, "TIME_STAMP");
    }

    public HistoryInfoDao(DaoConfig config) {
        super(config);
    }

    public HistoryInfoDao(DaoConfig config, AppLockDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With NAME UNIQUE, a plain insert of an existing name fails. insertOrReplace instead
        // deletes the old row, and the new row gets a fresh _id when the id is unbound. SQLite
        // lets several rows with a NULL name coexist.
        db.execSQL("CREATE TABLE " + constraint + "\"HISTORY_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"NAME\" TEXT UNIQUE ," +
                "\"NOTE\" TEXT," +
                "\"TIME_STAMP\" INTEGER NOT NULL );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HISTORY_INFO\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, InfoRecord entity) {
        // Clears the previous entity's values so that a null name or note is stored as NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(3, note);
        }
        // timeStamp is a primitive and always bound, matching the NOT NULL column. A record whose
        // time was never set stores 0.
        stmt.bindLong(4, entity.getTimeStamp());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, InfoRecord entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public InfoRecord readEntity(Cursor cursor, int offset) {
        InfoRecord entity = new InfoRecord();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, InfoRecord entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNote(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // Read without a null check because the column is NOT NULL.
        entity.setTimeStamp(cursor.getLong(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(InfoRecord entity, long rowId) {
        // The generated rowid becomes the record's id, because _id aliases the rowid.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(InfoRecord entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(InfoRecord entity) {
        // The entity must not be null here.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
