/*
 * Plain data holder for a red packet message's title, id and content text, with no behaviour of
 * its own.
 */
package com.solbetia.xcfd.im.custom;

public class ImRedPacketModel {
    public String title;
    public String redPacketID;
    public String content;
}
