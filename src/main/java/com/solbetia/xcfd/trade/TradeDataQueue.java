/*
 * Singleton bounded queue between the WebSocket listeners and one consumer thread. Listeners
 * enqueue raw text; TradeSumThread takes each item and calls processMessage, which turns the
 * pipe-separated fields into a map and hands it to WebSocketApi.dispatchMessage. startThread must
 * run before any enqueue, or getTradeQueue throws.
 */
package com.solbetia.xcfd.trade;

import com.solbetia.xcfd.util.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

public class TradeDataQueue {
	public final static  String           TAG         = "i";
	private static final TradeDataQueue   INSTANCE    = new TradeDataQueue();
	private              TradeSumThread   sumThread;
	private ArrayBlockingQueue<String> tradeQueue;


	public static TradeDataQueue getInstance() {
		return INSTANCE;
	}

	private TradeDataQueue() {

	}


	public void startThread() {
		// Capacity 1024 with fair ordering, so blocked producers are served first in, first out; a
		// full queue makes put block the socket listener.
		tradeQueue = new ArrayBlockingQueue<String>(1024, true);
		sumThread = new TradeSumThread();
		sumThread.setName("thread-TradeSumThread");
		sumThread.setUncaughtExceptionHandler((thread, throwable) -> handleThreadError(thread, throwable));
		sumThread.start();

	}


	private void handleThreadError(Thread t, Throwable thowable) {
		reportError(thowable, "setUncaughtExceptionHandler" +  t.getName() );
	}
	private void reportError(Throwable t, String where) {
		if(null == t){
			t = new Exception(TAG);
		}
		Logger.logError(TAG, "线程被中断: " +t.getMessage());
		CrashReporter.report(t, "计算线程问题："+sumThread.getName() + where);
	}

	public ArrayBlockingQueue<String> getTradeQueue() {
		if (tradeQueue == null) {
			throw new IllegalArgumentException("请先初始化");
		}
		return tradeQueue;
	}

	public void enqueue(String ori) {
		ArrayBlockingQueue<String> tradeQueue = TradeDataQueue.getInstance().getTradeQueue();
		try {
			tradeQueue.put(ori);
		} catch (InterruptedException e) {
			reportError(e,  " tradeQueue.put:"+ori);
		}
	}

	public void processMessage(String ori) {
		long start = System.currentTimeMillis();
		if (null != ori && ori.length() != 0) {
			try {
				// Each field splits at '=' with empty values kept: a=1|b=|c=x=y gives a to 1, b to
				// empty and c to x. A field without '=' throws and is reported below, and a
				// repeated key keeps its last value.
				String[] fields = ori.split("\\|");
				Map<String, String> map = new HashMap<>();
				for (String field : fields) {
					String[] keyVal = field.split("=", -1);
					map.put(keyVal[0], keyVal[1]);
				}

				// Parsing happens first, but nothing is dispatched while the session is
				// unavailable.
				if (!SessionManager.isAvailable()) {
					return;
				}
				WebSocketApi.dispatchMessage(map);
			} catch (Exception e) {
				e.printStackTrace();
				CrashReporter.report(TAG, new TradeDataException("fix2Object(String str)", e), "发生位置：fix2Object(String str)", true);
			}
		}
	}

	public void clearQueue(){
		tradeQueue.clear();
	}

}
