package com.teldaren.extra.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Preference and stream helpers shared by the library.
 */
public class Utils {
    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Returns the int saved under key in the app's default preferences, or defValue.
     */
    public static int getPrefInt(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    /**
     * Saves an int under key in the app's default preferences.
     */
    public static void putPrefInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).commit();
    }

    /**
     * Returns the text saved under key in the app's default preferences, or defValue.
     */
    public static String getPrefString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    /**
     * Saves a text under key in the app's default preferences.
     */
    public static void putPrefString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Copies everything from is to os and flushes os; neither stream is closed.
     */
    public static void copy(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = is.read(buffer)) != -1) {
            os.write(buffer, 0, read);
        }
        os.flush();
    }

    /**
     * @return true once from is copied whole to to, false when the copy failed
     */
    public static boolean copyFile(File from, File to) {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(from);
            os = new FileOutputStream(to);
            copy(is, os);
            return true;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            return false;
        } finally {
            closeQuietly(is);
            closeQuietly(os);
        }
    }

    /**
     * Closes c, ignoring null and any error on close.
     */
    public static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignore) {
        }
    }
}
