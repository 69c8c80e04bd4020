/*
 * Serializable wrapper that carries one UserModel under the user key.
 */
package com.solbetia.xcfd.model;

import java.io.Serializable;

/**
 * 粉丝和关注人model
 */

public class UserDetailModel implements Serializable {
    public UserModel user;


}
