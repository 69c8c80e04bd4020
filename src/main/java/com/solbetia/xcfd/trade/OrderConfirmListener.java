/*
 * Click handler that fixes one order's settings at construction; on click it passes them, together
 * with the clicked view, to OrderManager.placeOrderAfterConfirm.
 */
package com.solbetia.xcfd.trade;

import android.view.View;

public final class OrderConfirmListener implements View.OnClickListener {
    private final OrderManager manager;
    private final String symbol;
    private final boolean isLimit;
    private final double limitPrice;
    private final boolean isStop;
    private final double stopPrice;
    private final boolean isLimitStop;
    private final double stopLimitPrice;
    private final double limitStopPrice;
    private final boolean isSaveLimit;
    private final boolean isSaveStop;
    private final int orderType;
    private final String remark;

    /**
     * Arguments map to fields by position: slp is stopLimitPrice and lsp is limitStopPrice, and
     * both reach placeOrderAfterConfirm in that order, so swapping them at a call site silently
     * swaps the two prices.
     */
    public OrderConfirmListener(OrderManager m, String sym, boolean il, double lp, boolean is, double sp, boolean lisl, double slp, double lsp, boolean savel, boolean saves, int otype, String rk) {
        manager = m;
        symbol = sym;
        isLimit = il;
        limitPrice = lp;
        isStop = is;
        stopPrice = sp;
        isLimitStop = lisl;
        stopLimitPrice = slp;
        limitStopPrice = lsp;
        isSaveLimit = savel;
        isSaveStop = saves;
        orderType = otype;
        remark = rk;
    }

    /**
     * All fields are final, so changes made after the listener was created never reach the order;
     * a new listener is needed.
     */
    @Override
    public final void onClick(View v) {
        manager.placeOrderAfterConfirm(symbol, isLimit, limitPrice, isStop, stopPrice, isLimitStop, stopLimitPrice, limitStopPrice, isSaveLimit, isSaveStop, orderType, remark, v);
    }
}
