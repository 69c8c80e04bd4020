/*
 * Process-wide store that maps message ids to text and rate-limits repeated actions by key. It
 * uses static maps that are created on the first getInstance call, so getInstance must run before
 * any other method touches them.
 */
package com.solbetia.xcfd.nim.text;

import android.support.v4.util.SimpleArrayMap;

public class MessageCache {
    private static SimpleArrayMap<String, String> nameCache;

    private static SimpleArrayMap<Long, String> idCache;

    private static SimpleArrayMap<String, Long> timeCache;

    public static MessageCache getInstance() {
        if (nameCache == null) {
            nameCache = new SimpleArrayMap<>();
        }
        if (idCache == null) {
            idCache = new SimpleArrayMap<>();
        }
        if (timeCache == null) {
            timeCache = new SimpleArrayMap<>();
        }
        return Holder.INSTANCE;
    }

    private static class Holder {
        static MessageCache INSTANCE = new MessageCache();
    }

    public void putText(long id, String text) {
        idCache.put(id, text);
    }

    public String getText(long id) {
        return idCache.get(id);
    }

    public boolean isWithinCooldown(String key) {
        return checkCooldown(key, 2000);
    }


    private boolean checkCooldown(String key, long time) {
        Long startTime = timeCache.get(key);
        if (startTime == null) {
            startTime = 0L;
        }
        long currTime = System.currentTimeMillis();
        // With a two-second window, a first call at 10000 ms returns false and records 10000. A
        // call at 11500 then returns true and keeps 10000, while one at 12001 returns false and
        // records 12001.
        boolean isWithinCooldown = (currTime - startTime) <= time;
        if (!isWithinCooldown) {
            timeCache.put(key, currTime);
        }
        return isWithinCooldown;
    }

    public void clear() {
        nameCache.clear();
        idCache.clear();
        timeCache.clear();
    }
}
