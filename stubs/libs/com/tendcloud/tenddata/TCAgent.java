/* Stand-in for TalkingData's TCAgent (not served): records the events it is given. */
package com.tendcloud.tenddata;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TCAgent {
    public static final List<String> RECORDED = Collections.synchronizedList(new ArrayList<>());

    public static void onEvent(Context context, String eventId) {
        RECORDED.add(eventId);
    }

    public static void onEvent(Context context, String eventId, String label, Map<String, Object> properties) {
        RECORDED.add(eventId + " " + label + " " + properties);
    }
}
