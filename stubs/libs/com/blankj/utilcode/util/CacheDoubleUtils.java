/* Stand-in for blankj utilcode's CacheDoubleUtils (served only as AndroidX): a memory map backed by files in the app's cache dir. */
package com.blankj.utilcode.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class CacheDoubleUtils {
    private static CacheDoubleUtils instance;
    /**
     * This stub's map has no size limit, unlike utilcode's memory layer, which is an LRU cache
     * with a bounded size.
     */
    private final Map<String, Serializable> memory = new HashMap<>();
    private final File dir;

    private CacheDoubleUtils(File dir) {
        this.dir = dir;
    }

    public static synchronized CacheDoubleUtils getInstance() {
        if (instance == null) {
            File dir = new File(Utils.getApp().getCacheDir(), "cacheUtils");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IllegalStateException("cannot create " + dir);
            }
            instance = new CacheDoubleUtils(dir);
        }
        return instance;
    }

    public synchronized void put(String key, Serializable value) {
        memory.put(key, value);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeObject(value);
        } catch (IOException e) {
            file(key).delete();
        }
    }

    public synchronized Object getSerializable(String key) {
        Serializable value = memory.get(key);
        if (value == null && file(key).isFile()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file(key)))) {
                value = (Serializable) in.readObject();
                memory.put(key, value);
            } catch (IOException | ClassNotFoundException e) {
                return null;
            }
        }
        return value;
    }

    public String getString(String key) {
        Object value = getSerializable(key);
        return value instanceof String ? (String) value : null;
    }

    public synchronized void clear() {
        memory.clear();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private File file(String key) {
        return new File(dir, String.valueOf(key.hashCode()));
    }
}
