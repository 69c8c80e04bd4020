/* Stand-in for the accessor interface that Realm's annotation processor generates for Quotes. */
package io.realm;

public interface com_solbetia_xcfd_model_QuotesRealmProxyInterface {
    String realmGet$t();

    void realmSet$t(String value);

    String realmGet$o();

    void realmSet$o(String value);

    String realmGet$h();

    void realmSet$h(String value);

    String realmGet$l();

    void realmSet$l(String value);

    String realmGet$c();

    void realmSet$c(String value);

    long realmGet$s();

    void realmSet$s(long value);

    long realmGet$e();

    void realmSet$e(long value);
}
