/*
 * Wraps one UserModel reference in a public field set by the constructor.
 */
package com.solbetia.xcfd.event2;

import com.solbetia.xcfd.model.UserModel;

public class UserEvent {

    public UserModel user;

    public UserEvent(UserModel user) {
        this.user = user;
    }
}
