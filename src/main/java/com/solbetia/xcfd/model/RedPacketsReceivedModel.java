/*
 * Received red-packet transactions, with the total amount kept as a string.
 */
package com.solbetia.xcfd.model;

import java.util.List;

public class RedPacketsReceivedModel {

    public String total_amount;
    public List<RedPacketTransaction> red_packet_transactions;

}
