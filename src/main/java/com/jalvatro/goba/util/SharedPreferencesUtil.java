/*
 * Keeps the app's local settings in one private preferences file, reached through a lazily created
 * singleton. Each getter returns the stored value, or the caller's default when the key is absent.
 * Each setter and remove opens its own editor and ends with apply(), so later reads see the change
 * at once while the disk write happens in the background.
 */
package com.jalvatro.goba.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvatro.goba.application.InitApplication;

/**
 * 应用的本地配置（一个 SharedPreferences 文件）
 */
public class SharedPreferencesUtil {

    private static final String FILE_NAME = "goba_prefs";
    private static SharedPreferencesUtil instance;
    private final SharedPreferences sp;

    private SharedPreferencesUtil(Context context) {
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The first call reads
     * its context from InitApplication.getAppContext(), which must already return a usable context
     * by then.
     */
    public static synchronized SharedPreferencesUtil getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesUtil(InitApplication.getAppContext());
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
