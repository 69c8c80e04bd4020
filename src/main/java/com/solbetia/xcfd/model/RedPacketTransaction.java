/*
 * Records one red-packet transfer with its amount, remark, bonus flag, sender and receiver, plus a
 * summary of the packet it came from. Its nested RedPacketBean repeats the fields of
 * RedPacketModel.RedPacketBean except the transaction list, and its user is a UserBean whose id is
 * an int. Sender, Receiver and RedPacketModel's user keep their ids as strings.
 */
package com.solbetia.xcfd.model;

/**
 * 更送给我的红包数据
 */
public class RedPacketTransaction {

    public double amount;
    public String remark;
    public String created_at;
    public boolean bonus;
    public Sender sender;
    public Receiver receiver;
    public RedPacketBean red_packet;

    public static class RedPacketBean {

        public int category;
        public String category_name;
        public int qty;
        public String amount;
        public String remark;
        public int remaining_qty;
        public String remaining_amount;
        public boolean receive;
        public String uuid;
        public boolean bonus;
        public int status;
        public String status_name;
        public String created_at;
        public UserBean user;

        public static class UserBean {

            public int id;
            public String name;
            public String avatar_url;
        }
    }

    public static class Sender {

        public String id;
        public String name;
        public String avatar_url;
    }

    public static class Receiver {

        public String id;
        public String name;
        public String avatar_url;
    }
}
