/*
 * List of video sub-categories, each with an int category, a symbol and a play count.
 */
package com.solbetia.xcfd.model;

import java.util.List;

public class ApiVideoCategory {

    public List<VideoSubCategoriesBean> video_sub_categories;


    public static class VideoSubCategoriesBean {

        public int category;
        public String symbol;
        public int videos_play_count;
    }
}
