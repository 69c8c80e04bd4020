/*
 * List of splash entries, each with an image URL, title, display flags, a path and cacheUrl.
 */
package com.solbetia.xcfd.model;

import java.io.Serializable;
import java.util.List;

public class ApiSplash implements Serializable {


    public List<SplashEntity> result;

    /**
     * Must stay Serializable too, or serializing an ApiSplash whose list holds entries throws
     * NotSerializableException.
     */
    public static class SplashEntity implements Serializable {

        public String image_url;
        public String title;
        public boolean show_title;
        public boolean show_share;
        public boolean cache;
        public String path;

        public String cacheUrl;

    }
}
