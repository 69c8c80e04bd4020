/*
 * Wrapper holding one Identity record with id, name, id_num and created_at strings.
 */
package com.solbetia.xcfd.model;

public class IdentityModel {

    public Identity identity;

    public static class Identity {

        public String id;
        public String name;
        public String id_num;
        public String created_at;
    }
}
