/*
 * Flat record of one followed order: user id, avatar, name, symbol name and a time held as a long.
 */
package com.solbetia.xcfd.model;

public class FollwOrderRecord {
    public String userId;
    public String avatar_url;
    public String name;
    public String symbolZh;
    public long time;
}
