/*
 * Realm-stored routing entry linking a string key and login flag to a class_android path. The
 * realmGet$ and realmSet$ accessors read and write the public fields directly, and two helpers
 * derive class names from class_android.
 */
package com.solbetia.xcfd.model.realm_models;

import io.realm.RealmObject;

public class Router extends RealmObject {
    public String key;
    public boolean login;
    public String class_android;

    public String realmGet$class_android() {
        return class_android;
    }

    public String realmGet$key() {
        return key;
    }

    public boolean realmGet$login() {
        return login;
    }

    public void realmSet$class_android(String class_android) {
        this.class_android = class_android;
    }

    public void realmSet$key(String key) {
        this.key = key;
    }

    public void realmSet$login(boolean login) {
        this.login = login;
    }

    //获取Class类名，并转换为全路径
    public String getRouterSimpleClassName() {
        if (realmGet$class_android() == null) return null;
        // Takes the text after the last dot, e.g. .ui.MainActivity gives MainActivity; a value
        // with no dot gives null, and one ending in a dot gives an empty string.
        int i = realmGet$class_android().lastIndexOf(".");
        if (i == -1) return null;
        if (realmGet$class_android().length() < i + 1) return null;
        return realmGet$class_android().substring(i + 1);
    }

    public String getRouterFullClassPath() {
        if (realmGet$class_android() == null) return null;
        // The package prefix is joined without a separator, so the stored value must start with a
        // dot: .ui.MainActivity becomes com.solbetia.xcfd.ui.MainActivity.
        return "com.solbetia.xcfd" + realmGet$class_android();
    }
}
