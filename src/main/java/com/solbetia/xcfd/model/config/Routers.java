/*
 * Stores one route entry in Realm, mapping a unique key to an Android class name and a login flag.
 * Two helpers derive from class_android either the part after its last dot or the name prefixed
 * with the app package.
 */
package com.solbetia.xcfd.model.config;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class Routers extends RealmObject implements Serializable {

    @PrimaryKey
    public String key;
    public String class_android;
    public boolean login;


    /**
     * 获取activity的简单类名
     */
    public String getRouterSimpleClassName() {
        String simpleClassName = null;
        if (this.class_android == null) {
            return simpleClassName;
        }
        // For "ui.MainActivity", lastIndexOf gives 2 and the substring is "MainActivity"; a null
        // class or a name with no dot returns null.
        int lastIndexOf = this.class_android.lastIndexOf(".");
        if (lastIndexOf == -1) {
            return simpleClassName;
        }
        if (this.class_android.length() < lastIndexOf + 1) {
            return simpleClassName;
        }

        simpleClassName = this.class_android.substring(lastIndexOf + 1);
        return simpleClassName;
    }


    /**
     * 获取activity的绝对路径
     */
    public String getRouterFullClassPath(){
        String packageName = "com.solbetia.xcfd";
        String fullClassPath = null;
        if (this.class_android == null) {
            return fullClassPath;
        }
        // This is plain concatenation with no separator, so class_android has to begin with its
        // own dot: ".ui.MainActivity" gives "com.solbetia.xcfd.ui.MainActivity".
        fullClassPath = packageName + this.class_android;
        return fullClassPath;
    }

    public String realmGet$key() {
        return key;
    }

    public boolean realmGet$login() {
        return login;
    }
}
