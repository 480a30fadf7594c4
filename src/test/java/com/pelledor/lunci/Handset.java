package com.pelledor.lunci;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.AlarmClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.android.internal.telephony.ISms;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowServiceManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The handset's own part that Robolectric lacks: a few contacts in a provider at ContactsContract's
 * authority, SMS, and the apps that take the dialer, contacts, clock and calendar intents.
 */
public class Handset {
    /**
     * contact id, name, mimetype, data1 (number, address or company), data2 (phone type), data4 (job title)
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

    static void setUp() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default());
        install("com.android.dialer", filter(Intent.ACTION_CALL, "tel", null, null),
                filter(Intent.ACTION_VIEW, "content", "call_log", null));
        install("com.android.contacts", filter(Intent.ACTION_INSERT, null, null, ContactsContract.Contacts.CONTENT_TYPE),
                filter(Intent.ACTION_EDIT, "content", ContactsContract.AUTHORITY, null),
                filter(Intent.ACTION_VIEW, "content", ContactsContract.AUTHORITY, null));
        install("com.android.deskclock", filter(AlarmClock.ACTION_SET_ALARM, null, null, null),
                filter(AlarmClock.ACTION_SET_TIMER, null, null, null),
                filter(AlarmClock.ACTION_SHOW_ALARMS, null, null, null),
                filter(AlarmClock.ACTION_DISMISS_ALARM, null, null, null));
        install("com.android.calendar", filter(Intent.ACTION_INSERT, "content", "com.android.calendar", null),
                filter(Intent.ACTION_VIEW, "content", "com.android.calendar", null));
    }

    private static IntentFilter filter(String action, String scheme, String authority, String type) throws Exception {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        if (authority != null) {
            filter.addDataAuthority(authority, null);
        }
        if (type != null) {
            filter.addDataType(type);
        }
        return filter;
    }

    private static void install(String packageName, IntentFilter... filters) throws Exception {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName activity = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(activity);
        packageManager.clearIntentFilterForActivity(activity);
        for (IntentFilter filter : filters) {
            packageManager.addIntentFilterForActivity(activity, filter);
        }
    }

    /**
     * The contacts provider, over one table of data rows; "data/phones" is the phone rows. Like
     * the phone's, it answers only an app that may read contacts.
     */
    public static class Contacts extends ContentProvider {
        private SQLiteDatabase mDb;

        @Override
        public boolean onCreate() {
            mDb = SQLiteDatabase.create(null);
            mDb.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT,"
                    + " mimetype TEXT, data1 TEXT, data2 INTEGER, data3 TEXT, data4 TEXT)");
            for (Object[] row : DATA) {
                ContentValues values = new ContentValues();
                values.put(ContactsContract.Data.CONTACT_ID, (Integer) row[0]);
                values.put(ContactsContract.Data.DISPLAY_NAME, (String) row[1]);
                values.put(ContactsContract.Data.MIMETYPE, (String) row[2]);
                values.put(ContactsContract.Data.DATA1, (String) row[3]);
                values.put(ContactsContract.Data.DATA2, (Integer) row[4]);
                values.put(ContactsContract.Data.DATA4, (String) row[5]);
                mDb.insert("data", null, values);
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("Permission Denial: reading contacts requires " + Manifest.permission.READ_CONTACTS);
            }
            if (uri.getPath().startsWith("/data/phones")) {
                selection = ContactsContract.Data.MIMETYPE + " = ?" + (selection == null ? "" : " AND (" + selection + ")");
                String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
                args[0] = Phone.CONTENT_ITEM_TYPE;
                if (selectionArgs != null) {
                    System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
                }
                selectionArgs = args;
            }
            return mDb.query("data", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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
