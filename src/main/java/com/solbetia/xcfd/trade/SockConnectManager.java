/*
 * Manages two OkHttp WebSockets, one to the market URL for prices and one to the trade URL for
 * orders, plus the symbol sets subscribed over the price socket. connect uses the stored token, or
 * first runs fetchToken, which keeps requesting a token until one arrives and then calls connect
 * again. Each socket is opened inside an Rx flow whose listener emits on open and on every
 * message; a timeout with no emission errors the flow, and retry re-runs the task, which may
 * reopen the socket. Text from both sockets goes to TradeDataQueue.
 */
package com.solbetia.xcfd.trade;

import android.text.TextUtils;

import com.blankj.utilcode.util.ObjectUtils;
import com.solbetia.app.ApiUrls;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.UserApi;
import com.solbetia.xcfd.util.DeviceInfo;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.NetworkUtils2;
import org.apache.commons.lang3.StringUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import retrofit2.Call;

public class SockConnectManager {
	//连接相关
	private final OkHttpClient httpClient;
	private Request priceRequest;
	private Request orderRequest;
	private WebSocket priceSocket;
	private WebSocket orderSocket;
	private String socketToken;
	//0 断开 1 连接中 2 已连接 -1 失败
	private int orderStatus;
	private int priceStatus;
	/**
	 * Read when each connect flow is first built, so changing it afterwards does not alter an
	 * existing flow's timeout.
	 */
	public  static long timeoutSeconds  = 30;


	//批量订阅用单个列表订阅、合约订阅用两个列表来操作
	private Set<String> batchSymbols        = new HashSet<>();
	/**
	 * Symbols from the latest setSymbols call with slashes removed; batchSymbols keeps symbols
	 * exactly as given to addSymbols.
	 */
	private Set<String> currentSymbols      = new HashSet<>();
	private Set<String> currentBaseSymbols  = new HashSet<>();
	/**
	 * Filled by addSymbol and addPendingSymbols; setSymbols neither resends nor removes symbols
	 * that are in here.
	 */
	private Set<String> pendingSymbols      = new HashSet<>();
	private Set<String> pendingBaseSymbols  = new HashSet<>();


	//计算好差
	private Set<String> diffSymbols     = new HashSet<>();
	/**
	 * Together with diffSymbols, scratch sets reused by several methods; their content only means
	 * something within the call that filled them.
	 */
	private Set<String> diffBaseSymbols = new HashSet<>();

	//记录上次状态
	private Set<String> lastSymbols     = new HashSet<>();
	/**
	 * Between setSymbols calls, these equal the previous current sets; during a call they briefly
	 * hold the union of old and new.
	 */
	private Set<String> lastBaseSymbols = new HashSet<>();

	//记录价格连接建立后是否需要重新订阅
	private boolean reconnectPending;

	private Disposable orderDisposable;
	private Disposable priceDisposable;
	private Observable<String> orderConnectFlow;
	private Observable<String> priceConnectFlow;

	private Observable<String> tokenFlow;
	private Disposable tokenDisposable;



	public static SockConnectManager getInstance() {
		return SockManagerHolder.instance;
	}

	private static class SockManagerHolder{
		static SockConnectManager instance = new SockConnectManager();
	}


	public SockConnectManager() {
		httpClient = new OkHttpClient()
				.newBuilder()
				.connectTimeout(10L, TimeUnit.SECONDS)
				.readTimeout(10L, TimeUnit.SECONDS)
				.writeTimeout(10L, TimeUnit.SECONDS)
				.retryOnConnectionFailure(true)
				.pingInterval(30L, TimeUnit.SECONDS)
				.build();
	}


	/**
	 * Re-reads the token on every call. With no token, only the token loop starts, and the sockets
	 * open when its success handler calls connect again.
	 */
	public synchronized SockConnectManager connect(){
		socketToken = SolbeTiaApplication.getInstance().getToken();
		if(TextUtils.isEmpty(socketToken)) {
			fetchToken();
		}
		else {
			connectOrder();
			connectPrice();
		}
		return this;
	}


	private Call<BaseModel>  tokenCall;

	ResponseCallback<BaseModel> tokenListener;
	private void fetchToken() {
		// Nothing to do without a logged-in user model, or when a token is already stored.
		if (SolbeTiaApplication.getInstance().getUserModel() == null || !TextUtils.isEmpty(SolbeTiaApplication.getInstance()
				.getToken())) {
			return;
		}
		if (tokenListener == null) {
			tokenListener = new ResponseCallback<BaseModel>() {

				@Override
				public void onResp(BaseModel response, HeaderModel header) {
					handleResponse(response, header);
				}

				public void handleResponse(BaseModel body, HeaderModel header) {
					if (body != null && !TextUtils.isEmpty(body.th_token)) {
						// Disposing first stops the retry loop before connect runs.
						tokenDisposable.dispose();
						SolbeTiaApplication.getInstance().setToken(body.th_token);
						WebSocketApi.syncAccountAndHolds();
						connect();
					}
				}

				@Override
				public void handleErr(BaseModel body, int requestId) {

				}
			};
		}
		if(tokenFlow == null){
			// requestToken never emits, so the 10-second timeout always errors the flow and retry
			// runs it again: a token request goes out about every 10 seconds until the success
			// handler disposes the subscription.
			tokenFlow = Observable.<String>create(emitter -> {requestToken(emitter);})
					.timeout(10, TimeUnit.SECONDS)
					.retry();
		}

		if((tokenDisposable == null || tokenDisposable.isDisposed())   && tokenFlow != null) {

			tokenDisposable = tokenFlow.subscribe();
		}
	}


	private void requestToken(ObservableEmitter emitter ) throws  Exception{
		// Without a user or network, no request is sent; the next timeout simply tries again.
		if (SolbeTiaApplication.getInstance().getUserModel() == null||!NetworkUtils2.isConnected()) {
			return ;
		}

		tokenCall = UserApi.fetchSocketToken(SolbeTiaApplication.getInstance()
				.getUserModel().authentication_token, tokenListener);
	}



	private void connectPrice() {
		if (priceStatus == 1 || priceStatus == 2) {
			return;
		}

		//超时未收到消息时 retry 会重新执行连接
		if (priceConnectFlow == null) {
			priceConnectFlow = Observable.<String>create(emitter -> {priceTask(emitter);})
					.timeout(timeoutSeconds, TimeUnit.SECONDS)
					.retry();
		}
		// Subscribing only when no live subscription exists keeps a single reconnect loop per
		// socket.
		if((priceDisposable == null || priceDisposable.isDisposed())  && priceConnectFlow != null) {
			priceDisposable = priceConnectFlow.subscribe();
		}
	}



	private void priceTask(ObservableEmitter observableEmitter) throws  Exception {

		// Reconnects when the socket is not connected, or when it is connected with price symbols
		// but the timeout saw no message. A connected socket with no price symbols is left alone,
		// so with the default 30 seconds the timeout fires every 30 seconds and does nothing.
		if (!isPriceReady() || hasPriceSymbols()) {
			connectPriceSocket(observableEmitter);
		}

	}


	private void connectPriceSocket(ObservableEmitter<String> observableEmitter) {
		// An empty token ends the attempt without emitting, so the timeout triggers another try.
		if (TextUtils.isEmpty(socketToken)) {
			return;
		}
		if (priceRequest == null) {
			// The request, with the token in its protocol header, is built once and reused;
			// disconnectAll(true) clears it so that a new token is used.
			priceRequest = buildRequest(socketToken, ApiUrls.marketUrl);
		}
		if (priceSocket != null) {
			// Flagged so the replacement socket resends all subscriptions when it opens.
			reconnectPending = true;
			if (isPriceReady()) {
				sendPriceHeartbeat();
				priceSocket.close(1001, "Price重连 关闭上一个Socket");
			}
		}

		setPriceStatus(1);
		if (priceRequest == null) {
			return;
		}

		priceSocket = httpClient.newWebSocket(priceRequest, new  WebSocketListener() {
			@Override
			public void onOpen(WebSocket webSocket, Response response) {
				super.onOpen(webSocket, response);

				setPriceStatus(2);

				observableEmitter.onNext("onOpen");
				// Locked on the manager so the synchronized symbol methods cannot change the flag
				// or the sets while they are being resent.
				synchronized (SockConnectManager.this) {
					if (reconnectPending) {
						resubscribePrice();
					}
					reconnectPending = false;
				}
			}

			@Override
			public void onMessage(WebSocket webSocket, String text) {
				super.onMessage(webSocket, text);
				observableEmitter.onNext("onMessage");
				if (priceStatus != 2) {
					setPriceStatus(2);
				}
				// Parsing happens on the queue's consumer thread; put blocks this listener thread
				// when the queue is full.
				TradeDataQueue.getInstance().enqueue(text);
			}

			@Override
			public void onClosed(WebSocket webSocket, int code, String reason) {
				super.onClosed(webSocket, code, reason);
				setPriceStatus(0);
			}

			@Override
			public void onFailure(WebSocket webSocket, Throwable
					t, Response response) {
				super.onFailure(webSocket, t, response);
				// Failure does not end the Rx flow: the silence triggers the timeout, retry
				// reconnects, and this flag resubscribes on open.
				reconnectPending = true;
				setPriceStatus(-1);
			}
		});
	}



	private void connectOrder() {
		if (TextUtils.isEmpty(socketToken)) {
			Logger.logError("SockConnectManager", "connectOrder: socket token is null please check it");
			return;
		}
		Logger.logDebug("SockConnectManager", "connectOrder:orderStatus= " + orderStatus);

		if (orderStatus == 1 || orderStatus == 2) {
			return;
		}

		//超时未收到消息时 retry 会重新执行连接
		if (orderConnectFlow == null) {
			orderConnectFlow = Observable.<String>create(emitter -> {orderTask(emitter);})
					.timeout(timeoutSeconds, TimeUnit.SECONDS)
					.retry();
		}
		if((orderDisposable == null || orderDisposable.isDisposed())  && orderConnectFlow != null) {
			orderDisposable = orderConnectFlow.subscribe();
		}
	}



	private void orderTask(ObservableEmitter observableEmitter) throws  Exception {

		// When connected but with no current symbols or base currencies, a timeout only logs and
		// leaves the socket open; otherwise the socket is reopened.
		if (isOrderReady() && !hasOrderSymbols()) {
			Logger.logError("SockConnectManager","subscribe:无持仓订阅 无需重连");
		}else {
			connectOrderSocket(observableEmitter);
		}

	}


	private void connectOrderSocket(ObservableEmitter<String> observableEmitter) {
		if (orderRequest == null) {
			orderRequest = buildRequest(socketToken, ApiUrls.tradeUrl);
		}
		if (orderSocket != null) {
			sendOrderHeartbeat();
			orderSocket.close(1001, "Order重连 关闭上一个Socket");
		}

		setOrderStatus(1);
		if (orderRequest == null) {
			return;
		}

		orderSocket = httpClient.newWebSocket(orderRequest, new  WebSocketListener() {
			@Override
			public void onOpen(WebSocket webSocket, Response response) {
				super.onOpen(webSocket, response);

				setOrderStatus(2);

				observableEmitter.onNext("onOpen");
				requestOrderData();

			}

			@Override
			public void onMessage(WebSocket webSocket, String text) {
				super.onMessage(webSocket, text);
				observableEmitter.onNext("onMessage");
				if (orderStatus != 2) {
					setOrderStatus(2);
				}
				TradeDataQueue.getInstance().enqueue(text);
			}

			@Override
			public void onClosed(WebSocket webSocket, int code, String reason) {
				super.onClosed(webSocket, code, reason);
				setOrderStatus(0);
			}

			@Override
			public void onFailure(WebSocket webSocket, Throwable
					t, Response response) {
				super.onFailure(webSocket, t, response);
				setOrderStatus(-1);
			}
		});
	}


	public WebSocket getOrderSocket() {
		return orderSocket;
	}

	public WebSocket getPriceSocket() {
		return priceSocket;
	}

	String osVersion;
	String deviceId;

	/**
	 * Base-currency sets are not counted, so they alone never make priceTask reconnect a connected
	 * socket.
	 */
	private boolean hasPriceSymbols() {
		return pendingSymbols.size() > 0 || currentSymbols.size() > 0 || batchSymbols.size() > 0;
	}


	private boolean hasOrderSymbols() {
		return currentSymbols.size() > 0 || currentBaseSymbols.size() > 0;
	}


	public void requestOrderData() {
		if (orderSocket != null) {
			orderSocket.send("35=AS");
			orderSocket.send("35=PO");
		}
	}


	private void resubscribePrice() {
		if (priceSocket == null) {
			return;
		}

		diffSymbols.clear();
		diffBaseSymbols.clear();
		// Sends the union of pending, current and batch symbols in one sendSubscribe with flag
		// true, and the union of current and pending base currencies in one sendUnsubscribe with
		// flag true. Example: pending {EURUSD} and current {EURUSD, GBPUSD} produce one message
		// listing each symbol once.
		diffSymbols.addAll(pendingSymbols);
		diffSymbols.addAll(currentSymbols);
		diffSymbols.addAll(batchSymbols);
		diffBaseSymbols.addAll(currentBaseSymbols);
		diffBaseSymbols.addAll(pendingBaseSymbols);

		if (!diffSymbols.isEmpty()) {
			sendSubscribe(StringUtils.join(diffSymbols, ","), true);
		}
		if (!diffBaseSymbols.isEmpty()) {
			sendUnsubscribe(StringUtils.join(diffBaseSymbols, ","), true);
		}
	}


	public void addSymbols(Collection<String> symbols ){
		if(ObjectUtils.isEmpty(symbols)){
			return;
		}
		// Pending is updated before batch because addPendingSymbols skips anything already in
		// batch; for symbols given without slashes, reversing the order would send nothing.
		addPendingSymbols(symbols);
		batchSymbols.addAll(symbols);
	}

	public void removeSymbols(Collection<String> symbols ){
		if(ObjectUtils.isEmpty(symbols)){
			return;
		}
		// Batch is emptied first so that removePendingSymbols, which keeps symbols still in batch,
		// can send their removal.
		batchSymbols.removeAll(symbols);
		removePendingSymbols(symbols);

	}


	/**
	 * 增加symbole 操作
	 */

	public synchronized SockConnectManager setSymbols(Collection<String> symbols) {
		if (null == symbols || symbols.isEmpty()) {
			// Empty or null input drops everything from the last call: symbols not also pending go
			// through sendSubscribe with flag false, and base currencies not also pending go
			// through sendUnsubscribe with flag false.
			if (!currentSymbols.isEmpty()) {
				if (!pendingSymbols.isEmpty()) {
					currentSymbols.removeAll(pendingSymbols);
				}
				if (!currentSymbols.isEmpty()) {
					sendSubscribe(StringUtils.join(currentSymbols, ","), false);
				}
			}
			if (!currentBaseSymbols.isEmpty()) {
				if (!pendingBaseSymbols.isEmpty()) {
					currentBaseSymbols.removeAll(pendingBaseSymbols);
				}
				if (!currentBaseSymbols.isEmpty()) {
					sendUnsubscribe(StringUtils.join(currentBaseSymbols, ","), false);
				}
			}
			currentSymbols.clear();
			currentBaseSymbols.clear();
			lastSymbols.clear();
			lastBaseSymbols.clear();
			return this;
		}

		diffSymbols.clear();
		diffBaseSymbols.clear();
		currentSymbols.clear();
		currentBaseSymbols.clear();

		for (String symbol : symbols) {
			if (symbol.contains("/")) {
				symbol = symbol.replace("/", "");
			}
			currentSymbols.add(symbol);
			// lastSymbols still holds the previous call's symbols, so add returns true only for a
			// newly added one; symbols already pending are skipped.
			if (lastSymbols.add(symbol) && !pendingSymbols.contains(symbol)) {
				diffSymbols.add(symbol);
			}

			// Symbols ending in USD need no base currency, and a base of USD is ignored.
			if (!symbol.endsWith("USD")) {
				String baseSymbol = WebSocketConfig.getCurrency(symbol);
				if (!TextUtils.isEmpty(baseSymbol) && !baseSymbol.equals("USD")) {
					currentBaseSymbols.add(baseSymbol);
					if (lastBaseSymbols.add(baseSymbol) && !pendingBaseSymbols.contains(baseSymbol)) {
						diffBaseSymbols.add(baseSymbol);
					}
				}
			}
		}

		if (!lastSymbols.isEmpty()) {
			// lastSymbols now holds old plus new, and removing current and pending leaves only
			// what was dropped. Example: previous {EURUSD, GBPUSD}, new [EUR/USD, AUDUSD], nothing
			// pending: the diff is {AUDUSD}, this step leaves {GBPUSD}, which goes out with flag
			// false, and then AUDUSD goes out with flag true.
			lastSymbols.removeAll(currentSymbols);
			lastSymbols.removeAll(pendingSymbols);
			if (!lastSymbols.isEmpty()) {
				sendSubscribe(StringUtils.join(lastSymbols, ","), false);
			}
		}
		if (!lastBaseSymbols.isEmpty()) {
			lastBaseSymbols.removeAll(currentBaseSymbols);
			lastBaseSymbols.removeAll(pendingBaseSymbols);
			if (!lastBaseSymbols.isEmpty()) {
				sendUnsubscribe(StringUtils.join(lastBaseSymbols, ","), false);
			}
		}

		lastSymbols.clear();
		lastBaseSymbols.clear();
		lastSymbols.addAll(currentSymbols);
		lastBaseSymbols.addAll(currentBaseSymbols);

		// Without a price socket the diffs are not sent; the flag makes the first onOpen send the
		// full sets instead.
		if (priceSocket != null) {
			if (!diffSymbols.isEmpty()) {
				sendSubscribe(StringUtils.join(diffSymbols, ","), true);
			}
			if (!diffBaseSymbols.isEmpty()) {
				sendUnsubscribe(StringUtils.join(diffBaseSymbols, ","), true);
			}
		} else {
			reconnectPending = true;
		}

		return this;
	}


	public synchronized SockConnectManager addSymbol(String symbol) {
		if (!TextUtils.isEmpty(symbol)) {
			if (symbol.contains("/")) {
				symbol = symbol.replace("/", "");
			}
			if (pendingSymbols.add(symbol) && !currentSymbols.contains(symbol) && !batchSymbols
					.contains(symbol)) {
				if (priceSocket != null) {
					sendSubscribe(symbol, true);
				} else {
					reconnectPending = true;
				}
			}
		}

		return this;
	}

	public synchronized SockConnectManager addPendingSymbols(Collection<String> symbols) {
		if (null != symbols && !symbols.isEmpty()) {
			diffSymbols.clear();
			for (String symbol : symbols) {
				if (symbol.contains("/")) {
					symbol = symbol.replace("/", "");
				}
				// Collects every newly pending symbol not covered by current or batch, then sends
				// them as one comma-joined message.
				if (pendingSymbols.add(symbol) && !currentSymbols.contains(symbol) && !batchSymbols
						.contains(symbol)) {
					diffSymbols.add(symbol);
				}
			}

			if (!diffSymbols.isEmpty()) {
				if (priceSocket != null) {
					sendSubscribe(StringUtils.join(diffSymbols, ","), true);
				} else {
					reconnectPending = true;
				}
			}
		}

		return this;
	}


	public synchronized SockConnectManager addBaseSymbol(String symbol) {
		if (TextUtils.isEmpty(symbol) || symbol.endsWith("USD")) {
			return this;
		}
		if (symbol.contains("/")) {
			symbol = symbol.replace("/", "");
		}
		String baseSymbol = WebSocketConfig.getCurrency(symbol);
		if (TextUtils.isEmpty(baseSymbol) || baseSymbol.equals("USD")) {
			return this;
		}
		// Base currencies from addBaseSymbol go through sendUnsubscribe with flag true, the same
		// way setSymbols adds them.
		if (pendingBaseSymbols.add(baseSymbol) && !currentBaseSymbols.contains(baseSymbol)) {
			if (priceSocket != null) {
				sendUnsubscribe(baseSymbol, true);
			} else {
				reconnectPending = true;
			}
		}

		return this;
	}


	/**
	 * 移出方法
	 */

	public synchronized SockConnectManager removeSymbol(String symbol) {
		if (!TextUtils.isEmpty(symbol)) {
			if (symbol.contains("/")) {
				symbol = symbol.replace("/", "");
			}
			pendingSymbols.remove(symbol);
			if (priceSocket != null && !currentSymbols.contains(symbol) && !batchSymbols
					.contains(symbol)) {
				sendSubscribe(symbol, false);
			}
		}

		return this;
	}

	public synchronized SockConnectManager removePendingSymbols(Collection<String> symbols) {
		if (null != symbols && !symbols.isEmpty()) {
			diffSymbols.clear();
			for (String symbol : symbols) {
				if (symbol.contains("/")) {
					symbol = symbol.replace("/", "");
				}
				if (pendingSymbols.remove(symbol)) {
					diffSymbols.add(symbol);
				}
			}
			// Symbols still required by current or batch stay subscribed. With no socket, nothing
			// is sent or flagged; the removed symbols are simply absent from the sets a later
			// resubscribe reads.
			diffSymbols.removeAll(currentSymbols);
			diffSymbols.removeAll(batchSymbols);
			if (!diffSymbols.isEmpty() && priceSocket != null) {
				sendSubscribe(StringUtils.join(diffSymbols, ","), false);
			}
		}

		return this;
	}


	public synchronized SockConnectManager removeBaseSymbol(String symbol) {
		if (TextUtils.isEmpty(symbol) || symbol.endsWith("USD")) {
			return this;
		}
		if (symbol.contains("/")) {
			symbol = symbol.replace("/", "");
		}
		String baseSymbol = WebSocketConfig.getCurrency(symbol);
		if (TextUtils.isEmpty(baseSymbol) || baseSymbol.equals("USD")) {
			return this;
		}
		if (pendingBaseSymbols.remove(baseSymbol) && priceSocket != null && !currentBaseSymbols
				.contains(baseSymbol)) {
			sendUnsubscribe(baseSymbol, false);
		}

		return this;
	}

	public SockConnectManager clearSubscriptions() {
		// Every set is cleared and the price socket is sent 35=O, so a later onOpen has nothing to
		// resend.
		batchSymbols.clear();
		currentSymbols.clear();
		currentBaseSymbols.clear();
		lastSymbols.clear();
		lastBaseSymbols.clear();
		pendingSymbols.clear();
		pendingBaseSymbols.clear();
		if (priceSocket != null) {
			priceSocket.send("35=O");
		}

		return this;
	}


	public boolean isOrderReady() {
		return orderStatus == 2;
	}

	public boolean isPriceReady() {
		return priceStatus == 2;
	}

	private void sendSubscribe(String symbols, boolean forcePrice) {
		if (priceSocket != null && !TextUtils.isEmpty(symbols)) {
			// Format: 35=V|55=<comma-joined symbols>|263=1 when forcePrice is true, 263=2
			// otherwise; across this class, true goes with additions and false with removals.
			priceSocket.send("35=V|55=" + symbols + "|263=" + (forcePrice ? 1 : 2));
		}
	}

	private void sendUnsubscribe(String symbols, boolean forcePrice) {
		if (priceSocket != null && !TextUtils.isEmpty(symbols)) {
			priceSocket.send("35=v|55=" + symbols + "|263=" + (forcePrice ? 1 : 2));
		}
	}




	private Request buildRequest(String protocol, String url) {
		Request.Builder builder = (new Request.Builder());

		builder = builder.url(url);
		if (protocol != null) {
			// The socket token travels as the Sec-WebSocket-Protocol header; with a null token the
			// header is omitted.
			builder = builder.header("Sec-WebSocket-Protocol", protocol);
		}
		builder.addHeader("X-SolbeTia-AppVersion", "4.0.2");
		builder.addHeader("X-SolbeTia-OS", "Android");
		// OS version and device id are fetched once and cached in fields; each header is added
		// only when its value is non-empty.
		if (TextUtils.isEmpty(osVersion)) {
			osVersion = DeviceInfo.getOsVersion();
		}
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = DeviceInfo.getDeviceId();
		}
		if (!TextUtils.isEmpty(osVersion)) {
			builder.addHeader("X-SolbeTia-OSVersion", osVersion);
		}
		if (!TextUtils.isEmpty(deviceId)) {
			builder.addHeader("X-SolbeTia-DeviceId", deviceId);
		}
		return builder.build();
	}


	private void setOrderStatus(int status) {
		orderStatus = status;
	}

	private void setPriceStatus(int status) {
		priceStatus = status;
	}


	public SockConnectManager disconnect() {
		return disconnectAll(false);
	}

	public SockConnectManager disconnectAll(boolean clearAll) {
		if (clearAll) {
			// Clearing the token and cached requests makes the next connect read or fetch a token
			// and rebuild both requests; clearSubscriptions runs while the price socket is still
			// open.
			socketToken = null;
			orderRequest = null;
			priceRequest = null;
			clearSubscriptions();
		}

		sendPriceHeartbeat();
		sendOrderHeartbeat();

		closeOrder();
		closePrice();
		// Also stops any token retry loop and cancels an in-flight token request.
		if (tokenDisposable != null) {
			tokenDisposable.dispose();
		}

		if (null!=tokenCall){
			tokenCall.cancel();
		}
		return this;
	}


	private void sendPriceHeartbeat() {
		if (priceSocket != null && NetworkUtils2.isConnected() && isPriceReady()) {
			priceSocket.send("35=5");

		}
	}

	private void sendOrderHeartbeat() {
		if (orderSocket != null && NetworkUtils2.isConnected() && isOrderReady()) {
			orderSocket.send("35=5");
		}
	}


	public SockConnectManager closeOrder() {
		Logger.logDebug("SockConnectManager", "closeOrder: ");
		if (orderDisposable != null) {
			// Disposing the flow first stops the timeout from reopening the socket.
			orderDisposable.dispose();
		}
		// Status becomes 0 at once, without waiting for onClosed, and without network the socket
		// is not closed here.
		setOrderStatus(0);
		if (NetworkUtils2.isConnected() && orderSocket != null) {
			orderSocket.close(1001, "手动关闭");
		}
		return this;
	}

	public SockConnectManager closePrice() {
		Logger.logDebug("SockConnectManager", "closePrice: ");
		if (priceDisposable != null) {
			priceDisposable.dispose();
		}
		setPriceStatus(0);
		if (NetworkUtils2.isConnected() && priceSocket != null) {
			priceSocket.close(1001, "手动关闭");
		}
		return this;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public int getPriceStatus() {
		return priceStatus;
	}
}
