/*
 * Lists sent red packets with a total amount kept as a string. Each RedPacketsBean has the same
 * packet fields as RedPacketModel's bean but no transaction list, and its nested user id is a
 * string.
 */
package com.solbetia.xcfd.model;

import java.util.List;

public class RedPacketsSendModel {

    public String total_amount;
    public List<RedPacketsBean> red_packets;

    public static class RedPacketsBean {

        public int category;
        public String category_name;
        public int qty;
        public String amount;
        public String remark;
        public int remaining_qty;
        public String remaining_amount;
        public boolean receive;
        public boolean bonus;
        public String uuid;
        public int status;
        public String status_name;
        public String created_at;
        public UserBean user;

        public static class UserBean {

            public String id;
            public String name;
            public String avatar_url;
        }
    }
}
