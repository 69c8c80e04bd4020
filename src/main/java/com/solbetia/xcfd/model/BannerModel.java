/*
 * List of banners. Each banner opens its app_path through RouterService and can lazily turn a
 * comma-separated hex pair into two cached color ints.
 */
package com.solbetia.xcfd.model;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;

import com.blankj.utilcode.util.ObjectUtils;
import com.solbetia.xcfd.trade.CrashReporter;
import com.solbetia.xcfd.route.RouterService;

import java.util.List;

public class BannerModel {


    /**
     * May be null, so callers must check before iterating.
     */
    @Nullable
    public List<BannersEntity> banners;

    public static class BannersEntity {

        public int id;
        public String app_path;
        public String type;
        public String title;
        public String url;
        public OptionBean option;
        /**
         * show_title and show_share default to true, so a banner that never sets them is opened
         * with both flags on.
         */
        public boolean show_title = true;
        public boolean show_share = true;

        public String link;

        /**
         * 渐变背景色，以逗号分隔的两个十六进制颜色值
         */
        @Nullable
        public String background_colors;
        public String push_key;

        /**
         * Cache filled by getBgColorArr, and it is set only after both colors parse.
         */
        @Nullable
        private int[] bgShadow;
        @Nullable
        public int[] shadow;

        /**
         * Forwards the context, app_path, title and both show flags to
         * RouterService.openUrlWithName.
         */
        public void goIntent(Context context) {
            RouterService.openUrlWithName(context, app_path, title, show_title, show_share);
        }

        @Nullable
        public int[] getBgColorArr() {
            // A cached pair wins, so later changes to background_colors are not picked up.
            if (bgShadow != null && bgShadow.length == 2) {
                return bgShadow;
            }
            try {
                if (ObjectUtils.isEmpty(background_colors)) {
                    return null;
                }
                // Colors must come without # and without spaces, as in "112233,445566". "112233,
                // 445566" makes Color.parseColor throw on "# 445566", and the catch then reports
                // it and returns null. Failures are not cached, so each call retries.
                String[] colors = background_colors.split(",");
                if (colors.length != 2) {
                    return null;
                }
                bgShadow = new int[]{Color.parseColor("#" + colors[0]), Color.parseColor("#" + colors[1])};
                return bgShadow;
            } catch (Exception e) {
                CrashReporter.report(e);
            }
            return null;
        }


    }
}
