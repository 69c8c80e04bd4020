/*
 * Wraps one sign-in log entry holding an id and a date string.
 */
package com.solbetia.xcfd.model;

public class SignInModel {
    public static class SignInLogBean{

        public int id;
        public String date;
    }

    public SignInLogBean sign_in_log;
}
