/*
 * Holds an error model: getErrMsg resolves errCode through WebSocketConfig on each call, while
 * toString prints the stored errMsg field instead.
 */
package com.solbetia.xcfd.model.websocket;

import com.solbetia.xcfd.trade.WebSocketConfig;

public class WsError extends WsBaseModel {

    private String errMsg;


    public String getErrMsg() {
    	return WebSocketConfig.getErrorMsgByCode(errCode);
    }

	@Override
	public String toString() {
		return "WsError{modelCategory='" + modelCategory + "', errMsg='" + errMsg + "', errCode='" + errCode + "'}";
	}

}
