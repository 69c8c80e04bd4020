/* Stand-in for Wilddog's AuthData (not served): who signed in. */
package com.wilddog.client;

public class AuthData {
    private final String uid;

    AuthData(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
