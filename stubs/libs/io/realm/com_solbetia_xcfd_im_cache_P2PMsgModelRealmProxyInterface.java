/* Stand-in for the accessor interface that Realm's annotation processor generates for P2PMsgModel. */
package io.realm;

public interface com_solbetia_xcfd_im_cache_P2PMsgModelRealmProxyInterface {
    String realmGet$content();

    void realmSet$content(String value);

    long realmGet$timestamp();

    void realmSet$timestamp(long value);

    long realmGet$topicID();

    void realmSet$topicID(long value);

    String realmGet$userID();

    void realmSet$userID(String value);
}
