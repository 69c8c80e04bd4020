/*
 * One gift option with price, category, image link and flags for whether an address or a recharge
 * number is needed.
 */
package com.solbetia.xcfd.model;

public class GiftModel {
    public boolean need_address;
    public double price;
    public int id;
    public int category;
    public String image_url;
    public boolean need_recharge_no;
}
