/*
 * Reads and writes int values in one private preferences file, with a new wrapper made on every
 * call to with.
 */
package com.quavelix.puradsifm.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the private "prefstore" preferences file.
 */
public class PrefStore {
    private static final String STORAGE = "prefstore";
    private SharedPreferences storage;

    public static PrefStore with(Context context) {
        return new PrefStore(context);
    }

    private PrefStore(Context context) {
        storage = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
    }

    public int getIntegerData(String key, int defaultValue) {
        return storage.getInt(key, defaultValue);
    }

    public void setIntegerData(String key, int value) {
        // apply writes to disk in the background, but a getIntegerData call right after it already
        // returns the new value.
        storage.edit().putInt(key, value).apply();
    }
}
