package com.ixrolia.uniplugin_paactive.pafacedetector.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences by name, read and written by the type of the value: Boolean, else text.
 */
public class SharedPreferencesHelper {
    private final SharedPreferences sharedPreferences;

    public SharedPreferencesHelper(Context context, String name) {
        sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * The stored value of defaultObject's type, or defaultObject when none is stored.
     */
    public Object getSharedPreference(String key, Object defaultObject) {
        if (defaultObject instanceof Boolean) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultObject);
        }
        return sharedPreferences.getString(key, (String) defaultObject);
    }

    public void put(String key, Object object) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else {
            editor.putString(key, String.valueOf(object));
        }
        editor.apply();
    }
}
