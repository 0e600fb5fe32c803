/*
 * Reads and writes values in the app-private preferences file istar_pref: strings, booleans, and
 * Serializable objects stored as Base64 text of their Java serialization under a string key.
 * Writes use apply(), so they return before the value reaches disk, while later reads in the same
 * process already see it. getObject and saveObject pair with each other through getString and
 * saveString.
 */
package com.veltetro.istar.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 本地配置存储
 */
public class PreferenceUtils {

    private static final String NAME = "istar_pref";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // A missing key reads as the empty string, which getObject treats as no stored object.
        return prefs(context).getString(key, "");
    }

    public static void saveString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * 读取序列化对象，没有或读取失败时返回null
     */
    public static Object getObject(Context context, String key) {
        String value = getString(context, key);
        // Empty means the key was never saved or was saved as empty, so no decoding is tried.
        if (value.isEmpty()) {
            return null;
        }
        try {
            // Reverses saveObject: Base64 back to bytes, then Java deserialization of one object;
            // any exception, including a class that cannot be found, is logged and becomes null.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT)));
            return in.readObject();
        } catch (Exception e) {
            Logger.error("PreferenceUtils", "getObject " + key + " " + e.getMessage());
            return null;
        }
    }

    public static void saveObject(Context context, String key, Serializable object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            // Closing flushes the object stream's buffered bytes into bytes; reading toByteArray
            // before that could store a truncated object.
            out.close();
            // Base64.DEFAULT matches the flag getObject decodes with.
            saveString(context, key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
        } catch (Exception e) {
            // A failed write is only logged; whatever was stored under the key before stays.
            Logger.error("PreferenceUtils", "saveObject " + key + " " + e.getMessage());
        }
    }

    /**
     * 启动图地址
     */
    public static String getLoadingFirst(Context context) {
        // The key loading_first is shared with setLoadingFirst; an unset value reads as the empty
        // string.
        return getString(context, "loading_first");
    }

    public static void setLoadingFirst(Context context, String url) {
        saveString(context, "loading_first", url);
    }
}
