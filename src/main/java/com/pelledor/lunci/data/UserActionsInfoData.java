package com.pelledor.lunci.data;

import com.pelledor.lunci.model.UserActionsInfo;
import com.pelledor.lunci.model.UserActionsInfoDao;

import java.util.List;

/**
 * Stored user actions, kept in the app's database through MsgData's DaoSession.
 */
public class UserActionsInfoData {
    private UserActionsInfoDao mDao;

    private UserActionsInfoData() {
        mDao = MsgData.getDaoSession().getUserActionsInfoDao();
    }

    /**
     * Enum holder, so the single instance is built once on first use.
     */
    public enum UserAction {
        INSTANCE;

        private UserActionsInfoData mInstance;

        UserAction() {
            mInstance = new UserActionsInfoData();
        }

        public UserActionsInfoData getInstance() {
            return mInstance;
        }
    }

    /**
     * Callers pass the same pending list again on later calls, and its entries carry their rowid
     * after the first insert, so rows are replaced rather than inserted twice.
     */
    public void addUserAction(List<UserActionsInfo> list) {
        mDao.insertOrReplaceInTx(list);
    }

    /**
     * Rows whose ID equals id; an empty list when there is none.
     */
    public List<UserActionsInfo> load(Long id) {
        return mDao.queryBuilder().where(UserActionsInfoDao.Properties.ID.eq(id)).list();
    }

    public void update(List<UserActionsInfo> list) {
        mDao.updateInTx(list);
    }

    public void deleteAll() {
        mDao.deleteAll();
    }

    public List<UserActionsInfo> loadAllUserActions() {
        return mDao.loadAll();
    }
}
