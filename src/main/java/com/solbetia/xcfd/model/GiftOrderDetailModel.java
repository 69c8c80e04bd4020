/*
 * Holder whose single field wraps one GiftOrderModel under the name gift_order.
 */
package com.solbetia.xcfd.model;

public class GiftOrderDetailModel {
    public GiftOrderModel gift_order;
}
