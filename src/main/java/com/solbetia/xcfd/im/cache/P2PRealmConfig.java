/*
 * Keeps one RealmConfiguration per user ID, building it on first request and reusing it after
 * that. Each user gets a database file named after the ID, and init() only warms this cache.
 */
package com.solbetia.xcfd.im.cache;

import io.realm.RealmConfiguration;

import java.util.concurrent.ConcurrentHashMap;

public class P2PRealmConfig {
    private static ConcurrentHashMap<String, RealmConfiguration> configs = new ConcurrentHashMap<>();

    public static void init(String userId) {
        getConfig(userId);
    }

    public static RealmConfiguration getConfig(String userId) {
        RealmConfiguration config = configs.get(userId);
        if (config == null) {
            // With user ID "42" the file is 42.realm; deleteRealmIfMigrationNeeded means a schema
            // version change wipes the stored conversations instead of migrating them.
            config = new RealmConfiguration.Builder().name(userId + ".realm").schemaVersion(43L).deleteRealmIfMigrationNeeded().build();
            configs.put(userId, config);
        }
        return config;
    }
}
