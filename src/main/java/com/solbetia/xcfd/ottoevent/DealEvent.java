/*
 * Event that carries one OrderModel to subscribers, such as an updated order.
 */
package com.solbetia.xcfd.ottoevent;

import com.solbetia.xcfd.model.OrderModel;

public class DealEvent {
    public DealEvent(OrderModel data) {
        this.data = data;
    }
    public OrderModel data;
}
