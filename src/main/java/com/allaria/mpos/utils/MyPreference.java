/*
 * Persists string and int values under caller-chosen keys in one private SharedPreferences file,
 * reached through the application context that ApplicationEx.get() returns. The writers open an
 * editor and commit synchronously. A null key is ignored everywhere, and set skips a null string
 * value rather than storing it. The readers return null or 0 when the key is null or absent.
 */
package com.allaria.mpos.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.allaria.mpos.data.application.ApplicationEx;

import java.util.Map;

public class MyPreference {
    private static final String PREFS_NAME = "com.cybelor.mpos";

    /**
     * Copies the value found under the same key in the map; if the map lacks the key, get yields
     * null and the inner set writes nothing.
     */
    public static void set(String key, Map<String, String> response) {
        if (response != null) {
            set(key, response.get(key));
        }
    }

    public static void set(String key, String value) {
        if (value != null && key != null) {
            SharedPreferences settings = ApplicationEx.get().getSharedPreferences(
                    PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    public static String get(String key) {
        String value = null;

        if (key != null) {
            SharedPreferences settings = ApplicationEx.get().getSharedPreferences(
                    PREFS_NAME, Context.MODE_PRIVATE);
            value = settings.getString(key, null);
        }

        return value;
    }

    public static void setInt(String key, int value) {
        if (key != null) {
            SharedPreferences settings = ApplicationEx.get().getSharedPreferences(
                    PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    public static int getInt(String key) {
        int value = 0;

        if (key != null) {
            SharedPreferences settings = ApplicationEx.get().getSharedPreferences(
                    PREFS_NAME, Context.MODE_PRIVATE);
            // A stored 0 and a missing key both come back as 0, so callers cannot tell them apart.
            value = settings.getInt(key, 0);
        }

        return value;
    }
}
