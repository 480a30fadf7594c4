/*
 * Owns the greenDAO data access objects for Msg and UserActionsInfo over one database. The
 * constructor clones each DaoConfig from the map, gives the clone an identity scope of the
 * requested type, wraps it in a DAO and registers it by entity class, so the base session can
 * route generic calls. clear empties both identity caches.
 */
package com.pelledor.lunci.model;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig msgDaoConfig;
    private final DaoConfig userActionsInfoDaoConfig;

    private final MsgDao msgDao;
    private final UserActionsInfoDao userActionsInfoDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning gives this session its own identity scope rather than one on the config held in
        // the map; if the map lacks MsgDao or UserActionsInfoDao, get returns null and the clone
        // call throws NullPointerException.
        msgDaoConfig = daoConfigMap.get(MsgDao.class).clone();
        msgDaoConfig.initIdentityScope(type);

        userActionsInfoDaoConfig = daoConfigMap.get(UserActionsInfoDao.class).clone();
        userActionsInfoDaoConfig.initIdentityScope(type);

        msgDao = new MsgDao(msgDaoConfig, this);
        userActionsInfoDao = new UserActionsInfoDao(userActionsInfoDaoConfig, this);

        registerDao(Msg.class, msgDao);
        registerDao(UserActionsInfo.class, userActionsInfoDao);
    }

    public void clear() {
        msgDaoConfig.clearIdentityScope();
        userActionsInfoDaoConfig.clearIdentityScope();
    }

    public MsgDao getMsgDao() {
        return msgDao;
    }

    public UserActionsInfoDao getUserActionsInfoDao() {
        return userActionsInfoDao;
    }

}
