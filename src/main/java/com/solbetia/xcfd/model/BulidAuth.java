/*
 * Wraps one authentication entry: id, provider name, creation time text and username.
 */
package com.solbetia.xcfd.model;

public class BulidAuth {

    public BulidAuthBean authentication;

    public static class BulidAuthBean {

        public int id;
        public String provider;
        public String created_at;
        public String username;
    }
}
