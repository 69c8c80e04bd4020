/*
 * Started service that keeps the signed-in user's account and order data live from Wilddog. It
 * requests a Wilddog token with the user's authentication token, then authenticates
 * Constants.wilddog. After that it listens on accounts/<uid> and orders/<uid>. Account changes are
 * reshaped, stored as JSON in Constants.accountData and posted as an AccountEvent; order changes
 * after the first are posted as a DealEvent. A missing token or a failed login is retried after
 * 5000 ms, and onDestroy clears the shared Constants state and detaches the listeners.
 */
package com.solbetia.xcfd.service;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tencent.bugly.crashreport.BuglyHintException;
import com.tencent.bugly.crashreport.CrashReport;
import com.solbetia.xcfd.AppConfig;
import com.solbetia.xcfd.Constants;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.model.AccountsModel;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.OrderModel;
import com.solbetia.xcfd.net.RequestCallback;
import com.solbetia.xcfd.net.requests.AccountRequests;
import com.solbetia.xcfd.ottoevent.AccountEvent;
import com.solbetia.xcfd.ottoevent.DealEvent;
import com.solbetia.xcfd.ui.dialog.CustomToast;
import com.solbetia.xcfd.util.Logger;
import com.wilddog.client.AuthData;
import com.wilddog.client.DataSnapshot;
import com.wilddog.client.ValueEventListener;
import com.wilddog.client.Wilddog;
import com.wilddog.client.WilddogError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WildDogService extends BaseService {
    /**
     * The mapper is reused for the account JSON; accountEventListener needs it set before the
     * first account snapshot arrives.
     */
    ObjectMapper mapper;
    private Wilddog dealHistoryWildDog;
    private Wilddog accountWilddog;
    /**
     * Scratch slot for the exception handed to CrashReport right after it is built.
     */
    private Throwable throwable;
    /**
     * True until dealHistoryListener has seen one snapshot, and reset on every start, so the first
     * order snapshot after attaching is skipped.
     */
    private boolean isFirst;
    private final Handler retryHandler = new Handler();


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isFirst = true;
        //访问网络获取野狗token，
        getWildDogToken();
        if (mapper == null) {
            mapper = new ObjectMapper();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 访问网络获取野狗token
     */
    private void getWildDogToken() {
        Logger.logDebug("WildDogService", "getWildDogToken: ");
        // With no user or an empty authentication token the problem is only reported. No retry is
        // scheduled, so nothing connects until the service is started again.
        if (SolbeTiaApplication.getInstance().getUserModel() == null || TextUtils.isEmpty(SolbeTiaApplication.getInstance().getUserModel().authentication_token)) {
            throwable = new BuglyHintException("user or user token is null");
            CrashReport.postCatchedException(throwable);
        } else {
            AccountRequests.getAccounts(SolbeTiaApplication.getInstance().getUserModel().authentication_token, callback);
        }
    }

    /**
     * 获取野狗token的请求回调
     */
    RequestCallback<AccountsModel> callback = new RequestCallback<AccountsModel>() {
        @Override
        public void onResp(AccountsModel response, HeaderModel header) {
            // A null response or an empty token schedules another full token request, and this
            // repeats every 5000 ms until a token arrives.
            if (response == null || TextUtils.isEmpty(response.wilddog_token)) {
                throwable = new BuglyHintException("wilddog_token is null,retry 5 second later");
                CrashReport.postCatchedException(throwable);
                // The Handler is bound to the looper of the thread that built the service; pending
                // retries are dropped in onDestroy.
                retryHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getWildDogToken();
                    }
                }, 5000);
                Logger.logError("WildDogService", "wilddog_token is null" );
            } else {
                Logger.logDebug("WildDogService", "登录: ");
                loginWildDog(response.wilddog_token);
            }
        }

        // Request errors arrive here and are ignored, so this path neither retries nor reports.
        @Override
        public void handleErr(BaseModel response) {
        }
    };

    /**
     * 登录野狗服务器
     */
    private void loginWildDog(String wildDogToken) {
        // Reconnects first, because onDestroy and LockScreenReceiver take the client offline with
        // Wilddog.goOffline.
        Wilddog.goOnline();
        Constants.wilddog.authWithCustomToken(wildDogToken, new Wilddog.AuthResultHandler() {
            @Override
            public void onAuthenticated(AuthData authData) {
                Logger.logDebug("WildDogService", "连接WildDog服务器成功");
                // A null uid leaves the service authenticated but without listeners.
                if (authData.getUid() != null) {
                    Constants.wildUid = authData.getUid();
                    getAccountData();
                }
            }

            @Override
            public void onAuthenticationError(WilddogError wilddogError) {
                throwable = new BuglyHintException("连接WildDog服务器失败,5秒后重连");
                CrashReport.postCatchedException(throwable);
                Constants.wildUid = null;
                if (wilddogError != null && AppConfig.IS_DEBUG) {
                    Logger.logError("WildDogErr", "Error:" + wilddogError.toString());
                }
                // A retry is scheduled only while the user still has an authentication token;
                // otherwise the failed login stands until the next start.
                if (!TextUtils.isEmpty(SolbeTiaApplication.getInstance().getUserModel().authentication_token)) {
                    retryHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getWildDogToken();
                        }
                    }, 5000);
                }
            }
        });
    }

    /**
     * 获取账户信息与数据
     */
    private void getAccountData() {
        // Each call adds a fresh pair of listeners; onDestroy removes them from the latest paths.
        accountWilddog = Constants.wilddog.child("accounts/" + Constants.wildUid);
        // Both paths depend on Constants.wildUid, which onAuthenticated sets just before this
        // call.
        dealHistoryWildDog = Constants.wilddog.child("orders/" + Constants.wildUid);
        accountWilddog.addValueEventListener(accountEventListener);
        dealHistoryWildDog.addValueEventListener(dealHistoryListener);
    }


    /**
     * Set by the first account callback and cleared on cancel; onDestroy removes
     * accountEventListener only while this is true.
     */
    private boolean isAdded;

    /**
     * 成交记录回调
     */
    ValueEventListener dealHistoryListener = new ValueEventListener() {
        OrderModel om;

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (isFirst) {//第一次不接收
                isFirst = false;
            } else {
                // A null order value posts nothing, unlike the account listener, which posts an
                // empty event.
                if (dataSnapshot.getValue() != null) {
                    om = dataSnapshot.getValue(OrderModel.class);
                    if (om != null) {
                        // The toast needs a non-empty order type name and is skipped while
                        // Constants.isHomeBack is true; the DealEvent is posted either way.
                        // Example text: "Filled:GOLD Buy(Limit)2", built from status, product
                        // name, side, type and quantity.
                        if (!TextUtils.isEmpty(om.ord_type_name) && !Constants.isHomeBack) {
                            String str1 = om.status_name + ":" + om.product.name + " " + om.side_name + "(" + om.ord_type_name + ")" + om.qty;
                            CustomToast.getInstance().show(str1, 1500);
                        }
                        Constants.bus.post(new DealEvent(om));
                    }
                }
            }
        }

        @Override
        public void onCancelled(WilddogError wilddogError) {
            throwable = new BuglyHintException(wilddogError.toString());
            CrashReport.postCatchedException(throwable);

        }
    };

    /**
     * 账户信息回调
     */
    ValueEventListener accountEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            isAdded = true;
            // A null account value posts AccountEvent(null), so subscribers learn that there is no
            // account data.
            if (dataSnapshot.getValue() == null) {
                throwable = new BuglyHintException("value data is null");
                CrashReport.postCatchedException(throwable);
                Constants.bus.post(new AccountEvent(null));
            } else {
                // A non-null value without children, such as a single leaf, posts nothing and
                // leaves Constants.accountData unchanged.
                if (dataSnapshot.hasChildren()) {
                    try {
                        dataSnapshotValue = (Map) dataSnapshot.getValue();
                        // Constants.accountData is written before the post, so subscribers that
                        // read the shared field see the same JSON as the event.
                        Constants.accountData = mapper.writeValueAsString(wildDogFormatData(dataSnapshotValue));
                        Constants.bus.post(new AccountEvent(Constants.accountData));

                    } catch (JsonProcessingException e) {
                        // On a conversion failure nothing is posted, and Constants.accountData
                        // keeps its previous value.
                        e.printStackTrace();
                        Logger.logError("WildDogService", "accountEventListener: 数据转换错误" );
                    }
                }
            }
        }

        @Override
        public void onCancelled(WilddogError wilddogError) {
            Logger.logDebug("WildDogService", "accountEventListener was cancelled ");
            throwable = new BuglyHintException(wilddogError.toString());
            CrashReport.postCatchedException(throwable);
            // Cleared so that onDestroy skips removing a listener the client has already
            // cancelled.
            isAdded = false;

        }


        private Map<String, Object> dataSnapshotValue;
    };


    /**
     * Splits a raw account map into plain entries plus one "holds" list. Keys are matched with
     * contains("hold"), not the "hold_" prefix that WildDogCallbackListener uses, and values are
     * added unchanged in map iteration order. Example: {cash: 10, hold_1: {...}, hold_2: {...}}
     * gives {cash: 10, holds: [{...}, {...}]}, and a key such as "threshold" also lands in the
     * list.
     */
    public Map<String, Object> wildDogFormatData(Map<String, Object> dataSnapshotValue) {
        Map<String, Object> fromData = new HashMap<>();
        List<Object> holdsList = new ArrayList<>();
        if (dataSnapshotValue != null) {
            for (Map.Entry<String, Object> entry : dataSnapshotValue.entrySet()) {
                if (entry.getKey().contains("hold")) {
                    holdsList.add(entry.getValue());
                } else {
                    fromData.put(entry.getKey(), entry.getValue());
                }
            }
            // The list is added even when empty for non-null input; a null input returns an empty
            // map with no "holds" key.
            fromData.put("holds", holdsList);
        }
        return fromData;
    }


    @Override
    public void onDestroy() {
        Logger.logDebug("WildDogService", "onDestroy: ");
        // Clears the shared session fields in Constants, so other code sees no uid, no hold state
        // and no account data once the service stops.
        isFirst = false;
        CustomToast.getInstance().cancel();
        Constants.wildUid = null;
        Constants.isHoldMoves = false;
        Constants.accountData = null;
        if (isAdded) {
            isAdded = false;
            // Going offline stops updates only until the next goOnline, so listeners are removed.
            accountWilddog.removeEventListener(accountEventListener);
        }
        // Unlike the account listener, the order listener is guarded only by whether its reference
        // was ever set.
        if (dealHistoryWildDog != null) {
            dealHistoryWildDog.removeEventListener(dealHistoryListener);
        }
        retryHandler.removeCallbacksAndMessages(null);
        // Goes offline and signs the client out last, after the listeners are detached and pending
        // retries are dropped.
        Wilddog.goOffline();
        Constants.wilddog.unauth();
        super.onDestroy();
    }
}
