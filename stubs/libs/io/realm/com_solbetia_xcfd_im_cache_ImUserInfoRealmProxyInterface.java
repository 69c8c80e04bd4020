/* Stand-in for the accessor interface that Realm's annotation processor generates for ImUserInfo. */
package io.realm;

import com.solbetia.xcfd.im.cache.P2PMsgModel;

public interface com_solbetia_xcfd_im_cache_ImUserInfoRealmProxyInterface {
    String realmGet$avatar();

    void realmSet$avatar(String value);

    int realmGet$level();

    void realmSet$level(int value);

    P2PMsgModel realmGet$mP2PMsgModel();

    void realmSet$mP2PMsgModel(P2PMsgModel value);

    String realmGet$name();

    void realmSet$name(String value);

    long realmGet$timestamp();

    void realmSet$timestamp(long value);

    int realmGet$unRead();

    void realmSet$unRead(int value);

    String realmGet$userID();

    void realmSet$userID(String value);
}
