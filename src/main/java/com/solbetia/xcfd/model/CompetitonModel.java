/*
 * An entry with id, name, avatar link and a profit rate, both raw and as preformatted text.
 */
package com.solbetia.xcfd.model;

public class CompetitonModel {
    public String id;
    public String name;
    public String avatar_url;
    public String formatProfitRate;
    public double profit_rate;
}
