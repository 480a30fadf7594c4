/*
 * Sets up, under Robolectric, the parts of a handset the app queries. It registers a contacts
 * provider and a media store at their real authorities and an SMS service binder. It writes
 * picture and song files to shared storage. It installs activities of other packages with labels,
 * launcher entries and intent filters. setUp is called from Host's constructor, so each Host
 * builds all of this anew. The two providers answer queries from the static rows or the lists
 * filled in setUp, and their shared base does nothing on writes.
 */
package com.pelledor.lunci;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.provider.AlarmClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;

import com.android.internal.telephony.ISms;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowServiceManager;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * The handset's own part that Robolectric lacks: a few contacts in a provider at ContactsContract's
 * authority, SMS, a few pictures and songs in its media store (files in its shared storage), and
 * its apps with their labels and launcher entries: the dialer, contacts, clock and calendar apps
 * that take their intents, and a calculator.
 */
public class Handset {
    /**
     * The order here is the column order of each DATA row. Contacts maps a projection or selection
     * column to a row index through this list.
     */
    private static final String[] COLUMNS = {ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME,
            ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1, ContactsContract.Data.DATA2, ContactsContract.Data.DATA4};
    /**
     * One row per contact detail: contact id, name, MIME type, DATA1 (number, email address or
     * company), DATA2 (phone or email type) and DATA4 (job title). A contact with several details
     * repeats its id and name, and two contacts can share a name under different ids.
     */
    private static final Object[][] DATA = {
            {1, "张三", Phone.CONTENT_ITEM_TYPE, "13812345678", Phone.TYPE_MOBILE, null},
            {1, "张三", Email.CONTENT_ITEM_TYPE, "zhangsan@example.com", Email.TYPE_HOME, null},
            {2, "李明", Phone.CONTENT_ITEM_TYPE, "13911112222", Phone.TYPE_MOBILE, null},
            {2, "李明", Phone.CONTENT_ITEM_TYPE, "010-62345678", Phone.TYPE_WORK, null},
            {2, "李明", Organization.CONTENT_ITEM_TYPE, "星辰科技", null, "工程师"},
            {3, "王伟", Phone.CONTENT_ITEM_TYPE, "13700001111", Phone.TYPE_MOBILE, null},
            {4, "王伟", Phone.CONTENT_ITEM_TYPE, "15800002222", Phone.TYPE_MOBILE, null},
            {5, "妈妈", Phone.CONTENT_ITEM_TYPE, "13600003333", Phone.TYPE_MOBILE, null},
    };
    /**
     * The pictures: file name and colour.
     */
    private static final Object[][] PICTURES = {{"screen.png", 0x9E9E9E}, {"beach.png", 0x1E88E5}, {"cat.png", 0xF5A623}};
    /**
     * The songs: title, artist, seconds.
     */
    private static final Object[][] SONGS = {{"夜曲", "周杰伦", 226}, {"月亮代表我的心", "邓丽君", 209}};

    static void setUp() throws Exception {
        // Registered at ContactsContract's authority, so the app's resolver queries for contacts
        // reach this provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Declares telephony messaging, so a check for that system feature finds it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        // The SMS service, which SmsManager asks for the subscription to send on.
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            @Override
            public IBinder asBinder() {
                // Gives the registered service a non-null binder.
                return new Binder();
            }
        });
        // The instance is kept so its lists can be filled directly below.
        Media media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Creates the public pictures directory if it does not exist yet.
        pictures.mkdirs();
        for (Object[] picture : PICTURES) {
            File file = new File(pictures, (String) picture[0]);
            // Each picture is a 64 by 64 PNG filled with its single colour.
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics graphics = image.getGraphics();
            graphics.setColor(new Color((Integer) picture[1]));
            graphics.fillRect(0, 0, 64, 64);
            ImageIO.write(image, "png", file);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            values.put(MediaStore.Images.Media.DATA, file.getPath());
            // Only name and path are recorded. Media returns null for any other column asked for.
            media.images.add(values);
        }
        for (Object[] song : SONGS) {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), song[0] + ".wav");
            // Files are written before their rows, because SIZE below is read from the written
            // file.
            writeSilence(file, (Integer) song[2]);
            ContentValues values = new ContentValues();
            // Ids start at 1 in song order: the list's size is read before the add, so the first
            // song gets 1 and the second 2.
            values.put(MediaStore.Audio.AudioColumns._ID, media.audio.size() + 1);
            values.put(MediaStore.Audio.AudioColumns.TITLE, (String) song[0]);
            values.put(MediaStore.Audio.AudioColumns.DISPLAY_NAME, file.getName());
            // Seconds become milliseconds, so 226 gives 226000.
            values.put(MediaStore.Audio.AudioColumns.DURATION, (Integer) song[2] * 1000);
            values.put(MediaStore.Audio.AudioColumns.ARTIST, (String) song[1]);
            values.put(MediaStore.Audio.AudioColumns.DATA, file.getPath());
            // 44 header bytes plus 32000 per second: 226 s gives 7232044.
            values.put(MediaStore.Audio.AudioColumns.SIZE, file.length());
            media.audio.add(values);
        }
        // Each app gets filters for the intents the app may send it. The calculator gets only its
        // launcher entry.
        install("com.android.dialer", "电话", filter(Intent.ACTION_CALL, "tel", null, null),
                filter(Intent.ACTION_VIEW, "content", "call_log", null));
        install("com.android.contacts", "联系人", filter(Intent.ACTION_INSERT, null, null, ContactsContract.Contacts.CONTENT_TYPE),
                filter(Intent.ACTION_EDIT, "content", ContactsContract.AUTHORITY, null),
                filter(Intent.ACTION_VIEW, "content", ContactsContract.AUTHORITY, null));
        install("com.android.deskclock", "时钟", filter(AlarmClock.ACTION_SET_ALARM, null, null, null),
                filter(AlarmClock.ACTION_SET_TIMER, null, null, null),
                filter(AlarmClock.ACTION_SHOW_ALARMS, null, null, null),
                filter(AlarmClock.ACTION_DISMISS_ALARM, null, null, null));
        install("com.android.calendar", "日历", filter(Intent.ACTION_INSERT, "content", "com.android.calendar", null),
                filter(Intent.ACTION_VIEW, "content", "com.android.calendar", null));
        install("com.android.calculator2", "计算器");
    }

    private static IntentFilter filter(String action, String scheme, String authority, String type) throws Exception {
        IntentFilter filter = new IntentFilter(action);
        // DEFAULT is added because implicit intents sent through startActivity are only matched to
        // filters with that category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        if (authority != null) {
            // A null port accepts any port.
            filter.addDataAuthority(authority, null);
        }
        if (type != null) {
            filter.addDataType(type);
        }
        return filter;
    }

    private static void install(String packageName, String label, IntentFilter... filters) throws Exception {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // One activity named package plus ".Main". The clock test expects exactly this component.
        ComponentName activity = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(activity);
        // The label is set as the non-localized label, which is what the package manager reports
        // as the app's name.
        packageManager.getInternalMutablePackageInfo(packageName).applicationInfo.nonLocalizedLabel = label;
        // Filters are cleared first, so running setUp again in a later test does not add the same
        // filters twice.
        packageManager.clearIntentFilterForActivity(activity);
        // The launcher entry is MAIN with LAUNCHER and DEFAULT, so queries for launchable apps
        // find it.
        IntentFilter launcher = filter(Intent.ACTION_MAIN, null, null, null);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(activity, launcher);
        for (IntentFilter filter : filters) {
            packageManager.addIntentFilterForActivity(activity, filter);
        }
    }

    /**
     * A WAV of silence, 16 kHz 16-bit mono (32000 bytes a second), its samples left unwritten: the
     * app takes as music only files over 1 MiB and 30 s long.
     */
    private static void writeSilence(File file, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        // 32000 bytes a second: 209 s gives 6688000 data bytes.
        int size = 32000 * seconds;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The 44-byte header fields, in order: RIFF size (36 plus data), a 16-byte fmt chunk, PCM
        // format 1, one channel, 16000 Hz, 32000 bytes a second, block align 2, 16 bits, then the
        // data size. Host divides the data size at offset 40 by the byte rate at 28 to get the
        // length, so 6688000 gives 209000 ms.
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + size)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(size);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.write(header.array());
            // setLength extends the file to full length without writing samples, so file.length()
            // agrees with the header.
            out.setLength(44 + size);
        }
    }

    /**
     * The contacts provider over the rows above; "data/phones" is the phone rows. Like the phone's,
     * it answers only an app that may read contacts. The app selects by one column at most
     * ("column = ?"), and the rows are already in contact order.
     */
    public static class Contacts extends QueryProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Throws SecurityException, as the phone's provider does, when the caller lacks
            // READ_CONTACTS.
            if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("Permission Denial: reading contacts requires " + Manifest.permission.READ_CONTACTS);
            }
            List<String> columns = Arrays.asList(COLUMNS);
            // Turns a selection "column = ?" into that column's index. An unknown column gives -1,
            // which drops every row. With no selection, all rows are kept.
            int selected = selection == null ? -1 : columns.indexOf(selection.replace("= ?", "").trim());
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : DATA) {
                // A phones path keeps only phone rows. For example, contact_id = ? with "2" gives
                // the two phone rows of contact 2. Values are compared as strings, so the number 2
                // matches "2".
                if ((uri.getPath().startsWith("/data/phones") && !Phone.CONTENT_ITEM_TYPE.equals(row[2]))
                        || (selection != null && (selected < 0 || !String.valueOf(row[selected]).equals(selectionArgs[0])))) {
                    continue;
                }
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // A projection column not in COLUMNS is returned as null.
                    values[i] = columns.contains(projection[i]) ? row[columns.indexOf(projection[i])] : null;
                }
                cursor.addRow(values);
            }
            return cursor;
        }
    }

    /**
     * The media store over the pictures and songs above: images for an "images" address, else audio.
     */
    public static class Media extends QueryProvider {
        /**
         * Filled only by setUp. Queries read these lists as they stand.
         */
        final List<ContentValues> images = new ArrayList<>();
        final List<ContentValues> audio = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Any URI without an "images" segment lists audio. Selection and sort order are
            // ignored, so every song is returned.
            for (ContentValues values : uri.getPathSegments().contains("images") ? images : audio) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = values.get(projection[i]);
                }
                cursor.addRow(row);
            }
            return cursor;
        }
    }

    /**
     * A provider of another app that only answers queries.
     */
    abstract static class QueryProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Reports the provider ready. Nothing is loaded here.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing: insert gives no URI, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
