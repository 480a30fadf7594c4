package com.pelledor.lunci.botbackend;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.widget.Toast;

import com.pelledor.lunci.Configs;
import com.pelledor.lunci.R;
import com.pelledor.lunci.activity.SettingsActivity;
import com.pelledor.lunci.data.SettingsData;
import com.pelledor.lunci.model.Contact;
import com.pelledor.lunci.util.HttpUtil;
import com.pelledor.lunci.util.LogUtil;
import com.pelledor.lunci.util.Toasty;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the phone's contacts with the device id to the backend, which then knows the names the
 * user says. Needs READ_CONTACTS. Success is saved as "LAST_CONTACT_UPDATE_TIME"; either way the
 * settings' upload dialog closes.
 */
public class ContactUploader {
    public static void upload(final boolean showResult) {
        JSONArray contacts = new JSONArray();
        for (Contact contact : readContacts().values()) {
            contacts.put(contact.toJsonObject());
        }
        JSONObject json = new JSONObject();
        try {
            json.put("device_id", Configs.DEVICE_ID).put("contacts", contacts);
        } catch (JSONException e) {
            LogUtil.e("Exceptions happens when creating JsonObject! Exception: %s", e.toString());
        }
        HttpUtil.postJsonAsyn(Configs.BACKEND_HOST + "operation/contact/", json.toString(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("Uploading contacts failed! Exception: %s", e.toString());
                finish(false, showResult);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                boolean success = false;
                try {
                    success = response.isSuccessful()
                            && new JSONObject(response.body().string()).optInt("result_code", -1) == 1;
                } catch (JSONException e) {
                    LogUtil.e("Uploading contacts got a bad reply! Exception: %s", e.toString());
                }
                finish(success, showResult);
            }
        }, true);
    }

    private static void finish(boolean success, boolean showResult) {
        if (success) {
            SettingsData.save("LAST_CONTACT_UPDATE_TIME", System.currentTimeMillis());
        }
        if (showResult) {
            Toasty.show(Configs.APP_CONTEXT.getString(success ? R.string.upload_contact_success : R.string.upload_contact_failed),
                    Toast.LENGTH_SHORT);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SettingsActivity.hideDialog();
            }
        });
    }

    /**
     * Every contact with its numbers, emails, addresses, websites, company and job, by contact id.
     */
    private static Map<Integer, Contact> readContacts() {
        Map<Integer, Contact> contacts = new LinkedHashMap<>();
        Cursor cursor = Configs.CONTENT_RESOLVER.query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME,
                        ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1,
                        ContactsContract.Data.DATA2, ContactsContract.Data.DATA3, ContactsContract.Data.DATA4},
                null, null, ContactsContract.Data.CONTACT_ID);
        if (cursor == null) {
            return contacts;
        }
        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            Contact contact = contacts.get(id);
            if (contact == null) {
                contact = new Contact(id, cursor.getString(1));
                contacts.put(id, contact);
            }
            String value = cursor.getString(3);
            switch (cursor.getString(2)) {
                case Phone.CONTENT_ITEM_TYPE:
                    contact.addNumber(Phone.getTypeLabel(Configs.APP_CONTEXT.getResources(), cursor.getInt(4),
                            cursor.getString(5)).toString(), value);
                    break;
                case Email.CONTENT_ITEM_TYPE:
                    contact.addEmail(value);
                    break;
                case StructuredPostal.CONTENT_ITEM_TYPE:
                    contact.addAddress(value);
                    break;
                case Website.CONTENT_ITEM_TYPE:
                    contact.addWebsite(value);
                    break;
                case Organization.CONTENT_ITEM_TYPE:
                    contact.setCompany(value);
                    contact.setJob(cursor.getString(6));
                    break;
                default:
                    break;
            }
        }
        cursor.close();
        return contacts;
    }
}
