/*
 * Reads the active network from the app's ConnectivityManager and maps it to a short label;
 * getNetworkState builds its text from that label, while getOperatorName reads the carrier name
 * from TelephonyManager on its own.
 */
package com.solbetia.xcfd.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.solbetia.app.SolbeTiaApplication;

/**
 * Names the current network: NA, WIFI, TWO_G, THREE_G or FOUR_G.
 */
public class NetworkUtil {

    public static String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) SolbeTiaApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No connectivity service, no active network, or one not yet connected all count as NA.
        if (info == null || !info.isConnected()) {
            return "NA";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Every connected network other than Wi-Fi lands here, so a subtype outside both lists,
        // including an unknown one, is reported as THREE_G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "TWO_G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return "FOUR_G";
            default:
                return "THREE_G";
        }
    }

    public static String getOperatorName() {
        TelephonyManager tm = (TelephonyManager) SolbeTiaApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        // Null only when the device gives no telephony service.
        return tm == null ? null : tm.getNetworkOperatorName();
    }

    /**
     * The network type plus whether it is connected, for crash reports.
     */
    public static String getNetworkState() {
        String type = getNetworkType();
        return "NA".equals(type) ? "disconnected" : type + " connected";
    }
}
