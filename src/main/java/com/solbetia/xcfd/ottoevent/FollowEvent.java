/*
 * Event that carries a UserModel together with a class name, both stored as given.
 */
package com.solbetia.xcfd.ottoevent;

import com.solbetia.xcfd.model.UserModel;

public class FollowEvent {
    public FollowEvent(UserModel user, String className) {
        this.user = user;
        this.className = className;
    }

    public UserModel user;
    public String className;
}
