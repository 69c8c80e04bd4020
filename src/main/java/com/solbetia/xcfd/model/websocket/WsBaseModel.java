/*
 * Adds a category and an error code, both matched by field name; WsError reads errCode.
 */
package com.solbetia.xcfd.model.websocket;

public abstract class WsBaseModel extends BaseModel {

    public String modelCategory;
    public String errCode;

}
