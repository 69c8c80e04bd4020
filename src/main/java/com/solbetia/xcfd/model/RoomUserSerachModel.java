/*
 * Holds a room member's id, nickname, avatar and grouping letter for search.
 */
package com.solbetia.xcfd.model;

public class RoomUserSerachModel {
    public String userID;
    public String nick;
    public String avatar;
    public String letter;//子母

}
