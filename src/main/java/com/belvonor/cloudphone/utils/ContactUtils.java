package com.belvonor.cloudphone.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the phone's contacts into the JSON the cloud phone takes: {"name":[...],"tel":[...]},
 * one entry per number.
 */
public class ContactUtils {
    private static final String TAG = "ContactUtils";
    private static final ContactUtils INSTANCE = new ContactUtils();

    public interface OnQueryListener {
        void onQuery(String contacts);
    }

    public static ContactUtils getInstance() {
        return INSTANCE;
    }

    public void queryContacts(Context context, OnQueryListener listener) {
        List<String> names = new ArrayList<>();
        List<String> tels = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                names.add(cursor.getString(0));
                tels.add(cursor.getString(1));
            }
        } catch (Exception e) {
            LogUtils.eTag(TAG, "queryContacts: " + e.getMessage());
        }
        Map<String, List<String>> dicts = new HashMap<>();
        dicts.put("name", names);
        dicts.put("tel", tels);
        listener.onQuery(new Gson().toJson(dicts));
    }
}
