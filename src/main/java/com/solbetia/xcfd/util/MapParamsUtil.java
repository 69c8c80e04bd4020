/*
 * Builds paging query parameters in one shared static map. getInstance creates the singleton only
 * once, but it creates a new map on every call, so getInstance must run before any putParams. Each
 * shorter putParams overload passes zeros down to the three-argument version.
 */
package com.solbetia.xcfd.util;

import java.util.HashMap;
import java.util.Map;

/**MapParamsUtil
 */

public class MapParamsUtil {

    private static MapParamsUtil paramsUtil;
    private static Map<String, Object> params;

    public static synchronized MapParamsUtil getInstance(){
        if (paramsUtil == null){
            paramsUtil = new MapParamsUtil();
        }
        // A map returned earlier keeps its entries, but later putParams calls fill this new one.
        params = new HashMap<>();
        return paramsUtil;
    }

    public Map<String,Object> putParams(){
        return putParams(0);
    }

    public Map<String,Object> putParams(int page){
        return putParams(page, 0);
    }

    public Map<String,Object> putParams(int page , int per_page){
        return putParams(page, per_page, 0);
    }

    /**
     * A zero argument gets a default. For example, putParams(3) stores page=3, per_page=20 and
     * offset=0.
     */
    public Map<String,Object> putParams(int page , int per_page, int offset){
        if (page != 0){
            params.put("page", page);
        }else{
            params.put("page", 1);
        }
        if (per_page != 0){
            params.put("per_page", per_page);
        }else{
            params.put("per_page", 20);
        }
        if (offset != 0){
            params.put("offset", offset);
        }else{
            params.put("offset", 0);
        }
        return params;
    }
}
