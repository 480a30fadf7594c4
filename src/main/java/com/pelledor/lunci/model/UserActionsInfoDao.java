/*
 * Maps UserActionsInfo objects to rows of the "USER_ACTIONS_INFO" table for greenDAO. createTable
 * and dropTable define the schema. The bindValues overloads write an entity into statement
 * parameters, and readKey and the readEntity overloads rebuild it from a cursor row. The key is a
 * nullable Long ID in "_id": an entity inserted with no ID gets one from SQLite, and
 * updateKeyAfterInsert copies it back.
 */
package com.pelledor.lunci.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER_ACTIONS_INFO".
*/
public class UserActionsInfoDao extends AbstractDao<UserActionsInfo, Long> {

    public static final String TABLENAME = "USER_ACTIONS_INFO";

    /**
     * Properties of entity UserActionsInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * ID is at ordinal 0, so the cursor offsets match the CREATE TABLE order and each bind
         * index is the ordinal plus one.
         */
        public final static Property ID = new Property(0, Long.class, "ID", true, "_id");
        public final static Property DeviceID = new Property(1, String.class, "deviceID", false, "DEVICE_ID");
        public final static Property EventID = new Property(2, int.class, "eventID", false, "EVENT_ID");
        public final static Property Operation = new Property(3, String.class, "operation", false, "OPERATION");
        public final static Property Service = new Property(4, String.class, "service", false, "SERVICE");
        public final static Property ClickNum = new Property(5, int.class, "clickNum", false, "CLICK_NUM");
        public final static Property DateTime = new Property(6, String.class, "dateTime", false, "DATE_TIME");
        public final static Property Location = new Property(7, String.class, "location", false, "LOCATION");
    }


    public UserActionsInfoDao(DaoConfig config) {
        super(config);
    }
    
    public UserActionsInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" has no NOT NULL, so inserting with a null ID lets SQLite choose the rowid.
        // EVENT_ID, CLICK_NUM and DATE_TIME are NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_ACTIONS_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: ID
                "\"DEVICE_ID\" TEXT," + // 1: deviceID
                "\"EVENT_ID\" INTEGER NOT NULL ," + // 2: eventID
                "\"OPERATION\" TEXT," + // 3: operation
                "\"SERVICE\" TEXT," + // 4: service
                "\"CLICK_NUM\" INTEGER NOT NULL ," + // 5: clickNum
                "\"DATE_TIME\" TEXT NOT NULL ," + // 6: dateTime
                "\"LOCATION\" TEXT);"); // 7: location
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_ACTIONS_INFO\"";
        db.execSQL(sql);
    }

    /**
     * Binds in column order at index ordinal + 1. A null ID, deviceID, operation, service or
     * location leaves its parameter unbound, which SQLite reads as NULL.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, UserActionsInfo entity) {
        // Clearing first keeps a skipped null field from inheriting the value bound for the
        // previously written entity.
        stmt.clearBindings();
 
        // A null ID leaves "_id" NULL on insert, so SQLite assigns the next rowid.
        Long ID = entity.getID();
        if (ID != null) {
            stmt.bindLong(1, ID);
        }
 
        String deviceID = entity.getDeviceID();
        if (deviceID != null) {
            stmt.bindString(2, deviceID);
        }
        stmt.bindLong(3, entity.getEventID());
 
        String operation = entity.getOperation();
        if (operation != null) {
            stmt.bindString(4, operation);
        }
 
        String service = entity.getService();
        if (service != null) {
            stmt.bindString(5, service);
        }
        stmt.bindLong(6, entity.getClickNum());
        // dateTime is bound without a null check, in line with its NOT NULL column, so it must be
        // set before the entity is inserted or updated.
        stmt.bindString(7, entity.getDateTime());
 
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(8, location);
        }
    }

    /**
     * Performs the same binding for Android's SQLiteStatement. Both overloads must keep the same
     * indices and null checks.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, UserActionsInfo entity) {
        stmt.clearBindings();
 
        Long ID = entity.getID();
        if (ID != null) {
            stmt.bindLong(1, ID);
        }
 
        String deviceID = entity.getDeviceID();
        if (deviceID != null) {
            stmt.bindString(2, deviceID);
        }
        stmt.bindLong(3, entity.getEventID());
 
        String operation = entity.getOperation();
        if (operation != null) {
            stmt.bindString(4, operation);
        }
 
        String service = entity.getService();
        if (service != null) {
            stmt.bindString(5, service);
        }
        stmt.bindLong(6, entity.getClickNum());
        stmt.bindString(7, entity.getDateTime());
 
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(8, location);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL "_id" is returned as null rather than read as 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserActionsInfo readEntity(Cursor cursor, int offset) {
        // Builds the entity through its all-arguments constructor, so the order of values here
        // must match that constructor's parameter order. eventID, clickNum and dateTime skip
        // isNull because their columns are NOT NULL.
        UserActionsInfo entity = new UserActionsInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // ID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // deviceID
            cursor.getInt(offset + 2), // eventID
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // operation
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // service
            cursor.getInt(offset + 5), // clickNum
            cursor.getString(offset + 6), // dateTime
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // location
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserActionsInfo entity, int offset) {
        // Refills an existing object in place with the same column mapping as the constructor path
        // above. The two must change together.
        entity.setID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEventID(cursor.getInt(offset + 2));
        entity.setOperation(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setService(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setClickNum(cursor.getInt(offset + 5));
        entity.setDateTime(cursor.getString(offset + 6));
        entity.setLocation(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(UserActionsInfo entity, long rowId) {
        // Stores the rowid SQLite assigned, so an entity inserted with a null ID carries its key
        // afterwards.
        entity.setID(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserActionsInfo entity) {
        if(entity != null) {
            return entity.getID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(UserActionsInfo entity) {
        // An entity has a key only when ID is non-null; for example, a freshly built object with
        // no ID reports false.
        return entity.getID() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
