/*
 * Static entry points for account, net-record, fee, order-list and per-symbol hold queries, plus
 * process-wide token and device-key state. Every query method gets a newly built Retrofit from the
 * RetrofitClient2 singleton, creates an AccountService proxy, and subscribes the given ApiCallback
 * to the returned Observable. Requests run on the I/O scheduler configured in RetrofitClient2, and
 * results are observed on the Android main thread, so callbacks run on the UI thread. The token
 * and device-key fields are static and shared by every caller.
 */
package com.solbetia.xcfd.trade;

import com.solbetia.xcfd.model.websocket.ApiData;
import com.solbetia.xcfd.model.websocket.ApiHold;
import com.solbetia.xcfd.model.websocket.ApiOrder;
import com.solbetia.xcfd.model.websocket.ApiOverNightFee;
import com.solbetia.xcfd.model.websocket.ApiRecord;
import com.solbetia.xcfd.model.websocket.ApiTempAccount;
import com.solbetia.xcfd.model.websocket.WsPD;
import com.solbetia.xcfd.network.ApiCallback;
import com.solbetia.xcfd.util.ListUtils;
import com.solbetia.xcfd.util.Logger;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public class AccountApi {


	/**
	 * Null until setUserToken is called; AccountApi itself only stores and returns it.
	 */
	private static String  userToken;
	/**
	 * Generated once when the class loads and replaced only by rotateDeviceKey.
	 */
	private static String  deviceKey         = ListUtils.newKey();
	/**
	 * Stays null until a rotation or setPreviousDeviceKey, which keeps isKeyChanged false on a
	 * fresh start.
	 */
	private static String  previousDeviceKey = null;


	/**
	 * Each call builds a new Retrofit and service proxy; nothing is cached between requests.
	 */
	public static void getAccount(ApiCallback<ApiData<ApiTempAccount>> callback) {
		RetrofitClient2.getInstance()
				.getRetrofit()
				.create(AccountService.class)
				.getAccountInfo()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(callback);
	}


	/**
	 * Entries of part are sent as query parameters through the QueryMap on getNetRecordList.
	 */
	public static void getNetRecords(Map<String, Object> part, ApiCallback<ApiData<List<ApiRecord>>> callback) {
		RetrofitClient2.getInstance()
				.getRetrofit()
				.create(AccountService.class)
				.getNetRecordList(part)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(callback);
	}

	public static void getOverNightFees(ApiCallback<ApiData<List<ApiOverNightFee>>> callback) {
		RetrofitClient2.getInstance()
				.getRetrofit()
				.create(AccountService.class)
				.getOverNightFeeList()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(callback);
	}

	public static void getHistoryOrders(Map<String, Object> part, ApiCallback<ApiData<List<ApiOrder>>> callback) {
		RetrofitClient2.getInstance()
				.getRetrofit()
				.create(AccountService.class)
				.getHistoryOrderList(part)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(callback);
	}

	public static void getTrustOrders(Map<String, Object> part, ApiCallback<ApiData<List<ApiOrder>>> callback) {
		RetrofitClient2.getInstance()
				.getRetrofit()
				.create(AccountService.class)
				.getTrustOrderList(part)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(callback);
	}

	public static void getOrderDetail(String symbol, ApiCallback<ApiData<WsPD>> callback) {
		// A null symbol is logged and dropped, so the callback is never invoked for it.
		if (symbol == null) {
			Logger.logError("getOrderDetail", ": NPE!!!");
			return;
		}
		// Slashes are removed before the symbol goes into the path, turning EUR/USD into EURUSD.
		symbol = symbol.replace("/", "");
		RetrofitClient2.getInstance()
				.getRetrofit()
				.create(AccountService.class)
				.getHoldDetail(symbol)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(callback);
	}


	public static String getUserToken() {
		return userToken;
	}

	public static void setUserToken(String token) {
		AccountApi.userToken = token;
	}


	/**
	 * Order matters: the current key must be saved as previous before it is replaced, so
	 * isKeyChanged reports true afterwards unless newKey repeats the old value.
	 */
	public static void rotateDeviceKey() {
		previousDeviceKey = deviceKey;
		deviceKey = ListUtils.newKey();
	}


	public static void setPreviousDeviceKey(String key) { previousDeviceKey = key; }

	public static boolean isKeyChanged() {
		// This returns true only when both keys are non-null and differ.
		return (previousDeviceKey != null) && (deviceKey != null) && !previousDeviceKey.equals(deviceKey);
	}

	public static String getDeviceKey() { return deviceKey; }

	public interface AccountService {
		@GET("account")
		Observable<ApiData<ApiTempAccount>> getAccountInfo();

		@GET("account/net")
		Observable<ApiData<List<ApiRecord>>> getNetRecordList(@QueryMap Map<String, Object> filters);

		@GET("account/hold")
		Observable<ApiData<List<ApiHold>>> getHolds();

		@GET("order/history/list")
		Observable<ApiData<List<ApiOrder>>> getHistoryOrderList(@QueryMap Map<String, Object> filters);

		@GET("account/fee")
		Observable<ApiData<List<ApiOverNightFee>>> getOverNightFeeList();

		@GET("order/trust/list")
		Observable<ApiData<List<ApiOrder>>> getTrustOrderList(@QueryMap Map<String, Object> filters);

		@GET("account/hold/{symbol}")
		Observable<ApiData<WsPD>> getHoldDetail(@Path("symbol") String symbol);
	}

}
