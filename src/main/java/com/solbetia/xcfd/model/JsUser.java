/*
 * Plain user record that is filled only through its all-fields constructor.
 */
package com.solbetia.xcfd.model;

public class JsUser {

    public String id;
    public String name;
    public String avatar_url;
    public String email;
    public String authentication_token;
    public String summary;
    /**
     * The only constructor always overwrites both field defaults, so a null phone argument leaves
     * phone null.
     */
    public String phone = "";
    public String gender;
    public int level = 1;

    public JsUser(String id, String name, String avatar_url, String email
            , String authentication_token, String summary, String phone
            , String gender, int level) {
        this.id = id;
        this.name = name;
        this.avatar_url = avatar_url;
        this.email = email;
        this.authentication_token = authentication_token;
        this.summary = summary;
        this.phone = phone;
        this.gender = gender;
        this.level = level;
    }
}
