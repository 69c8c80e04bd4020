/*
 * Groups short daily product comments as time and content pairs, held in a SimpleArrayMap of lists
 * keyed by string, together with the id of the product they belong to.
 */
package com.solbetia.xcfd.model;

import android.support.v4.util.SimpleArrayMap;

import java.util.List;

public class ProductSimpleArticles {

    public static class ProductSimple {
        public String time;
        public String content;

        public ProductSimple(String time, String content) {
            this.time = time;
            this.content = content;
        }
    }

    /**
     * 商品简日评
     */
    public SimpleArrayMap<String, List<ProductSimple>> simplesMap;

    /**
     * 商品id
     */
    public String productId;
}
