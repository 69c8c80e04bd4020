/*
 * Reports network state through two separate checks. getNetworkType() classifies the first
 * connected network it finds, and isNetworkConnected() looks at the active network through the
 * application instance.
 */
package com.solbetia.xcfd.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solbetia.app.SolbeTiaApplication;

public class CommonUtils {
    /**
     * 检测当前的网络状态
     *
     * @param context
     * @return 0 无网络，1 WIFI，2 cmwap，3 其他移动网络
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            // 获取所有网络连接信息
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                // Returns on the first CONNECTED entry that is Wi-Fi or mobile, in the order
                // getAllNetworkInfo() gives. Connected entries of other types are skipped, and 0
                // results when no entry qualifies.
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        NetworkInfo netWorkInfo = info[i];
                        if (netWorkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            return 1;
                        } else if (netWorkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            String extraInfo = netWorkInfo.getExtraInfo();
                            // The match ignores case, so an extra info of "CMWAP" also yields 2.
                            // Any other mobile network, including one with null extra info, yields
                            // 3.
                            if ("cmwap".equalsIgnoreCase(extraInfo) || "cmwap:gsm".equalsIgnoreCase(extraInfo)) {
                                return 2;
                            }
                            return 3;
                        }
                    }
                }
            }
        }
        return 0;
    }

    public static boolean isNetConnected(Context context) {
        return getNetworkType(context) != 0;
    }

    /**
     * 检查网络是否可用
     */
    public static boolean isNetworkConnected() {
        // Returns false while the application instance is null. Otherwise the result is
        // isAvailable() of the active network, not whether it is connected.
        if (SolbeTiaApplication.getInstance() != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) SolbeTiaApplication
                    .getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }
}
