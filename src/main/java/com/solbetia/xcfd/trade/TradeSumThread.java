/*
 * Single consumer that takes queued messages in order, blocking while the queue is empty, and
 * processes each one on this thread.
 */
package com.solbetia.xcfd.trade;

import java.util.concurrent.ArrayBlockingQueue;

public class TradeSumThread extends Thread{
	@Override
	public void run() {
		ArrayBlockingQueue<String> tradeQueue = TradeDataQueue.getInstance().getTradeQueue();

		if (tradeQueue == null) {
			throw new IllegalArgumentException("请先初始化ArrayBlockingQueue");
		}
		while (true) {
			try {
				String take = tradeQueue.take();
				TradeDataQueue.getInstance().processMessage(take);
			}  catch (InterruptedException e) {
				// Interruption ends the loop; the exception reaches the handler set in
				// startThread.
				throw new RuntimeException(e);
			}

		}
	}
}
