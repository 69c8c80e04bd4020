/*
 * Pairs a boolean b with a string u, and toString prints both, quoting u.
 */
package com.solbetia.xcfd.model;

public class ApiCm {


    public boolean b;
    public String u;


    @Override
    public String toString() {
        return "ApiCm{" +
                "b=" + b +
                ", u='" + u + '\'' +
                '}';
    }
}
