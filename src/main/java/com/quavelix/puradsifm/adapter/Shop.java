/*
 * Keeps a rated flag for each media id in a private SharedPreferences file named by STORAGE. Each
 * call to get() builds a new instance, and all of them use the same file through the application
 * context.
 */
package com.quavelix.puradsifm.adapter;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavelix.puradsifm.ApplicationClass;

public class Shop {
    private static final String STORAGE = "shop";
    private SharedPreferences storage;

    public static Shop get() {
        return new Shop();
    }

    private Shop() {
        final Context context = ApplicationClass.getInstance();
        storage = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
    }

    public boolean isRated(String mediaId) {
        // A null media id becomes the key "null". Unknown keys read as false.
        return storage.getBoolean(String.valueOf(mediaId), false);
    }

    public void setRated(String mediaId, boolean isRate) {
        // apply() makes the new value readable from memory at once and writes it to disk in the
        // background.
        storage.edit().putBoolean(String.valueOf(mediaId), isRate).apply();
    }
}
