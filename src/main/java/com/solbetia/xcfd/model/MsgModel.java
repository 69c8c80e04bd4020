package com.solbetia.xcfd.model;

/**
 * A message entry with a single participant instead of sender and receiver.
 */
public class MsgModel {

    /**
     * id : 6e8ae11056b99b0c4d728a2bb3c349a9
     * content : 怎么回事的11
     * participant : {"id":4,"superuser":false}
     * created_at : 2017-07-06T14:32:24+08:00
     */
    public String id;
    public String content;
    public UserModel participant;
    public String created_at;

}
