/*
 * Wraps a single ProductModel under the key product, matching the nested object shape in the
 * sample comment.
 */
package com.solbetia.xcfd.model;

public class ModelProductStatus {


     /**
     * product : {"id":1853,"name":"德国法兰克福指数","security_id":"SPC93705","symbol":"GERTEC30","currency":"EUR","trading_status":"open","cash_dividend_comming_dates":["2017-07-20","2017-08-03","2017-08-17","2017-08-31","2017-09-14","2017-09-28","2017-11-16","2017-11-30","2017-12-14","2017-12-28"]}
     */
    public ProductModel product;
}
