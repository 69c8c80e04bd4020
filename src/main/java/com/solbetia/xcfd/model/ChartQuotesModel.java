/*
 * Realm-persisted cache of chart quotes for one symbol type, holding the list of quotes and the
 * time of the last update. The realmGet$ and realmSet$ accessors read and write the plain fields
 * and are what Realm's managed proxy subclass works through. The constructor binds such a proxy to
 * its Realm context, while a plain unmanaged instance skips that step.
 */
package com.solbetia.xcfd.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_solbetia_xcfd_model_ChartQuotesModelRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

public class ChartQuotesModel extends RealmObject implements com_solbetia_xcfd_model_ChartQuotesModelRealmProxyInterface {
    /**
     * Primary key, so Realm stores at most one record per symbol type.
     */
    @PrimaryKey
    public String symbol_type;
    public RealmList<Quotes> quotes;
    public Date lastDate;

    public ChartQuotesModel() {
        // managed proxies need the Realm context attached
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public Date realmGet$lastDate() {
        return lastDate;
    }

    @Override
    public RealmList<Quotes> realmGet$quotes() {
        return quotes;
    }

    @Override
    public String realmGet$symbol_type() {
        return symbol_type;
    }

    @Override
    public void realmSet$lastDate(Date lastDate) {
        this.lastDate = lastDate;
    }

    @Override
    public void realmSet$quotes(RealmList<Quotes> quotes) {
        this.quotes = quotes;
    }

    @Override
    public void realmSet$symbol_type(String symbol_type) {
        this.symbol_type = symbol_type;
    }
}
