/*
 * Holds one instance of each of the five DAOs for a single session. Each DAO is built from a
 * private copy of the master's config, so identity caches are never shared between sessions.
 * Entities are also registered by class, so the session's generic calls (insert, update, delete
 * given an entity) find the matching DAO. The getters serve typed queries.
 */
package com.quamevo.applockone.bean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Session over the app's database, holding one DAO per entity.
 */
public class AppLockDaoSession extends AbstractDaoSession {
    private final CommLockInfoDao commLockInfoDao;
    private final HistoryInfoDao historyInfoDao;
    private final IdValueDao idValueDao;
    private final SingleImageModelDao singleImageModelDao;
    private final SingleVideoModelDao singleVideoModelDao;

    public AppLockDaoSession(Database db, IdentityScopeType type,
                             Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Each DAO receives this session as its second argument, which is how it reaches the
        // session's other DAOs.
        commLockInfoDao = new CommLockInfoDao(config(daoConfigMap, CommLockInfoDao.class, type), this);
        historyInfoDao = new HistoryInfoDao(config(daoConfigMap, HistoryInfoDao.class, type), this);
        idValueDao = new IdValueDao(config(daoConfigMap, IdValueDao.class, type), this);
        singleImageModelDao = new SingleImageModelDao(config(daoConfigMap, SingleImageModelDao.class, type), this);
        singleVideoModelDao = new SingleVideoModelDao(config(daoConfigMap, SingleVideoModelDao.class, type), this);
        registerDao(CommLockInfo.class, commLockInfoDao);
        // The entity class here is InfoRecord, not a class named after the DAO. The lookup is by
        // entity class, so passing an InfoRecord to a generic session call reaches HistoryInfoDao.
        registerDao(InfoRecord.class, historyInfoDao);
        registerDao(IdValue.class, idValueDao);
        registerDao(SingleImageModel.class, singleImageModelDao);
        registerDao(SingleVideoModel.class, singleVideoModelDao);
    }

    /** A session's own copy of the master's config, with its identity scope. */
    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
                                    Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // The clone keeps initIdentityScope from changing the master's shared config. If it did,
        // every session would share one cache. Each DAO class passed here must be registered in
        // AppLockDaoMaster, or get returns null and clone throws.
        DaoConfig config = daoConfigMap.get(daoClass).clone();
        config.initIdentityScope(type);
        return config;
    }

    public CommLockInfoDao getCommLockInfoDao() {
        return commLockInfoDao;
    }

    public HistoryInfoDao getHistoryInfoDao() {
        return historyInfoDao;
    }

    public IdValueDao getIdValueDao() {
        return idValueDao;
    }

    public SingleImageModelDao getSingleImageModelDao() {
        return singleImageModelDao;
    }

    public SingleVideoModelDao getSingleVideoModelDao() {
        return singleVideoModelDao;
    }
}
