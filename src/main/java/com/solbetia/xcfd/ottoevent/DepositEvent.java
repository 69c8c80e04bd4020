/*
 * Event for deposit-order pages that carries either a page number with its order data or a refresh
 * flag.
 */
package com.solbetia.xcfd.ottoevent;

import com.solbetia.xcfd.model.ModelDepositOrder;

public class DepositEvent {
    public DepositEvent(int page, ModelDepositOrder modelDepositOrder) {
        this.page = page;
        this.modelDepositOrder = modelDepositOrder;
    }

    /**
     * This constructor leaves page at 0 and modelDepositOrder null.
     */
    public DepositEvent(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public DepositEvent(int page) {
        this(page, null);
    }

    public int page;
    public ModelDepositOrder modelDepositOrder;

    public boolean needRefresh = false;
}
