/*
 * Pairs a URL with form fields parsed from a JSON string by fastjson. If parsing throws or yields
 * null, the map becomes an empty HashMap, so the returned map is never null.
 */
package com.solbetia.xcfd.model.inter;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class InterDepositPost {
    public String url;
    public Map<String, Object> map;


    public static InterDepositPost getIns(@NonNull String url,
                                          @NonNull String map_str) {
        InterDepositPost ins = new InterDepositPost();
        ins.url = url;
        try {
            // A top-level JSON value that is not an object fails this cast, and the catch below
            // absorbs the error.
            ins.map = (Map<String, Object>) JSONObject.parse(map_str);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ins.map == null) {
            ins.map = new HashMap<>();
        }

        return ins;
    }
}
