/*
 * Holds a result map from string keys to Router entries, with no logic.
 */
package com.solbetia.xcfd.model.realm_models;

import java.util.Map;

public class RouterMap {
    public Map<String, Router> result;
}
