/*
 * Looks up contacts and calendar events through the shared content resolver, returning one column
 * of the first matching row as a string, or null when nothing matches. The contact queries request
 * READ_CONTACTS and match a name or number exactly. queryContactName falls back to a full scan
 * that compares numbers with their formatting removed. Every query closes its cursor on both the
 * found and not-found paths.
 */
package com.pelledor.lunci.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.ActivityCompat;

import com.pelledor.lunci.Configs;
import com.pelledor.lunci.event.ShowToastEvent;

import org.greenrobot.eventbus.EventBus;

public class ContentResolverUtil {
    public static String queryPhoneNumber(String name) {
        // The query below runs whether or not the request is granted; the outcome is not checked
        // here.
        PermissionUtil.requestPermission(Manifest.permission.READ_CONTACTS);
        String phoneNumber;
        // The name is bound as a selection argument and compared for exact equality.
        // String.valueOf turns a null name into the text "null".
        Cursor _cursor = Configs.CONTENT_RESOLVER.query(Phone.CONTENT_URI
                , new String[]{Phone.NUMBER}
                , Phone.DISPLAY_NAME + " = ?"
                , new String[]{String.valueOf(name)}, null);
        // When several entries share the name, only the first row returned is used.
        if (_cursor != null && _cursor.moveToFirst()) {
            phoneNumber = _cursor.getString(0);
            _cursor.close();
        } else {
            phoneNumber = null;
            LogUtil.e("未查找到联系人[%s]，cursor为null或isEmpty！", name);
            if (_cursor != null) {
                _cursor.close();
            }
        }
        return phoneNumber;
    }

    public static String queryContactName(String number) {
        PermissionUtil.requestPermission(Manifest.permission.READ_CONTACTS);
        String name;
        Cursor _cursor = Configs.CONTENT_RESOLVER.query(Phone.CONTENT_URI
                , new String[]{Phone.DISPLAY_NAME}
                , Phone.NUMBER + " = ?"
                , new String[]{String.valueOf(number)}, null);
        if (_cursor != null && _cursor.moveToFirst()) {
            name = _cursor.getString(0);
            _cursor.close();
        } else {
            // Exact matching fails when the stored number is formatted differently, so this scan
            // is tried. The log line below is still written even if the scan finds a name.
            name = queryContactNameIgnoringFormat(number);
            LogUtil.e("未查找到联系人[%s]，cursor为null或isEmpty！", number);
            if (_cursor != null) {
                _cursor.close();
            }
        }
        return name;
    }

    // Scans all phone entries, comparing numbers without spaces, dashes or a leading +86.
    private static String queryContactNameIgnoringFormat(String mobileNumber) {
        String[] cols = { Phone.DISPLAY_NAME, Phone.NUMBER };

        Cursor cursor = Configs.CONTENT_RESOLVER.query(Phone.CONTENT_URI,
                cols, null, null, null);

        String name = null;
        if (cursor == null) {
            return name;
        }

        // The scan is linear over every phone row, and the first normalized match in cursor order
        // wins.
        for (int counter = 0; counter < cursor.getCount(); counter++) {
            cursor.moveToPosition(counter);

            // For example, "+86 123-4567" becomes "+861234567" here and "1234567" after the prefix
            // check. The argument itself is not normalized, so callers must pass the bare form.
            String number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER)).replace(" ", "").replace("-", "");

            if (number.startsWith("+86")) {
                number = number.substring(3, number.length());
            }

            if (mobileNumber.equals(number)) {
                name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
                break;
            }
        }
        cursor.close();
        return name;
    }

    /**
     * With isQueryByName false, the name parameter is compared against the number column instead,
     * so it must hold a number.
     */
    public static String queryContactId(String name, boolean isQueryByName) {
        PermissionUtil.requestPermission(Manifest.permission.READ_CONTACTS);
        String id;
        Cursor _cursor = Configs.CONTENT_RESOLVER.query(Phone.CONTENT_URI
                , new String[]{Phone.CONTACT_ID}
                , (isQueryByName ? Phone.DISPLAY_NAME : Phone.NUMBER)
                        + " = ?"
                , new String[]{String.valueOf(name)}, null);
        if (_cursor != null && _cursor.moveToFirst()) {
            id = _cursor.getString(0);
            _cursor.close();
        } else {
            id = null;
            LogUtil.e("未查找到联系人[%s]，cursor为null或isEmpty！", name);
            if (_cursor != null) {
                _cursor.close();
            }
        }
        return id;
    }

    public static String queryScheduleId(long timeStart, long timeEnd) {
        String id = null;
        // Rejects a negative start, and a start not before a positive end. An end of 0 passes this
        // check and leads to the condition "dtend <= 0".
        if (timeStart < 0 || (timeEnd > 0 && timeStart >= timeEnd)) {
            return id;
        }
        PermissionUtil.requestPermission(Manifest.permission.READ_CALENDAR);
        // If the permission is still not granted at this point, a toast event is posted and null
        // is returned.
        if (ActivityCompat.checkSelfPermission(
                Configs.APP_CONTEXT
                , Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            EventBus.getDefault().post(ShowToastEvent.getInstance("请允许读取日历的权限"));
        } else {
            String _where;
            // A negative end time means the whole day starting at timeStart
            if (timeEnd < 0) {
                // 86400000 ms is 24 hours, so timeStart 1000 gives the window 1000 to 86401000. An
                // event must lie wholly inside the window, because both its start and its end are
                // bounded.
                _where = "dtstart >= " + timeStart + " and dtend <= " + (timeStart + 86400000L);
            } else {
                _where = "dtstart >= " + timeStart + " and dtend <= " + timeEnd;
            }
            Cursor _cursor = Configs.CONTENT_RESOLVER.query(
                    CalendarContract.Events.CONTENT_URI
                    , new String[]{CalendarContract.Events._ID}
                    , _where
                    , null, null);
            // No sort order is given, so the id returned is whichever matching event the provider
            // lists first.
            if (_cursor != null && _cursor.moveToFirst()) {
                id = _cursor.getString(0);
                _cursor.close();
            } else {
                LogUtil.e("未查找到日程[%s]，cursor为null或isEmpty！", _where);
                if (_cursor != null) {
                    _cursor.close();
                }
            }
        }
        return id;
    }
}
