/*
 * Extends BaseModel, so it carries its error field, adding the nested user.
 */
package com.solbetia.xcfd.model;

public class ModelUsersLogin extends BaseModel {
    /**
     * user : {"id":15,"superuser":false,"created_at":"2017-07-13T10:03:26+08:00","updated_at":"2017-07-16T01:29:12+08:00","firm":"MONITOR"}
     */
    public UserModel user;
}
