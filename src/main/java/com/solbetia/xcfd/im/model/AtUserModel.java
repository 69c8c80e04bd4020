/*
 * Pairs a user id with the display name used when mentioning that user in a message.
 */
package com.solbetia.xcfd.im.model;

/**
 * im @ 用户实体类
 *
 */

public class AtUserModel {

    public String userID;
    public String userName;

    public AtUserModel(String userID, String userName) {
        this.userID = userID;
        this.userName = userName;
    }
}
