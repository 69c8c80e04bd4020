/*
 * Turns a guide scheme of three underscore-separated fields into a GuideModel holding its lottie
 * animation path, its image folder path and a display title. Titles come from a static map keyed
 * by the first field, which initTitles fills; until it has run, parseGuide uses the scheme itself
 * as the title.
 */
package com.solbetia.xcfd.util;

import android.support.annotation.Nullable;

import com.solbetia.xcfd.model.GuideModel;

import java.util.HashMap;
import java.util.Map;

public class GuideHelper {

    private static Map<String, String> guideTitles;

    public static void initTitles() {
        // Fills the map only on the first call; later calls keep it as it is.
        if (guideTitles == null ){
            guideTitles = new HashMap<>();

            guideTitles.put("hold", "建仓和持仓");
            guideTitles.put("tpsl", "平仓和止盈止损");
            guideTitles.put("charge", "如何入金");
            guideTitles.put("account", "查看等级");
            guideTitles.put("coupon", "优惠券引导");
            guideTitles.put("friend", "邀请好友");
            guideTitles.put("faq", "查看faq");
            guideTitles.put("live", "实况品种和分享");
            guideTitles.put("new", "如何完成新手任务");
            guideTitles.put("profit", "怎么看盈亏");
            guideTitles.put("rate", "如何查看收益率");
            guideTitles.put("feedback", "如何问题反馈");
        }
    }

    /**
     * 解析引导参数.
     * @param scheme 引导参数
     * @return Guide
     */
    @Nullable
    public static GuideModel parseGuide(String scheme) {

        if(scheme == null) {
            return null;
        }

        if( ! scheme.contains("_")){
            return null;
        }

        String[] fields = scheme.split("_");
        // Exactly three fields are required: "hold_a_b" yields lottie/hold_a_b/lottie.json with
        // the title for "hold", while "hold_a" returns null and "x_a_b" keeps the scheme as its
        // title.
        if(fields.length != 3) {
            return null;
        }

        String category = fields[0];
        String name     = fields[1];
        String mode     = fields[2];

        String url      = "lottie/" + scheme + "/lottie.json";
        String imageUrl = "lottie/" + scheme + "/images/";

        String title = scheme;

        if(guideTitles != null && guideTitles.get(category) != null) {
            title = guideTitles.get(category);
        }

        return new GuideModel(scheme, url, imageUrl, title);
    }
}
