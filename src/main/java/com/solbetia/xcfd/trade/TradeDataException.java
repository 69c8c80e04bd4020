/*
 * Checked exception that TradeDataQueue wraps parsing and dispatch failures in before reporting
 * them.
 */
package com.solbetia.xcfd.trade;

public class TradeDataException extends  Exception {

	public TradeDataException() {
	}

	public TradeDataException(String detailMessage) {
		super(detailMessage);
	}

	public TradeDataException(String msg, Throwable e) {
		super(msg,e);

	}
}
