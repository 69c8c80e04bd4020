/*
 * Holds a push notification's type together with an optional conversation message (sender,
 * receiver, text), a related product and a notification id.
 */
package com.solbetia.xcfd.model;

public class NotificationModel {
    public static class JPushConverModel {
        public UserModel sender;
        public UserModel receiver;
        public String content;
    }

    public String type;
    public JPushConverModel message;
    public ProductModel product;
    public int notificationId;
}
