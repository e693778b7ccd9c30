/*
 * Entry point to the database. The master registers the five DAO classes, which fills
 * daoConfigMap. Each session built from the master then gets its own DAO instances over the same
 * database. The nested open helper runs createAllTables both on first open and whenever the stored
 * version differs from SCHEMA_VERSION.
 */
package com.quamevo.applockone.bean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the app's greenDAO schema (version 1): registers every DAO and opens sessions.
 */
public class AppLockDaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates every table of the schema. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // The tables have no foreign keys between them, so the order of these calls does not
        // matter.
        CommLockInfoDao.createTable(db, ifNotExists);
        HistoryInfoDao.createTable(db, ifNotExists);
        IdValueDao.createTable(db, ifNotExists);
        SingleImageModelDao.createTable(db, ifNotExists);
        SingleVideoModelDao.createTable(db, ifNotExists);
    }

    public AppLockDaoMaster(SQLiteDatabase db) {
        // Raising SCHEMA_VERSION is what makes UpgradeOpenHelper.onUpgrade run on databases that
        // already exist.
        super(new StandardDatabase(db), SCHEMA_VERSION);
        registerDaoClass(CommLockInfoDao.class);
        registerDaoClass(HistoryInfoDao.class);
        registerDaoClass(IdValueDao.class);
        registerDaoClass(SingleImageModelDao.class);
        registerDaoClass(SingleVideoModelDao.class);
    }

    public AppLockDaoSession createSession() {
        // With session scope, loading the same key twice in one session returns the same cached
        // object rather than a fresh copy.
        return newSession(IdentityScopeType.Session);
    }

    @Override
    public AppLockDaoSession newSession() {
        return createSession();
    }

    @Override
    public AppLockDaoSession newSession(IdentityScopeType type) {
        return new AppLockDaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates every table on first open; an upgrade adds the tables an older schema lacked and
     * keeps the stored rows.
     */
    public static class UpgradeOpenHelper extends DatabaseOpenHelper {
        public UpgradeOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // A fresh database cannot hold these tables yet, so a plain CREATE TABLE is enough.
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // IF NOT EXISTS leaves existing tables and their rows untouched, columns included.
            // Only tables that are missing get created.
            createAllTables(db, true);
        }
    }
}
