/*
 * Reads the app-private preference file that all instances share, so a new SessionManager on each
 * screen sees the same session. ApiManagerNew takes the access token from it for each request.
 */
package com.drarovel.all_in_one.multiService.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarovel.all_in_one.multiService.model.ModelAppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The session that the sign-in and start-up screens store in the preference file "session".
 */
public class SessionManager {
    public static final String PREF_NAME = "session";
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_APP_CONFIG = "app_config";
    private final SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public ModelAppConfig getAppConfig() {
        // Returns null when no config is stored, since Gson yields null for null JSON text.
        return SingletonGson.getInstance().fromJson(pref.getString(KEY_APP_CONFIG, null), ModelAppConfig.class);
    }

    /**
     * Every stored user field (such as "currency") as text.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        for (Map.Entry<String, ?> entry : pref.getAll().entrySet()) {
            // Includes every key, access_token and app_config among them; non-text values become
            // text, e.g. true becomes "true".
            user.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return user;
    }

    public String getAccessToken() {
        return pref.getString(KEY_ACCESS_TOKEN, null);
    }
}
