/*
 * Lazily created singleton that logs in to the shared Wilddog root at AppConfig.wildDogBaseUrl and
 * forwards account updates to Constants.accountInfoListener. The chain starts with
 * updateWildDogToken, which fetches a token through AccountRequests. loginWildDog then
 * authenticates and stores the uid in Constants.wildUid, and getAccountInfo attaches a listener on
 * accounts/<uid>. getAccountInfo restarts the chain itself when no uid is set, so calling it first
 * is enough. The last fetched token is kept in the static wildDogToken for reuse.
 */
package com.solbetia.xcfd.net.wilddog;

import com.solbetia.xcfd.AppConfig;
import com.solbetia.xcfd.Constants;
import com.solbetia.xcfd.model.AccountsModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.net.RequestCallback;
import com.solbetia.xcfd.net.requests.AccountRequests;
import com.solbetia.xcfd.ui.toast.ToastUtil;
import com.solbetia.xcfd.util.Logger;
import com.wilddog.client.AuthData;
import com.wilddog.client.DataSnapshot;
import com.wilddog.client.Wilddog;
import com.wilddog.client.WilddogError;

import java.util.Map;

public class WildDogHandler {
    static String wildDogToken;
    static WildDogHandler wildDogHandler;
    public static Wilddog wilddog = new Wilddog(AppConfig.wildDogBaseUrl);

    public synchronized static WildDogHandler getInstance() {
        if (wildDogHandler == null) {
            wildDogHandler = new WildDogHandler();
        }
        return wildDogHandler;
    }

    public void updateWildDogToken() {
        AccountRequests.getAccounts(Constants.token, new RequestCallback<AccountsModel>() {
            @Override
            public void onResp(AccountsModel response, HeaderModel header) {
                // A failed header clears the cached token, so the next getAccountInfo call without
                // a uid fetches a new token instead of reusing the old one.
                if (!header.success) {
                    wildDogToken = null;
                } else {
                    wildDogToken = response.wilddog_token;
                    if (!(wildDogToken == null || wildDogToken.equals(""))) {
                        loginWildDog(wildDogToken); //野狗登录
                    }
                }
            }
        });
    }

    public void loginWildDog(String wildDogToken) {
        if (wildDogToken == null || wildDogToken.equals("")) {
            throw new RuntimeException("WildDog's token is null , you need to update your token with the method updateWildDogToken() first !");
        }
        wilddog.authWithCustomToken(wildDogToken, new Wilddog.AuthResultHandler() {
            @Override
            public void onAuthenticated(AuthData authData) {
                Constants.wildUid = authData.getUid();
                getAccountInfo(); //获取账户信息
            }

            @Override
            public void onAuthenticationError(WilddogError wilddogError) {
                // A failed login clears the uid and is only logged; no retry is scheduled here.
                if (wilddogError != null) {
                    Constants.wildUid = null;
                    Logger.logError("WildDogErr", "Error:" + wilddogError.toString());
                }
            }
        });
    }

    public void getAccountInfo() {
        // With no uid, a toast is shown and login is retried, using the cached token or a fresh
        // fetch. This call then returns without attaching a listener; the successful login calls
        // back into this method. Each call made with a uid registers one more listener on the same
        // path.
        if (Constants.wildUid == null) {
            ToastUtil.showLongToast("账户服务器连接错误");
            if (wildDogToken == null || wildDogToken.equals("")) {
                updateWildDogToken();
            } else {
                loginWildDog(wildDogToken);
            }
        } else {
            wilddog.child("accounts/" + Constants.wildUid)
                    .addValueEventListener(new WildDogCallbackListener() {
                        @Override
                        public void onDataChanged(DataSnapshot dataSnapshot, Map<String, Object> itemData) {
                            //监听到有数据更新之后的回调，将数据传递给accountInfoListener
                            if (Constants.accountInfoListener != null) {
                                Constants.accountInfoListener.updateAccountInfo(dataSnapshot, itemData);
                            }
                        }
                    });
        }
    }
}
