/*
 * Holds a list of authentication records, each with an int id and provider, username and
 * created_at strings.
 */
package com.solbetia.xcfd.model;

import java.util.List;

public class ApiAuthentication {


    public List<AuthenticationsBean> authentications;

    public static class AuthenticationsBean {

        public int id;

        public String provider;
        public String username;
        public String created_at;


    }
}
