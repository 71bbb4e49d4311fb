/*
 * Typed get and put helpers over the SharedPreferences a subclass returns. Writes use apply, so a
 * change is visible in memory at once and reaches disk in the background.
 */
package org.rennenix.miliu.base;

import android.content.SharedPreferences;

/**
 * SharedPreferences 读写基类. 每次读写时才取 getSharedPreferences(), 因为子类的字段在父类构造之后才赋值.
 */
public abstract class BaseSPUtils {

    protected abstract SharedPreferences getSharedPreferences();

    protected void putInt(String key, int value) {
        getSharedPreferences().edit().putInt(key, value).apply();
    }

    protected int getInt(String key, int defValue) {
        return getSharedPreferences().getInt(key, defValue);
    }

    protected void putString(String key, String value) {
        getSharedPreferences().edit().putString(key, value).apply();
    }

    /**
     * The default is returned only when the key is absent; a key stored under another type throws
     * ClassCastException.
     */
    protected String getString(String key, String defValue) {
        return getSharedPreferences().getString(key, defValue);
    }

    protected void putBoolean(String key, boolean value) {
        getSharedPreferences().edit().putBoolean(key, value).apply();
    }

    protected boolean getBoolean(String key, boolean defValue) {
        return getSharedPreferences().getBoolean(key, defValue);
    }
}
