// Stand-in for the iFlytek MSC SDK class com.iflytek.cloud.util.ContactManager. Reads the contact
// names through the ContentResolver.
package com.iflytek.cloud.util;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

public class ContactManager {
    /** The names of the last query, to tell whether they changed. */
    private static String sLastNames;
    private final Context context;
    private final ContactListener listener;

    public interface ContactListener {
        /** contactInfos: the names, one a line; changeFlag: they differ from the last query's. */
        void onContactQueryFinish(String contactInfos, boolean changeFlag);
    }

    private ContactManager(Context context, ContactListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static ContactManager createManager(Context context, ContactListener listener) {
        return new ContactManager(context, listener);
    }

    /** Queries on a worker thread and calls back on the main looper. */
    public void asyncQueryAllContactsName() {
        new Thread(() -> {
            final String names = queryNames();
            new Handler(Looper.getMainLooper()).post(() -> {
                boolean changed = !names.equals(sLastNames);
                sLastNames = names;
                listener.onContactQueryFinish(names, changed);
            });
        }).start();
    }

    private String queryNames() {
        StringBuilder names = new StringBuilder();
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(0);
                if (name != null) {
                    names.append(name).append('\n');
                }
            }
        } catch (SecurityException e) {
            // READ_CONTACTS not granted: no names.
        }
        return names.toString();
    }
}
