/*
 * Stores text on disk, one file per key in a folder under the app's cache directory, and turns
 * objects into JSON with Gson before storing them. get() and every static helper build a new
 * instance, and each key is used directly as a file name, so keys must be valid file names. All
 * file work across all instances runs under one static lock, so within the process a read never
 * sees a write that another thread has only half done. read reverses save for the same key, given
 * a matching type.
 */
package com.torvofen.app.cache;

import android.content.Context;

import com.google.gson.Gson;
import com.torvofen.app.bean.BaseModle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * 磁盘缓存：每个键一个文件，内容为文本（对象以 Gson JSON 保存）
 */
public class CacheUtils {

    private static final String CACHE_DIR = "kjs_cache";
    private static final Object LOCK = new Object();

    private final File dir;

    private CacheUtils(File dir) {
        this.dir = dir;
        // Runs on every get(); its result is ignored, so a folder that already exists is fine.
        dir.mkdirs();
    }

    public static CacheUtils get(Context context) {
        return new CacheUtils(new File(context.getApplicationContext().getCacheDir(), CACHE_DIR));
    }

    public static CacheUtils getInstance(Context context) {
        return get(context);
    }

    public void put(String key, String value) {
        File file = new File(dir, key);
        synchronized (LOCK) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(value.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                // A failed write removes the file, so a later read finds nothing instead of a
                // partial value.
                file.delete();
            }
        }
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public String getAsString(String key) {
        File file = new File(dir, key);
        synchronized (LOCK) {
            if (!file.exists()) {
                return null;
            }
            try (FileInputStream in = new FileInputStream(file)) {
                // The buffer is sized by the file's length when it is opened; the loop stops at
                // end of stream, and only the bytes actually read are decoded.
                byte[] data = new byte[(int) file.length()];
                int read = 0;
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
                return new String(data, 0, read, StandardCharsets.UTF_8);
            } catch (IOException e) {
                return null;
            }
        }
    }

    public String getString(String key) {
        return getAsString(key);
    }

    public boolean remove(String key) {
        synchronized (LOCK) {
            // Returns false when no file was there.
            return new File(dir, key).delete();
        }
    }

    public static void saveObject(Object value, String key, Context context) {
        save(value, key, context);
    }

    public static void saveModel(BaseModle<?> model, String key, Context context) {
        save(model, key, context);
    }

    public static void save(Object value, String key, Context context) {
        get(context).put(key, new Gson().toJson(value));
    }

    public static Object read(String key, Type type, Context context) {
        // A missing key makes getAsString return null, and Gson's fromJson gives null for null
        // input, so the caller gets null.
        return new Gson().fromJson(get(context).getAsString(key), type);
    }
}
