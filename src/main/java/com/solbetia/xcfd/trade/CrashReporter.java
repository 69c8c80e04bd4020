/*
 * Gathers context about a caught exception into an ordered map, logs each entry, attaches it to
 * Bugly as user data, sets a scene tag, then posts the exception. The context covers the tag,
 * comment, user name and phone, network state, report time, and device and OS details, plus
 * optionally the order and price WebSocket states. Every overload funnels into the six-argument
 * report. Where a caller omits them, the overloads supply the application instance as context, its
 * class name as tag, false for the WebSocket flag and 0 for the scene tag.
 */
package com.solbetia.xcfd.trade;

import android.content.Context;
import android.os.Build;

import com.tencent.bugly.crashreport.CrashReport;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.util.DateTimeHelper;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.NetworkUtil;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.WebSocket;

/**
 * 异常上报统—接口类
 */
public class CrashReporter {
    /**
     * A null throwable returns before anything is recorded. User data and the scene tag are
     * applied only when ctx is non-null, but the exception is posted either way.
     */
    public static void report(Context ctx, String tag, Throwable tr, String comment, boolean isWebSocketRelated, int tag_id) {
        if (tr == null) return;
        // LinkedHashMap keeps insertion order, so log lines come out as TAG, comment, userInfo,
        // versionInfo, then the two socket states.
        Map<String, String> data = new LinkedHashMap();

        if (tag != null) {
            data.put("TAG", tag);
        }

        if (comment != null) {
            data.put("comment", comment);
        }

        UserModel u = SolbeTiaApplication.getInstance().getUserModel();
        // Later fields are appended with a leading comma, so a user with only a phone yields a
        // string starting ",phone:", and no user yields one starting ",netWorkState:".
        String user_info = "";
        if (u != null) {
            if (u.name != null) {
                user_info += "name:" + u.name;
            }
            if (u.phone != null) {
                user_info += ",phone:" + u.phone;
            }
        }
        user_info += ",netWorkState:" + NetworkUtil.getNetworkState();
        user_info += ",reporttime:" + DateTimeHelper.formatDateTime(new Date());
        data.put("userInfo", user_info);
        data.put("versionInfo", "API: " + Build.VERSION.SDK_INT + ",版本: " + Build.VERSION.RELEASE + ",手机型号 " + Build.MODEL + ",品牌 " + Build.BRAND);
        if (isWebSocketRelated) {
            WebSocket o = SockConnectManager.getInstance().getOrderSocket();
            WebSocket m = SockConnectManager.getInstance().getPriceSocket();
            // A missing socket is recorded with the marker NPE! instead of its status.
            if (o != null) {
                data.put("orderWsStatus", String.valueOf(SockConnectManager.getInstance().getOrderStatus()));
            } else {
                data.put("orderWsStatus", "NPE!");
            }
            if (m != null) {
                data.put("priceWsStatus", String.valueOf(SockConnectManager.getInstance().getPriceStatus()));
            } else {
                data.put("priceWsStatus", "NPE!");
            }
        }

        if (ctx != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                Logger.logDebug(tag, ": " + entry.getKey() + "," + entry.getValue());
                CrashReport.putUserData(ctx, entry.getKey(), entry.getValue());
            }
        }

        // 未指定场景标签时使用默认值
        if (isWebSocketRelated) {
            // A tag_id of zero or below picks a fixed default that differs between WebSocket and
            // other reports; for example, tag_id 0 on a WebSocket report sets 73187.
            if (ctx != null)
                CrashReport.setUserSceneTag(ctx, tag_id <= 0 ? 73187 : tag_id);
        } else {
            if (ctx != null) {
                if (tag_id > 0)
                    CrashReport.setUserSceneTag(ctx, tag_id);
                else
                    CrashReport.setUserSceneTag(ctx, 73209);
            }
        }
        CrashReport.postCatchedException(tr);
    }

    public static void report(String tag, Throwable tr, String comment) {
        CrashReporter.report(SolbeTiaApplication.getInstance(), tag, tr, comment, false, 0);
    }

    public static void report(Context ctx, String tag, Throwable tr, String comment) {
        CrashReporter.report(ctx, tag, tr, comment, false, 0);
    }

    /**
     * Uses the application class's simple name as the tag and sends no comment.
     */
    public static void report(Throwable tr) {
        CrashReporter.report(SolbeTiaApplication.getInstance(), SolbeTiaApplication.getInstance().getClass().getSimpleName(), tr, null, false, 0);
    }

    public static void report(Throwable tr, String comment, boolean isWebSocketRelated) {
        CrashReporter.report(SolbeTiaApplication.getInstance(), SolbeTiaApplication.getInstance().getClass().getSimpleName(), tr, comment, isWebSocketRelated, 0);
    }

    public static void report(Throwable tr, String comment) {
        CrashReporter.report(SolbeTiaApplication.getInstance(), SolbeTiaApplication.getInstance().getClass().getSimpleName(), tr, comment, false, 0);
    }

    public static void report(String tag, Throwable tr, String comment, boolean isWebSocketRelated) {
        CrashReporter.report(SolbeTiaApplication.getInstance(), tag, tr, comment, isWebSocketRelated, 0);
    }
}
