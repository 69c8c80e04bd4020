/*
 * Holds a list of product articles, each with its content, a time value, a message type and the
 * products it refers to.
 */
package com.solbetia.xcfd.model;

import java.util.List;

public class ProductArticleModel {
    public static class ProductArticles {
        public String id;
        public String content;
        public String epoch_time;
        public int message_type;
        public List<ProductModel> products;
    }

    public List<ProductArticles> product_articles;
}
