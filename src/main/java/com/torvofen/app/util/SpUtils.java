/*
 * Wraps SharedPreferences so that one value of any supported type can be stored, read or removed
 * by file name and key. Each call opens the named file in private mode. It picks the typed getter
 * or setter from the runtime class of the value, or of the default when reading. putValue and
 * removeValue write through EditorCompat, which uses apply when the platform has it and commit
 * otherwise. commitValue always commits and returns whether the write succeeded.
 */
package com.torvofen.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * sharedPreference封装
 */
public class SpUtils {

    /**
     * 存储值
     */
    public static void putValue(Context context, String fileName, String key, Object value) {
        SharedPreferences mSharedPref = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = mSharedPref.edit();
        // Types other than String, Integer, Boolean, Float and Long are stored as their toString
        // text, so they read back only as strings; a null value throws NullPointerException.
        if (value instanceof String) {
            edit.putString(key, (String) value);
        } else if (value instanceof Integer) {
            edit.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            edit.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            edit.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            edit.putLong(key, (Long) value);
        } else {
            edit.putString(key, value.toString());
        }
        EditorCompat.applyEditor(edit);
    }

    /**
     * 存储值
     */
    public static boolean commitValue(Context context, String fileName, String key, Object value) {
        SharedPreferences mSharedPref = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = mSharedPref.edit();
        if (value instanceof String) {
            edit.putString(key, (String) value);
        } else if (value instanceof Integer) {
            edit.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            edit.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            edit.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            edit.putLong(key, (Long) value);
        } else {
            edit.putString(key, value.toString());
        }
        // commit writes synchronously, so the caller learns at once whether the value reached
        // persistent storage.
        return EditorCompat.commitEditor(edit);
    }

    /**
     * 获取值
     */
    public static Object getValue(Context context, String fileName, String key,
                                  Object defaultObject) {
        SharedPreferences mSharedPref = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        // The default's type picks the getter, so it must match the stored type or
        // SharedPreferences throws ClassCastException; for example, a stored Long read with an
        // Integer default fails.
        if (defaultObject instanceof String) {
            return mSharedPref.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return mSharedPref.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return mSharedPref.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return mSharedPref.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return mSharedPref.getLong(key, (Long) defaultObject);
        }
        // A default of any other type, or a null default, returns null without reading.
        return null;
    }

    /**
     * 移除值
     */
    public static void removeValue(Context context, String fileName, String key) {
        SharedPreferences mSharedPref = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = mSharedPref.edit();
        edit.remove(key);
        EditorCompat.applyEditor(edit);
    }

    // 有apply方法时用apply,否则退回commit
    private static class EditorCompat {
        /**
         * Looked up once when the nested class is first used, then shared by every write.
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                // fall through
            }
            return null;
        }

        public static void applyEditor(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    // apply updates the in-memory values at once and writes to disk in the
                    // background, with no result.
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException | IllegalAccessException
                    | InvocationTargetException ignored) {
                // fall through
            }
            // Reached when apply is missing or its reflective call failed, so the write still
            // happens, synchronously.
            editor.commit();
        }

        public static boolean commitEditor(SharedPreferences.Editor editor) {
            return editor.commit();
        }
    }
}
