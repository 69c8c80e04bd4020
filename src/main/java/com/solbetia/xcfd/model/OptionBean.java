/*
 * Plain string holder for chart, product, match and FAQ fields, with no behaviour of its own.
 */
package com.solbetia.xcfd.model;

public class OptionBean {

    public String chart_name;
    public String chart_sub_category;
    public String chart_symbol;
    public String product_id;
    public String fa_url;
    public String match_id;
    public String faq_title;

}
