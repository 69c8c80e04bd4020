/*
 * Event that wraps one UserModel for delivery to subscribers.
 */
package com.solbetia.xcfd.ottoevent;

import com.solbetia.xcfd.model.UserModel;

public class ModelUserEvent {
    public UserModel userModel;

    public ModelUserEvent(UserModel userModel) {
        this.userModel = userModel;
    }
}
