/*
 * Holds one red packet: its category, its total and remaining quantity and amount, its status, a
 * user summary and the transactions recorded against it. Amounts are strings here, while
 * RedPacketTransaction.amount is a double, so the two need converting before they can be compared.
 */
package com.solbetia.xcfd.model;

import java.util.List;

public class RedPacketModel {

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
        public RedPacketUser user;
        public List<RedPacketTransaction> red_packet_transactions;

        public static class RedPacketUser {

            public String id;
            public String name;
            public String avatar_url;
        }

    }
}
