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
import android.os.IBinder;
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

import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The handset's own part that Robolectric lacks: a few contacts in a provider at ContactsContract's
 * authority, SMS, and the apps that take the dialer, contacts, clock and calendar intents.
 */
public class Handset {
    private static final String[] COLUMNS = {ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME,
            ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1, ContactsContract.Data.DATA2, ContactsContract.Data.DATA4};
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
        // The SMS service, which SmsManager asks for the subscription to send on.
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            @Override
            public IBinder asBinder() {
                return new Binder();
            }
        });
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
     * The contacts provider over the rows above; "data/phones" is the phone rows. Like the phone's,
     * it answers only an app that may read contacts. The app selects by one column at most
     * ("column = ?"), and the rows are already in contact order.
     */
    public static class Contacts extends QueryProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("Permission Denial: reading contacts requires " + Manifest.permission.READ_CONTACTS);
            }
            List<String> columns = Arrays.asList(COLUMNS);
            int selected = selection == null ? -1 : columns.indexOf(selection.replace("= ?", "").trim());
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : DATA) {
                if ((uri.getPath().startsWith("/data/phones") && !Phone.CONTENT_ITEM_TYPE.equals(row[2]))
                        || (selection != null && (selected < 0 || !String.valueOf(row[selected]).equals(selectionArgs[0])))) {
                    continue;
                }
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = columns.contains(projection[i]) ? row[columns.indexOf(projection[i])] : null;
                }
                cursor.addRow(values);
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
            return true;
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
