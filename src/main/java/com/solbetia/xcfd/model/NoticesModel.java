/*
 * Holds announcement data that arrives either as a list or as a single notice, each with text,
 * image, time window, category codes and display flags. goIntent hands the app path, the title and
 * both flags to RouterService to open the notice's target.
 */
package com.solbetia.xcfd.model;

import android.content.Context;
import android.support.annotation.Nullable;

import com.solbetia.xcfd.route.RouterService;

import java.io.Serializable;
import java.util.List;

public class NoticesModel {
    public static class Notices implements Serializable {

        public String id;
        public String title;//公告标题文字
        public String content;//公告内容
        public String link;//网址链接
        public String app_path;//APP路径
        public String option;//选项内容
        public String image_url;//公告图片
        public String begin_at;//开始时间
        public String end_at;//结束时间
        public String push_key;
        public int category;
        public String category_name;
        public int link_category;
        public String link_category_name;
        public int pop_type;
        public String pop_type_name;
        /**
         * Both flags default to true, so a notice whose data never sets them opens through
         * goIntent with its title and share icon shown.
         */
        public boolean show_title = true;//是否显示标题文字
        public boolean show_share = true;//是否显示分享图标


        public void goIntent(Context context) {
            RouterService.openUrlWithName(context, app_path, title, show_title, show_share);
        }
    }

    @Nullable
    public List<Notices> notices;

    public Notices notice;
}
