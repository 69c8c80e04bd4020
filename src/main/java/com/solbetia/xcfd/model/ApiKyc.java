/*
 * Wraps one result made of s, ticket_id and token strings.
 */
package com.solbetia.xcfd.model;

public class ApiKyc {
    public ResultBean result;

    public static class ResultBean {

        public String s;
        public String ticket_id;
        public String token;
    }
}
