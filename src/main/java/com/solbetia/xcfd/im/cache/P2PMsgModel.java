/*
 * Stores one P2P conversation summary per topicID — the peer's userID, the last content and a
 * timestamp. ImUserUtil keeps these rows in a per-user Realm.
 */
package com.solbetia.xcfd.im.cache;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_solbetia_xcfd_im_cache_P2PMsgModelRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class P2PMsgModel extends RealmObject implements com_solbetia_xcfd_im_cache_P2PMsgModelRealmProxyInterface {
    public String userID;
    /**
     * As the primary key, topicID makes copyToRealmOrUpdate replace the existing summary for the
     * same conversation.
     */
    @PrimaryKey
    public long topicID;
    public String content;
    public long timestamp;

    public P2PMsgModel() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * A missing timestamp (0) reads as the current time. The stored value is not written, since a
     * stored object can only be changed inside a transaction.
     */
    public long getTimestamp() {
        // The fallback is computed on every call, so repeated reads of an unset timestamp give
        // increasing values.
        if (this.realmGet$timestamp() == 0) {
            return System.currentTimeMillis();
        }
        return this.realmGet$timestamp();
    }

    @Override
    public String realmGet$content() {
        return content;
    }

    @Override
    public long realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public long realmGet$topicID() {
        return topicID;
    }

    @Override
    public String realmGet$userID() {
        return userID;
    }

    @Override
    public void realmSet$content(String content) {
        this.content = content;
    }

    @Override
    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void realmSet$topicID(long topicID) {
        this.topicID = topicID;
    }

    @Override
    public void realmSet$userID(String userID) {
        this.userID = userID;
    }
}
