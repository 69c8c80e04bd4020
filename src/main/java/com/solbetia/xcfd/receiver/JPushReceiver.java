/*
 * Handles only ACTION_MESSAGE_RECEIVED broadcasts and parses the message extra twice with the
 * shared Gson. The first pass reads it as TempJMessage to get its type; the second reads it as
 * JMessage parameterized by the data class for that type. The result is posted on RxBus. A runtime
 * error from parsing or posting is logged together with the raw JSON, and the message is dropped.
 */
package com.solbetia.xcfd.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.solbetia.app.AppConfig;
import com.solbetia.xcfd.model.JMessage;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.RxBus;

import cn.jpush.android.api.JPushInterface;

/**
 * Reads a JPush custom message (a JMessage json), parses its data by type and posts it on RxBus.
 */
public class JPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) return;
        String json = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
        try {
            JMessage.MessageType type = AppConfig.gson.fromJson(json, JMessage.TempJMessage.class).getType();
            if (type == null) return;
            // subscribe_price, live_follow, notification and notice each map to their own data
            // class; any other non-null type is read as MarketArticle.
            Class<?> data = type == JMessage.MessageType.subscribe_price ? JMessage.SubscribePrice.class
                    : type == JMessage.MessageType.live_follow ? JMessage.LiveFollow.class
                    : type == JMessage.MessageType.notification ? JMessage.Notification.class
                    : type == JMessage.MessageType.notice ? JMessage.Notice.class : JMessage.MarketArticle.class;
            RxBus.getInstance().post(AppConfig.gson.fromJson(json, TypeToken.getParameterized(JMessage.class, data).getType()));
        } catch (RuntimeException e) {
            Logger.logError("JPushReceiver", "onReceive: " + json, e);
        }
    }
}
