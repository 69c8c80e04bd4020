/* Stand-in for Umeng analytics' MobclickAgent (not served): records the events and pages it is given. */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    /** Each recorded entry: "event id", "event id {attributes}", "page start/end name". */
    public static final List<String> RECORDED = Collections.synchronizedList(new ArrayList<>());

    public static void onEvent(Context context, String eventId) {
        RECORDED.add(eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        RECORDED.add(eventId + " " + attributes);
    }

    public static void onPageStart(String page) {
        RECORDED.add("page start " + page);
    }

    public static void onPageEnd(String page) {
        RECORDED.add("page end " + page);
    }

    /**
     * Sessions are not timed here, unlike Umeng, which times them.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onKillProcess(Context context) {
    }
}
