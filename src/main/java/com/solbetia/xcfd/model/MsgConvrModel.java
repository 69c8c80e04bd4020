package com.solbetia.xcfd.model;

/**
 * One message from sender to receiver; read tells whether it was read.
 */
public class MsgConvrModel {

    /**
     * id : 529dc81ef69132976a89e22ddb299617
     * content : 怎么回事的
     * sender : {"id":2,"superuser":true}
     * receiver : {"id":3,"superuser":true}
     * created_at : 2017-07-06T13:55:09+08:00
     * read : false
     */
    public String id;
    public String content;
    public UserModel sender;
    public UserModel receiver;
    public String created_at;
    public boolean read;
}
