/*
 * Stores string values as files under one folder per cache, with one shared FileCache per absolute
 * folder path kept in a static map. put writes the file and then calls trim, which evicts files by
 * last-modified time. getAsString refreshes that time on every read, so both reads and writes
 * count as use. All instance methods are synchronized on the cache, and the static map is guarded
 * by the class lock.
 */
package com.evdanix.video.cache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * A key/value cache of strings on disk: one file per key in the given folder. When the folder
 * grows past maxSize bytes or maxCount entries, the least recently used entries are deleted.
 */
public class FileCache {
    private static final Map<String, FileCache> INSTANCES = new HashMap<String, FileCache>();

    private final File cacheDir;
    private final long maxSize;
    private final int maxCount;

    private FileCache(File cacheDir, long maxSize, int maxCount) {
        this.cacheDir = cacheDir;
        this.maxSize = maxSize;
        this.maxCount = maxCount;
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * The limits only take effect on the first call for a folder. Later calls with the same
     * absolute path return the existing cache and ignore the maxSize and maxCount they pass.
     */
    public static synchronized FileCache get(File cacheDir, int maxSize, int maxCount) {
        String key = cacheDir.getAbsolutePath();
        FileCache cache = INSTANCES.get(key);
        if (cache == null) {
            cache = new FileCache(cacheDir, maxSize, maxCount);
            INSTANCES.put(key, cache);
        }
        return cache;
    }

    /**
     * Same lookup as get; neither create nor open clears an existing folder.
     */
    public static FileCache create(File cacheDir, int maxSize, int maxCount) {
        return get(cacheDir, maxSize, maxCount);
    }

    public static FileCache open(File cacheDir, int maxSize, int maxCount) {
        return get(cacheDir, maxSize, maxCount);
    }

    private File fileFor(String key) {
        // Each file is named after the decimal hashCode of its key. For example, the key "a"
        // becomes the file "97", so the folder never holds the key text itself.
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }

    public synchronized void put(String key, String value) {
        // Re-creates the folder in case it was removed after construction.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        File file = fileFor(key);
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(value.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write returns before trim, so no eviction happens.
            return;
        }
        trim(file);
    }

    /**
     * @return the stored string, or null when the key is not cached
     */
    public synchronized String getAsString(String key) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, len);
                }
                // Touching the file marks it as recently used, so trim evicts it after files that
                // have not been read since.
                file.setLastModified(System.currentTimeMillis());
                return new String(bytes.toByteArray(), "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public synchronized boolean remove(String key) {
        return fileFor(key).delete();
    }

    private void trim(File keep) {
        // listFiles returns null when the folder can't be listed; then nothing is evicted.
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        int count = files.length;
        if (total <= maxSize && count <= maxCount) {
            return;
        }
        // Sorts oldest lastModified first. For example, with maxCount 3, four files and the total
        // size within maxSize, only the oldest file is deleted (unless it is the new one),
        // bringing the count to 3.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return Long.compare(lhs.lastModified(), rhs.lastModified());
            }
        });
        for (File f : files) {
            if (total <= maxSize && count <= maxCount) {
                break;
            }
            // The file just written is never evicted, even when it alone exceeds maxSize.
            if (f.equals(keep)) {
                continue;
            }
            total -= f.length();
            count--;
            f.delete();
        }
    }
}
