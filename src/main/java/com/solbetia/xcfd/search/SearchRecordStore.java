/*
 * Keeps the user's search history of products and accounts in Realm. A lazily created singleton
 * serves all callers. Each method takes the caller's Realm and falls back to the default instance
 * when it is null or closed. Saves write inside a transaction and replace any stored object with
 * the same primary key. Loads return detached copies, and clearing removes both record types. Read
 * and delete errors are swallowed and reported as null or false.
 */
package com.solbetia.xcfd.search;

import com.solbetia.xcfd.model.realm_models.SearchAccount;
import com.solbetia.xcfd.model.realm_models.SearchProduct;

import io.realm.Realm;

import java.util.List;

public class SearchRecordStore {

    private static final String TAG = SearchRecordStore.class.getSimpleName();
    private static SearchRecordStore instance;

    private SearchRecordStore() {

    }

    /**
     * The lock is taken only while no instance exists; the second null check stops two racing
     * threads from each creating one.
     */
    public static SearchRecordStore getInstance() {
        if (instance == null) {
            synchronized (SearchRecordStore.class) {
                if (instance == null)
                    instance = new SearchRecordStore();
            }
        }
        return instance;
    }

    public Realm resolveRealm(Realm realm) {
        // A default instance opened here is handed back to the caller and is not closed by this
        // class.
        if (realm == null || realm.isClosed()) {
            realm = Realm.getDefaultInstance();
        }
        return realm;
    }

    public void saveProduct(Realm realm, final SearchProduct product) {
        resolveRealm(realm)
                .executeTransaction(transactionRealm -> {
                    insertProduct(product, transactionRealm);
                });
    }

    private static void insertProduct(SearchProduct product, Realm transactionRealm) {
        // copyToRealmOrUpdate replaces a stored object with the same primary key, so saving the
        // same search twice keeps one record.
        transactionRealm.copyToRealmOrUpdate(product);
    }

    public void saveAccount(Realm realm, SearchAccount account) {
        resolveRealm(realm)
                .executeTransaction(transactionRealm ->
                        insertAccount(account, transactionRealm)
                );
    }

    private static void insertAccount(SearchAccount account, Realm transactionRealm) {
        transactionRealm.copyToRealmOrUpdate(account);
    }

    public List<SearchProduct> loadProducts(Realm realm) {
        realm = resolveRealm(realm);
        // Everything read here happens between beginTransaction() and commitTransaction(), which always runs.
        realm.beginTransaction();
        List<SearchProduct> list = null;
        try {
            // copyFromRealm returns detached copies that stay usable after the Realm closes. If
            // the query throws, null is returned.
            list = realm.copyFromRealm(realm.where(SearchProduct.class).findAll());
        } catch (Exception e) {
        } finally {
            realm.commitTransaction();
        }
        return list;
    }

    public List<SearchAccount> loadAccounts(Realm realm) {
        realm = resolveRealm(realm);
        realm.beginTransaction();
        List<SearchAccount> list = null;
        try {
            // Same pattern as loadProducts: detached copies, or null on any exception.
            list = realm.copyFromRealm(realm.where(SearchAccount.class).findAll());
        } catch (Exception e) {
        } finally {
            realm.commitTransaction();
        }
        return list;
    }

    public boolean clearSearchRecords(Realm realm) {
        realm = resolveRealm(realm);
        realm.beginTransaction();
        boolean res = false;
        try {
            boolean productsFlag = realm.where(SearchProduct.class).findAll().deleteAllFromRealm();
            boolean accountsFlag = realm.where(SearchAccount.class).findAll().deleteAllFromRealm();
            // The result is true only when both deletions report true. If either call throws, res
            // stays false, and the finally block still commits.
            res = productsFlag & accountsFlag;
        } catch (Exception e) {
        } finally {
            realm.commitTransaction();
        }
        return res;
    }
}
