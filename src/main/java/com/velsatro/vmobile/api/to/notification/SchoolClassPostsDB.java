/*
 * Keeps a list of SchoolClassNotificationRequest posts in SharedPreferences, stored as one JSON
 * string under the key posts in the file named by a string resource. The constructor loads
 * straight away, so getItems is ready to use. Callers change that list, or replace it with
 * setItems, and then call save, which serializes the whole list back.
 */
package com.velsatro.vmobile.api.to.notification;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.helper.SharedPreferencesHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SchoolClassPostsDB {

    private List<SchoolClassNotificationRequest> items;
    private Context context;

    public SchoolClassPostsDB(Context context) {
        this.context = context;
        // Starts empty so that, when load finds nothing stored, getItems still returns a list
        // instead of null.
        this.items = new ArrayList<>();
        load();
    }

    public List<SchoolClassNotificationRequest> getItems() {
        return items;
    }

    public void setItems(List<SchoolClassNotificationRequest> items) {
        this.items = items;
    }

    private void load () {
        String json = SharedPreferencesHelper.read(context, context.getString(R.string.shared_prefs_name_scdb),
                "posts", null);

        if (!TextUtils.isEmpty(json)) {
            // The anonymous TypeToken subclass keeps the generic element type, which a plain
            // List.class would lose to erasure. save uses the same type, so both directions agree.
            Type type = new TypeToken<List<SchoolClassNotificationRequest>>(){}.getType();
            items = new Gson().fromJson(json, type);
        }
    }

    /**
     * With items set to null, save writes nothing and the posts already stored are left as they
     * were.
     */
    public void save () {
        // An empty list is written too, so clearing items and saving replaces the old stored posts.
        if (items != null) {
            Type type = new TypeToken<List<SchoolClassNotificationRequest>>(){}.getType();
            String json = new Gson().toJson(items, type);
            SharedPreferencesHelper.write(context, context.getString(R.string.shared_prefs_name_scdb),
                    "posts", json);
        }
    }
}
