/*
 * Holds the user's selected varieties as a list, each with an id and a name.
 */
package com.solbetia.xcfd.model;

import java.util.List;

/**
 * 用户选择品种
 */

public class UserCtiesModel {
    public List<UserCties> user_cties;

    public static class UserCties {

        public String id;
        public String name;
    }
}
