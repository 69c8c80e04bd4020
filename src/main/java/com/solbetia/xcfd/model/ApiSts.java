/*
 * Wraps one token bean made of key id, key secret, security token, expiration and upload path
 * strings.
 */
package com.solbetia.xcfd.model;

public class ApiSts {


    public AliyunTokenBean aliyun_token;

    public static class AliyunTokenBean {

        public String access_key_id;
        public String access_key_secret;
        public String security_token;
        public String expiration;
        public String uploadPath;
    }
}
