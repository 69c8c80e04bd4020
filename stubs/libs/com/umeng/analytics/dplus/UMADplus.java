/* Stand-in for Umeng analytics' UMADplus (not served): records the tracked events in MobclickAgent.RECORDED. */
package com.umeng.analytics.dplus;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class UMADplus {
    public static void track(Context context, String eventName, Map<String, Object> properties) {
        MobclickAgent.RECORDED.add(eventName + " " + properties);
    }
}
