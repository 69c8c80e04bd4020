/* Stand-in for the accessor interface that Realm's annotation processor generates for ChartQuotesModel. */
package io.realm;

import com.solbetia.xcfd.model.Quotes;

import java.util.Date;

public interface com_solbetia_xcfd_model_ChartQuotesModelRealmProxyInterface {
    Date realmGet$lastDate();

    void realmSet$lastDate(Date value);

    RealmList<Quotes> realmGet$quotes();

    void realmSet$quotes(RealmList<Quotes> value);

    String realmGet$symbol_type();

    void realmSet$symbol_type(String value);
}
