/*
 * Maps Msg objects to rows of the "Msg" table for greenDAO. createTable and dropTable define the
 * schema. The two bindValues overloads write an entity into statement parameters, and readKey and
 * readEntity rebuild it from a cursor row. Plain strings and numbers are stored as they are. Each
 * structured field (url, weather, stock, translate info and the various lists) is turned into a
 * string by its converter on write and back on read, so the same converter instance serves both
 * directions. The row key is createTime, stored in the "_id" column.
 */
package com.pelledor.lunci.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "Msg".
*/
public class MsgDao extends AbstractDao<Msg, Long> {

    public static final String TABLENAME = "Msg";
    /**
     * There is one converter per structured column. Each is used in both bindValues overloads and
     * in readEntity, so changing a converter's string format changes how rows already stored are
     * read back.
     */
    private final Msg.UrlConverter urlConverter = new Msg.UrlConverter();
    private final Msg.WeatherConverter weatherConverter = new Msg.WeatherConverter();
    private final Msg.SongConverter songListConverter = new Msg.SongConverter();
    private final Msg.StockConverter stockConverter = new Msg.StockConverter();
    private final Msg.NewsListConverter newsListConverter = new Msg.NewsListConverter();
    private final Msg.RestaurantConverter restaurantListConverter = new Msg.RestaurantConverter();
    private final Msg.NearByConverter nearByListConverter = new Msg.NearByConverter();
    private final Msg.CandiateListConverter candiateListConverter = new Msg.CandiateListConverter();
    private final Msg.FMConverter fmListConverter = new Msg.FMConverter();
    private final Msg.ChildConverter childListConverter = new Msg.ChildConverter();
    private final Msg.TransalteConverent translateInfoConverter = new Msg.TransalteConverent();

    /**
     * Properties of entity Msg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinals are the cursor positions readEntity reads, and each is one less than its
         * bind index. CreateTime is the primary key mapped to "_id" even though it is ordinal 1,
         * not 0.
         */
        public final static Property Data = new Property(0, String.class, "data", false, "DATA");
        public final static Property CreateTime = new Property(1, long.class, "createTime", true, "_id");
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        public final static Property TextRead = new Property(3, String.class, "textRead", false, "TEXT_READ");
        public final static Property ImageUrl = new Property(4, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property NearByName = new Property(5, String.class, "nearByName", false, "NEAR_BY_NAME");
        public final static Property Url = new Property(6, String.class, "url", false, "URL");
        public final static Property Weather = new Property(7, String.class, "weather", false, "WEATHER");
        public final static Property SongList = new Property(8, String.class, "songList", false, "SONG_LIST");
        public final static Property Stock = new Property(9, String.class, "stock", false, "STOCK");
        public final static Property NewsList = new Property(10, String.class, "newsList", false, "NEWS_LIST");
        public final static Property RestaurantList = new Property(11, String.class, "restaurantList", false, "RESTAURANT_LIST");
        public final static Property NearByList = new Property(12, String.class, "nearByList", false, "NEAR_BY_LIST");
        public final static Property CandiateList = new Property(13, String.class, "candiateList", false, "CANDIATE_LIST");
        public final static Property FmList = new Property(14, String.class, "fmList", false, "FM_LIST");
        public final static Property ChildList = new Property(15, String.class, "childList", false, "CHILD_LIST");
        public final static Property TranslateInfo = new Property(16, String.class, "translateInfo", false, "TRANSLATE_INFO");
    }


    public MsgDao(DaoConfig config) {
        super(config);
    }
    
    public MsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes "CREATE TABLE IF NOT EXISTS", so calling it
        // on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here fixes the cursor offsets readEntity relies on, so adding a column
        // means updating Properties, both bindValues overloads and readEntity together. "_id" is
        // INTEGER PRIMARY KEY, which in SQLite makes it the rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"Msg\" (" + //
                "\"DATA\" TEXT," + // 0: data
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 1: createTime
                "\"TYPE\" INTEGER NOT NULL ," + // 2: type
                "\"TEXT_READ\" TEXT," + // 3: textRead
                "\"IMAGE_URL\" TEXT," + // 4: imageUrl
                "\"NEAR_BY_NAME\" TEXT," + // 5: nearByName
                "\"URL\" TEXT," + // 6: url
                "\"WEATHER\" TEXT," + // 7: weather
                "\"SONG_LIST\" TEXT," + // 8: songList
                "\"STOCK\" TEXT," + // 9: stock
                "\"NEWS_LIST\" TEXT," + // 10: newsList
                "\"RESTAURANT_LIST\" TEXT," + // 11: restaurantList
                "\"NEAR_BY_LIST\" TEXT," + // 12: nearByList
                "\"CANDIATE_LIST\" TEXT," + // 13: candiateList
                "\"FM_LIST\" TEXT," + // 14: fmList
                "\"CHILD_LIST\" TEXT," + // 15: childList
                "\"TRANSLATE_INFO\" TEXT);"); // 16: translateInfo
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Msg\"";
        db.execSQL(sql);
    }

    /**
     * Fills the 1-based parameters in column order, so column ordinal n binds at index n + 1. For
     * example, TRANSLATE_INFO is ordinal 16 and binds at index 17. A null field is skipped, and
     * the unbound parameter is stored as SQL NULL.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Msg entity) {
        // The statement is reused across entities. Without clearing it first, a field skipped
        // because it is null would keep the value bound for the previous entity.
        stmt.clearBindings();
 
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(1, data);
        }
        // createTime is always bound, so the caller's value becomes the row key. Two messages with
        // the same createTime collide on the primary key.
        stmt.bindLong(2, entity.getCreateTime());
        // type has no null case because its column is INTEGER NOT NULL and the getter returns a
        // primitive.
        stmt.bindLong(3, entity.getType());
 
        String textRead = entity.getTextRead();
        if (textRead != null) {
            stmt.bindString(4, textRead);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(5, imageUrl);
        }
 
        String nearByName = entity.getNearByName();
        if (nearByName != null) {
            stmt.bindString(6, nearByName);
        }
 
        // Each converter is called only for a non-null field, so converters never receive null
        // here.
        Url url = entity.getUrl();
        if (url != null) {
            stmt.bindString(7, urlConverter.convertToDatabaseValue(url));
        }
 
        Weather weather = entity.getWeather();
        if (weather != null) {
            stmt.bindString(8, weatherConverter.convertToDatabaseValue(weather));
        }
 
        List<Song> songList = entity.getSongList();
        if (songList != null) {
            stmt.bindString(9, songListConverter.convertToDatabaseValue(songList));
        }
 
        Stock stock = entity.getStock();
        if (stock != null) {
            stmt.bindString(10, stockConverter.convertToDatabaseValue(stock));
        }
 
        List<News> newsList = entity.getNewsList();
        if (newsList != null) {
            stmt.bindString(11, newsListConverter.convertToDatabaseValue(newsList));
        }
 
        List<Restaurant> restaurantList = entity.getRestaurantList();
        if (restaurantList != null) {
            stmt.bindString(12, restaurantListConverter.convertToDatabaseValue(restaurantList));
        }
 
        List<NearBy> nearByList = entity.getNearByList();
        if (nearByList != null) {
            stmt.bindString(13, nearByListConverter.convertToDatabaseValue(nearByList));
        }
 
        List<Candiate> candiateList = entity.getCandiateList();
        if (candiateList != null) {
            stmt.bindString(14, candiateListConverter.convertToDatabaseValue(candiateList));
        }
 
        List<Fm> fmList = entity.getFmList();
        if (fmList != null) {
            stmt.bindString(15, fmListConverter.convertToDatabaseValue(fmList));
        }
 
        List<Child> childList = entity.getChildList();
        if (childList != null) {
            stmt.bindString(16, childListConverter.convertToDatabaseValue(childList));
        }
 
        TranslateInfo translateInfo = entity.getTranslateInfo();
        if (translateInfo != null) {
            stmt.bindString(17, translateInfoConverter.convertToDatabaseValue(translateInfo));
        }
    }

    /**
     * Performs the same binding for Android's own SQLiteStatement. Both overloads must keep
     * identical indices and null handling, or rows written through one path would read back
     * differently.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Msg entity) {
        stmt.clearBindings();
 
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(1, data);
        }
        stmt.bindLong(2, entity.getCreateTime());
        stmt.bindLong(3, entity.getType());
 
        String textRead = entity.getTextRead();
        if (textRead != null) {
            stmt.bindString(4, textRead);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(5, imageUrl);
        }
 
        String nearByName = entity.getNearByName();
        if (nearByName != null) {
            stmt.bindString(6, nearByName);
        }
 
        Url url = entity.getUrl();
        if (url != null) {
            stmt.bindString(7, urlConverter.convertToDatabaseValue(url));
        }
 
        Weather weather = entity.getWeather();
        if (weather != null) {
            stmt.bindString(8, weatherConverter.convertToDatabaseValue(weather));
        }
 
        List<Song> songList = entity.getSongList();
        if (songList != null) {
            stmt.bindString(9, songListConverter.convertToDatabaseValue(songList));
        }
 
        Stock stock = entity.getStock();
        if (stock != null) {
            stmt.bindString(10, stockConverter.convertToDatabaseValue(stock));
        }
 
        List<News> newsList = entity.getNewsList();
        if (newsList != null) {
            stmt.bindString(11, newsListConverter.convertToDatabaseValue(newsList));
        }
 
        List<Restaurant> restaurantList = entity.getRestaurantList();
        if (restaurantList != null) {
            stmt.bindString(12, restaurantListConverter.convertToDatabaseValue(restaurantList));
        }
 
        List<NearBy> nearByList = entity.getNearByList();
        if (nearByList !=null){
            stmt.bindString(13,nearByListConverter.convertToDatabaseValue(nearByList));
        }
 
        List<Candiate> candiateList = entity.getCandiateList();
        if (candiateList !=null){
            stmt.bindString(14,candiateListConverter.convertToDatabaseValue(candiateList));
        }
 
        List<Fm> fmList = entity.getFmList();
        if (fmList !=null){
            stmt.bindString(15,fmListConverter.convertToDatabaseValue(fmList));
        }
 
        List<Child> childList = entity.getChildList();
        if (childList !=null){
            stmt.bindString(16,childListConverter.convertToDatabaseValue(childList));
        }
 
        TranslateInfo translateInfo = entity.getTranslateInfo();
        if (translateInfo !=null){
            stmt.bindString(17,translateInfoConverter.convertToDatabaseValue(translateInfo));
        }
    }

    /**
     * The key sits in the second column, so this reads offset + 1 rather than offset. The offset
     * is where Msg's columns start in the cursor row, for example 0 for a plain query on this
     * table.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 1);
    }    

    /** @inheritdoc */
    @Override
    public Msg readEntity(Cursor cursor, int offset) {
        // Creates an empty Msg and fills it through the in-place overload, so both read paths
        // share a single column mapping.
        Msg entity = new Msg();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Msg entity, int offset) {
        // Each nullable column is checked with isNull first, so SQL NULL comes back as Java null
        // rather than an empty value. createTime and type are read directly because their columns
        // are NOT NULL.
        entity.setData(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCreateTime(cursor.getLong(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setTextRead(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setImageUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setNearByName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // A converted column passes its stored string back through the same converter that wrote
        // it. A NULL column skips the converter and sets the field to null.
        entity.setUrl(cursor.isNull(offset + 6) ? null : urlConverter.convertToEntityProperty(cursor.getString(offset + 6)));
        entity.setWeather(cursor.isNull(offset + 7) ? null : weatherConverter.convertToEntityProperty(cursor.getString(offset + 7)));
        entity.setSongList(cursor.isNull(offset + 8) ? null : songListConverter.convertToEntityProperty(cursor.getString(offset + 8)));
        entity.setStock(cursor.isNull(offset + 9) ? null : stockConverter.convertToEntityProperty(cursor.getString(offset + 9)));
        entity.setNewsList(cursor.isNull(offset + 10) ? null : newsListConverter.convertToEntityProperty(cursor.getString(offset + 10)));
        entity.setRestaurantList(cursor.isNull(offset + 11) ? null : restaurantListConverter.convertToEntityProperty(cursor.getString(offset + 11)));
        entity.setNearByList(cursor.isNull(offset + 12) ? null : nearByListConverter.convertToEntityProperty(cursor.getString(offset + 12)));
        entity.setCandiateList(cursor.isNull(offset + 13) ? null : candiateListConverter.convertToEntityProperty(cursor.getString(offset + 13)));
        entity.setFmList(cursor.isNull(offset + 14) ? null : fmListConverter.convertToEntityProperty(cursor.getString(offset + 14)));
        entity.setChildList(cursor.isNull(offset + 15) ? null : childListConverter.convertToEntityProperty(cursor.getString(offset + 15)));
        entity.setTranslateInfo(cursor.isNull(offset + 16) ? null : translateInfoConverter.convertToEntityProperty(cursor.getString(offset + 16)));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Msg entity, long rowId) {
        // Copies the rowid SQLite returned into createTime. Because "_id" is the rowid and
        // createTime was bound explicitly, this is the value that was inserted.
        entity.setCreateTime(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Msg entity) {
        // Returns the createTime already on the entity. A null entity yields a null key instead of
        // an exception.
        if(entity != null) {
            return entity.getCreateTime();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Msg entity) {
        // Throws on every call instead of answering, so any greenDAO path that asks whether a Msg
        // has a key ends with UnsupportedOperationException.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
