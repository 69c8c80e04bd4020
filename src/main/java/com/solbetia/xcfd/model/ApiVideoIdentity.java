/*
 * Wraps one identity record: an id, an identification number, a name and a creation time string.
 */
package com.solbetia.xcfd.model;

public class ApiVideoIdentity {


    public AdvancedIdentityBean advanced_identity;

    public static class AdvancedIdentityBean {

        public int id;
        public String identification_number;
        public String name;
        public String created_at;
    }
}
