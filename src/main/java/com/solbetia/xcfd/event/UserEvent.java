/*
 * Event-bus payload that pairs a user model with an accompanying string value.
 */
package com.solbetia.xcfd.event;

import com.solbetia.xcfd.model.UserModel;

/**
 * 用户相关
 */

public class UserEvent {
    public UserModel user;
    public String value;

    public UserEvent(UserModel user, String value) {
        this.user = user;
        this.value = value;
    }
}
