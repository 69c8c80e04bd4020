/*
 * Holds the set of base addresses the app connects to, nested under url: web and H5 pages, APIs,
 * static files, IM endpoints, and the price and order websockets.
 */
package com.solbetia.xcfd.model;

/**
 * 配置链接
 */

public class UrlModel {
    public UrlBean url;

    public static class UrlBean {

        public String h5;
        public String api;
        public String trade_api;
        public String static_file;
        public String im_socket;
        public String im_api;
        public String im_static_file;
        public String web;
        public String websocket_price;
        public String websocket_order;
        public String market_api;
        public String mobile_h5;
    }
}
