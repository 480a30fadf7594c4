/*
 * Msg holds one chat item: a type code, the text in textRead, and at most one payload chosen by
 * that type when a constructor runs. The constructors read the payload from a JSON reply, a plain
 * list or a ready object, and build a spoken summary for list replies. The getters and setters
 * expose each field directly. The nested converters implement greenDAO's PropertyConverter so that
 * each complex payload is stored as a single string column. Each converter's
 * convertToDatabaseValue writes a format that its own convertToEntityProperty reads back, so the
 * two halves must change together.
 */
package com.pelledor.lunci.model;

import com.google.gson.Gson;
import com.pelledor.lunci.util.LogUtil;
import com.pelledor.lunci.util.StrUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * message for item
 */
public class Msg {
    /**
     * Set by each constructor, which also fills the payload field for that code; the other payload
     * fields stay null unless a setter fills them.
     */
    private int type;
    private String textRead; //朗读文本
    private String imageUrl; //图片链接
    /**
     * The raw JSON text of the payload, set only by the JSONObject constructor.
     */
    private String data;
    private Url url;
    private Weather weather;
    private List<Song> songList;
    private Stock stock;
    private List<News> newsList;
    private List<Restaurant> restaurantList;
    private List<NearBy> nearByList;
    /**
     * The theme passed to the nearby-list constructor, which also puts it in that item's spoken
     * heading.
     */
    private String nearByName;
    private List<Candiate> candiateList;
    private List<Fm> fmList;
    private List<Child> childList;
    private TranslateInfo translateInfo;


    /**
     * Stamped with the current wall-clock time when the Msg is created; either setCreateTime
     * overload replaces it.
     */
    private long createTime = System.currentTimeMillis();

    /**
     * A no-arg Msg is a time tag with no text and no payload.
     */
    public Msg() {
        this.type = Type.TIME_TAG;
    }

    public Msg(int type, String message) {
        // A message that StrUtil recognises as a picture URL becomes IMAGE_REPLY whatever type was
        // passed. The URL goes into imageUrl and a fixed Chinese caption into textRead. The early
        // return stops the caller's type and text from overwriting them.
        if (StrUtil.isPictureUrl(message)) {
            this.type = Type.IMAGE_REPLY;
            this.imageUrl = message;
            this.textRead = "为您找到图片";
            return;
        }
        this.type = type;
        this.textRead = message;
    }

    /**
     * jsonObject must not be null, because its text is saved in data before the switch. Each type
     * listed in the switch parses its own payload, and any other type keeps only textRead and
     * data. optJSONArray returns null when the key is missing or is not an array, and
     * optJSONObject returns null for entries that are not objects.
     */
    public Msg(int type, String message, JSONObject jsonObject) {
        this.type = type;
        this.textRead = message;
        this.data = jsonObject.toString();
        switch (type) {
            case Type.URL:
                this.url = new Url(jsonObject);
                break;
            case Type.WEATHER:
                this.weather = new Weather(jsonObject);
                break;
            case Type.MUSIC:
                // The list is presized to the array length, but entries that are not objects are
                // skipped, so it can end up shorter than the array; with no "song_list" array
                // songList stays null.
                JSONArray _musicList = jsonObject.optJSONArray("song_list");
                if (_musicList != null) {
                    this.songList = new ArrayList<>(_musicList.length());
                    JSONObject temp;
                    for (int i = 0; i < _musicList.length(); i++) {
                        temp = _musicList.optJSONObject(i);
                        if (temp != null) songList.add(new Song(temp));
                    }
                }
                break;
            case Type.FINANCE:
                this.stock = new Stock(jsonObject);
                break;
            case Type.NEWS:
                // With no "news_list" array, newsList stays null, as songList does.
                JSONArray _newsList = jsonObject.optJSONArray("news_list");
                if (_newsList != null) {
                    this.newsList = new ArrayList<>(_newsList.length());
                    for (int i = 0; i < _newsList.length(); i++) {
                        JSONObject temp = _newsList.optJSONObject(i);
                        if (temp != null) newsList.add(new News(temp));
                    }
                }
                break;
            case Type.CANDIDATES:
                // With no "candidates" array, candiateList stays null.
                JSONArray _candiateList = jsonObject.optJSONArray("candidates");
                if (_candiateList != null) {
                    this.candiateList = new ArrayList<>(_candiateList.length());
                    JSONObject temp;
                    for (int i = 0; i < _candiateList.length(); i++) {
                        temp = _candiateList.optJSONObject(i);
                        if (temp != null) candiateList.add(new Candiate(temp));
                    }
                }
                break;
            case Type.FM:
                // FM accepts either a "tracks" array or a single track spread over the top-level
                // keys of jsonObject.
                JSONArray _fmList = jsonObject.optJSONArray("tracks");
                if (_fmList != null) {
                    this.fmList = new ArrayList<>(_fmList.length());
                    JSONObject temp;
                    for (int i = 0; i < _fmList.length(); i++) {
                        temp = _fmList.optJSONObject(i);
                        if (temp != null) fmList.add(new Fm(temp));
                    }
                } else {
                    // With no "tracks" array the object itself is read as one track, and each
                    // missing key gets the default given here, so FM never leaves fmList null.
                    // Example: {"duration":30} gives a one-item list with duration 30, play count
                    // 1 and created_at 1.
                    this.fmList = new ArrayList<>();
                    fmList.add(new Fm(jsonObject.optInt("duration"), jsonObject.optString("album_title", "unknown"), jsonObject.optString("cover_url_large", "unkown"), jsonObject.optString("play_url_64", ""), jsonObject.optString("track_title", "unknown"), jsonObject.optInt("play_count", 1), jsonObject.optLong("created_at", 1L)));
                }
                break;
            case Type.CHILD:
                // CHILD reads the same "song_list" key as MUSIC but builds Child items into
                // childList, and leaves it null when the array is missing.
                JSONArray _childList = jsonObject.optJSONArray("song_list");
                if (_childList != null) {
                    this.childList = new ArrayList<>(_childList.length());
                    JSONObject temp;
                    for (int i = 0; i < _childList.length(); i++) {
                        temp = _childList.optJSONObject(i);
                        if (temp != null) childList.add(new Child(temp));
                    }
                }
                break;
        }
    }


    /**
     * Only TRANSLATE uses obj, which must then be a TranslateInfo or the cast throws
     * ClassCastException. For any other type obj is ignored and only type and textRead are set.
     */
    public Msg(int type, String message, Object obj) {
        this.type = type;
        this.textRead = message;
        switch (type) {
            case Type.TRANSLATE:
                this.translateInfo = (TranslateInfo) obj;
                break;
        }
    }

    //餐馆列表
    public Msg(List<Restaurant> restaurantList) {
        // The list is stored as given and must not be null, since its size is read. Example: two
        // restaurants named A and B give the fixed heading followed by "第1个A 第2个B ", numbered from
        // 1 with a space after each name.
        this.type = Type.RESTAURANT;
        this.restaurantList = restaurantList;
        StringBuilder builder = new StringBuilder("为您找到以下餐馆：");
        for (int i = 0; i < restaurantList.size(); i++) {
            builder.append("第" + (i + 1) + "个" + restaurantList.get(i).getName()).append(" ");
        }
        this.textRead = builder.toString();
    }

    //附近的推荐
    public Msg(List<NearBy> nearByList, String theme) {
        // Built like the restaurant message, but the heading ends with theme and has no separator
        // before the first entry; theme is also kept in nearByName.
        this.type = Type.NEARBY;
        this.nearByList = nearByList;
        StringBuilder builder = new StringBuilder("为您找到以下" + theme);
        for (int i = 0; i < nearByList.size(); i++) {
            builder.append("第" + (i + 1) + "个" + nearByList.get(i).getName()).append(" ");
        }
        this.nearByName = theme;
        this.textRead = builder.toString();
    }


    public TranslateInfo getTranslateInfo() {
        return translateInfo;
    }

    public void setTranslateInfo(TranslateInfo translateInfo) {
        this.translateInfo = translateInfo;
    }

    public List<Fm> getFmList() {
        return fmList;
    }

    public void setFmList(List<Fm> fmList) {
        this.fmList = fmList;
    }

    public List<Candiate> getCandiateList() {
        return candiateList;
    }

    public void setCandiateList(List<Candiate> candiateList) {
        this.candiateList = candiateList;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * This boxed overload unboxes its argument, so a null Long throws NullPointerException.
     */
    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTextRead() {
        return textRead;
    }

    public void setTextRead(String textRead) {
        this.textRead = textRead;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Url getUrl() {
        return url;
    }

    public void setUrl(Url url) {
        this.url = url;
    }

    public Weather getWeather() {
        return weather;
    }

    public void setWeather(Weather weather) {
        this.weather = weather;
    }

    /**
     * getMusicList/setMusicList and getSongList/setSongList read and write the same songList
     * field.
     */
    public List<Song> getMusicList() {
        return songList;
    }

    public void setMusicList(List<Song> musicList) {
        this.songList = musicList;
    }

    public Stock getStock() {
        return stock;
    }

    public void setStock(Stock stock) {
        this.stock = stock;
    }

    public List<News> getNewsList() {
        return newsList;
    }

    public void setNewsList(List<News> newsList) {
        this.newsList = newsList;
    }

    public List<Restaurant> getRestaurantList() {
        return restaurantList;
    }

    public void setRestaurantList(List<Restaurant> restaurantList) {
        this.restaurantList = restaurantList;
    }

    public List<NearBy> getNearByList() {
        return nearByList;
    }

    public void setNearByList(List<NearBy> nearByList) {
        this.nearByList = nearByList;
    }

    public String getNearByName() {
        return nearByName;
    }

    public void setNearByName(String nearByName) {
        this.nearByName = nearByName;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public List<Song> getSongList() {
        return songList;
    }

    public void setSongList(List<Song> songList) {
        this.songList = songList;
    }

    public List<Child> getChildList() {
        return childList;
    }

    public void setChildList(List<Child> childList) {
        this.childList = childList;
    }

    /**
     * The codes stored in Msg.type. They are compile-time constants, so the constructors can use
     * them as case labels. TIME_TAG is the no-arg default, and IMAGE_REPLY is forced for picture
     * URLs.
     */
    public static class Type {
        public static final int BORDER = -3;
        public static final int TIME_TAG = -2;
        public static final int TEXT_SEND = -1;
        public static final int TEXT_REPLY = 1;
        public static final int IMAGE_REPLY = 2;
        public static final int WEATHER = 11;
        public static final int MUSIC = 12;
        public static final int NEWS = 13;
        public static final int FINANCE = 14;
        public static final int RESTAURANT = 15;
        public static final int URL = 16;
        public static final int CANDIDATES = 18;
        public static final int FM = 19;
        public static final int CALL_CANCEL = 20;
        public static final int SpeechText = 21;
        public static final int NEARBY = 22;
        public static final int CHILD = 23;
        public static final int TRANSLATE = 24;
    }


    /**
     * help dao read Series data from database
     * 用于从数据库读取复杂类型
     */

    public static class UrlConverter implements PropertyConverter<Url, String> {
        /**
         * A null or empty column reads back as null. Text that fails to parse as JSON is logged
         * and replaced by a Url built from an empty object, so one bad row does not stop loading.
         */
        @Override
        public Url convertToEntityProperty(String databaseValue) {
            Url url = null;
            if (databaseValue != null && !databaseValue.equals("")) {
                try {
                    url = new Url(new JSONObject(databaseValue));
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e("Error happens when loading url data from database, error=%s", e);
                    url = new Url(new JSONObject());
                }
            }
            return url;
        }

        @Override
        public String convertToDatabaseValue(Url entityProperty) {
            // A null Url is stored as null, which the method above reads back as null; otherwise
            // the stored text is whatever getJson returns, and it must parse as a JSON object to
            // come back intact.
            if (entityProperty == null) return null;
            return entityProperty.getJson();
        }
    }

    public static class WeatherConverter implements PropertyConverter<Weather, String> {
        /**
         * Same scheme as UrlConverter: an empty column gives null, and a parse failure gives a
         * Weather built from an empty JSON object.
         */
        @Override
        public Weather convertToEntityProperty(String databaseValue) {
            Weather weather = null;
            if (databaseValue != null && !databaseValue.equals("")) {
                try {
                    weather = new Weather(new JSONObject(databaseValue));
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e("Error happens when loading weather data from database, error=%s", e);
                    weather = new Weather(new JSONObject());
                }
            }
            return weather;
        }

        @Override
        public String convertToDatabaseValue(Weather entityProperty) {
            if (entityProperty == null) return null;
            return entityProperty.getJson();
        }
    }

    public static class RestaurantConverter implements PropertyConverter<List<Restaurant>, String> {
        /**
         * Reads the format written below: records are separated by ▍ and fields within a record by
         * ▃.
         */
        @Override
        public List<Restaurant> convertToEntityProperty(String databaseValue) {
            List<Restaurant> restaurantList = null;
            if (databaseValue != null && !databaseValue.equals("")) {
                // String.split drops trailing empty strings, so the ▍ written after the last
                // record does not produce an extra empty record.
                String[] _strList = databaseValue.split("▍");
                restaurantList = new ArrayList<>(_strList.length);
                for (String _str : _strList) {
                    String[] _temp = _str.split("▃");
                    // A well-formed record splits into nine parts, the eight fields plus the "。"
                    // end marker. The marker keeps an empty tel from being dropped as a trailing
                    // empty string. Index 8 is not read. Any other count becomes a placeholder
                    // with a fixed Chinese name and zero coordinates instead of failing the whole
                    // list.
                    if (_temp.length == 9)
                        restaurantList.add(new Restaurant(_temp[0], _temp[1], _temp[2], Double.valueOf(_temp[3]), Double.valueOf(_temp[4]), _temp[5], _temp[6], _temp[7]));
                    else
                        restaurantList.add(new Restaurant("加载失败", null, null, 0, 0, null, null, null));
                }
            }
            return restaurantList;
        }

        @Override
        public String convertToDatabaseValue(List<Restaurant> entityProperty) {
            // An empty list is stored as null, so it reads back as null rather than as an empty
            // list.
            if (entityProperty == null || entityProperty.isEmpty()) return null;
            StringBuilder builder = new StringBuilder();
            for (Restaurant _restaurant : entityProperty) {
                // The order here must match the indices read above: name, photo, address,
                // latitude, longitude, distance, direction, tel, then the end marker. Latitude and
                // longitude are written as decimal text and parsed back with Double.valueOf.
                builder.append(_restaurant.getName()).append("▃").append(_restaurant.getPhoto()).append("▃").append(_restaurant.getAddress()).append("▃").append(_restaurant.getLatitude()).append("▃").append(_restaurant.getLongitude()).append("▃").append(_restaurant.getDistance()).append("▃").append(_restaurant.getDirection()).append("▃").append(_restaurant.getTel()).append("▃").append("。").append("▍");
            }
            return builder.toString();
        }
    }

    static class NearByConverter implements PropertyConverter<List<NearBy>, String> {
        /**
         * Uses the same nine-part record format as RestaurantConverter, with the same placeholder
         * for records of any other length; unlike the other converters this class is
         * package-private.
         */
        @Override
        public List<NearBy> convertToEntityProperty(String databaseValue) {
            List<NearBy> nearByList = null;
            if (databaseValue != null && !databaseValue.equals("")) {
                String[] _strList = databaseValue.split("▍");
                nearByList = new ArrayList<>(_strList.length);
                for (String _str : _strList) {
                    String[] _temp = _str.split("▃");
                    if (_temp.length == 9)
                        nearByList.add(new NearBy(_temp[0], _temp[1], _temp[2], Double.valueOf(_temp[3]), Double.valueOf(_temp[4]), _temp[5], _temp[6], _temp[7]));
                    else
                        nearByList.add(new NearBy("加载失败", null, null, 0, 0, null, null, null));
                }
            }
            return nearByList;
        }

        @Override
        public String convertToDatabaseValue(List<NearBy> entityProperty) {
            if (entityProperty == null || entityProperty.isEmpty()) return null;
            StringBuilder builder = new StringBuilder();
            for (NearBy _nearBy : entityProperty) {
                builder.append(_nearBy.getName()).append("▃").append(_nearBy.getPhoto()).append("▃").append(_nearBy.getAddress()).append("▃").append(_nearBy.getLatitude()).append("▃").append(_nearBy.getLongitude()).append("▃").append(_nearBy.getDistance()).append("▃").append(_nearBy.getDirection()).append("▃").append(_nearBy.getTel()).append("▃").append("。").append("▍");
            }
            return builder.toString();
        }
    }

    public static class CandiateListConverter implements PropertyConverter<List<Candiate>, String> {

        /**
         * Each stored piece is one candidate's JSON. A piece that fails to parse is logged and
         * replaced by a Candiate from an empty object, so the list keeps one entry per record.
         * Example: "{…}▍{…}▍" reads back as two items.
         */
        @Override
        public List<Candiate> convertToEntityProperty(String databaseValue) {
            List<Candiate> candiateList = null;
            if (databaseValue != null && !databaseValue.equals("")) {
                String[] _strList = databaseValue.split("▍");
                candiateList = new ArrayList<>(_strList.length);
                for (String _str : _strList) {
                    try {
                        candiateList.add(new Candiate(new JSONObject(_str)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.e("Error happens when loading news data from database, error=%s", e);
                        candiateList.add(new Candiate(new JSONObject()));
                    }
                }
            }
            return candiateList;
        }

        @Override
        public String convertToDatabaseValue(List<Candiate> entityProperty) {
            // Each candidate's getJson text is written followed by ▍; an empty or null list is
            // stored as null.
            if (entityProperty == null || entityProperty.isEmpty()) return null;
            StringBuilder builder = new StringBuilder();
            for (Candiate _candiate : entityProperty) {
                builder.append(_candiate.getJson()).append("▍");
            }
            return builder.toString();
        }
    }

    public static class NewsListConverter implements PropertyConverter<List<News>, String> {

        /**
         * Same split-and-parse scheme as CandiateListConverter: a bad record becomes a News built
         * from an empty JSON object.
         */
        @Override
        public List<News> convertToEntityProperty(String databaseValue) {
            List<News> newsList = null;
            if (databaseValue != null && !databaseValue.equals("")) {
                String[] _strList = databaseValue.split("▍");
                newsList = new ArrayList<>(_strList.length);
                for (String _str : _strList) {
                    try {
                        newsList.add(new News(new JSONObject(_str)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.e("Error happens when loading news data from database, error=%s", e);
                        newsList.add(new News(new JSONObject()));
                    }
                }
            }
            return newsList;
        }

        @Override
        public String convertToDatabaseValue(List<News> entityProperty) {
            // An empty list is stored as null, like a null list, and both read back as null.
            if (entityProperty == null || entityProperty.isEmpty()) return null;
            StringBuilder builder = new StringBuilder();
            for (News _news : entityProperty) {
                builder.append(_news.getJson()).append("▍");
            }
            return builder.toString();
        }
    }

    public static class FMConverter implements PropertyConverter<List<Fm>, String> {

        /**
         * Same split-and-parse scheme, with an Fm from an empty object standing in for a record
         * that fails to parse.
         */
        @Override
        public List<Fm> convertToEntityProperty(String databaseValue) {
            List<Fm> fmList = null;
            if (databaseValue != null && !databaseValue.equals("")) {
                String[] _strList = databaseValue.split("▍");
                fmList = new ArrayList<>(_strList.length);
                for (String _str : _strList) {
                    try {
                        fmList.add(new Fm(new JSONObject(_str)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.e("Error happens when loading news data from database, error=%s", e);
                        fmList.add(new Fm(new JSONObject()));
                    }
                }
            }
            return fmList;
        }

        @Override
        public String convertToDatabaseValue(List<Fm> entityProperty) {
            // Tracks are joined with ▍ after each getJson text, and an empty list is stored as
            // null.
            if (entityProperty == null || entityProperty.isEmpty()) return null;
            StringBuilder builder = new StringBuilder();
            for (Fm _fm : entityProperty) {
                builder.append(_fm.getJson()).append("▍");
            }
            return builder.toString();
        }
    }

    public static class SongConverter implements PropertyConverter<List<Song>, String> {

        /**
         * Same split-and-parse scheme as the other JSON list converters, building Song items.
         */
        @Override
        public List<Song> convertToEntityProperty(String databaseValue) {
            List<Song> songList = null;
            if (databaseValue != null && !databaseValue.equals("")) {
                String[] _strList = databaseValue.split("▍");
                songList = new ArrayList<>(_strList.length);
                for (String _str : _strList) {
                    try {
                        songList.add(new Song(new JSONObject(_str)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.e("Error happens when loading news data from database, error=%s", e);
                        songList.add(new Song(new JSONObject()));
                    }
                }
            }
            return songList;
        }

        @Override
        public String convertToDatabaseValue(List<Song> entityProperty) {
            // Unlike most of the list converters, an empty list is not mapped to null here; it
            // becomes "", which convertToEntityProperty then reads back as null.
            if (entityProperty == null) return null;
            StringBuilder builder = new StringBuilder();
            for (Song song : entityProperty) {
                builder.append(song.getJson()).append("▍");
            }
            return builder.toString();
        }
    }

    public static class ChildConverter implements PropertyConverter<List<Child>, String> {

        /**
         * Same split-and-parse scheme, building Child items, with an empty-object Child for a
         * record that fails to parse.
         */
        @Override
        public List<Child> convertToEntityProperty(String databaseValue) {
            List<Child> childList = null;
            if (databaseValue != null && !databaseValue.equals("")) {
                String[] _strList = databaseValue.split("▍");
                childList = new ArrayList<>(_strList.length);
                for (String _str : _strList) {
                    try {
                        childList.add(new Child(new JSONObject(_str)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.e("Error happens when loading news data from database, error=%s", e);
                        childList.add(new Child(new JSONObject()));
                    }
                }
            }
            return childList;
        }

        @Override
        public String convertToDatabaseValue(List<Child> entityProperty) {
            // As in SongConverter, an empty list becomes "" and reads back as null, while a null
            // list is stored as null.
            if (entityProperty == null) return null;
            StringBuilder builder = new StringBuilder();
            for (Child child : entityProperty) {
                builder.append(child.getJson()).append("▍");
            }
            return builder.toString();
        }
    }

    public static class StockConverter implements PropertyConverter<Stock, String> {
        /**
         * Same scheme as UrlConverter: an empty column gives null, and a parse failure gives a
         * Stock from an empty JSON object.
         */
        @Override
        public Stock convertToEntityProperty(String databaseValue) {
            Stock stock = null;
            if (databaseValue != null && !databaseValue.equals("")) {
                try {
                    stock = new Stock(new JSONObject(databaseValue));
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e("Error happens when loading stock data from database, error=%s", e);
                    stock = new Stock(new JSONObject());
                }
            }
            return stock;
        }

        @Override
        public String convertToDatabaseValue(Stock entityProperty) {
            if (entityProperty == null) return null;
            return entityProperty.getJson();
        }
    }


    /**
     * TranslateInfo is stored as Gson's JSON form of the whole object rather than through a
     * getJson method; each converter instance holds its own Gson.
     */
    public static class TransalteConverent implements PropertyConverter<TranslateInfo, String> {

        Gson gson = new Gson();

        @Override
        public TranslateInfo convertToEntityProperty(String databaseValue) {
            TranslateInfo translateInfo = null;
            if (databaseValue != null && !databaseValue.equals("")) {
                try {
                    translateInfo = gson.fromJson(databaseValue, TranslateInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("Error happens when loading Transalte data from database, error=%s", e);
                    translateInfo = new TranslateInfo();
                }
            }
            return translateInfo;
        }

        @Override
        public String convertToDatabaseValue(TranslateInfo entityProperty) {
            if (entityProperty == null) return null;

            // The stored text is Gson's serialisation of the fields, so gson.fromJson above reads
            // it back into a TranslateInfo.
            return gson.toJson(entityProperty);
        }
    }

}
