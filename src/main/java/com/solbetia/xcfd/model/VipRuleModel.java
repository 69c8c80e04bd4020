/*
 * Plain holder for one rule's title, tip and content, all set together by the constructor.
 */
package com.solbetia.xcfd.model;

public class VipRuleModel {
    public String title;
    public String titleTips;
    public String content;

    public VipRuleModel(String title, String titleTips, String content) {
        this.title = title;
        this.titleTips = titleTips;
        this.content = content;
    }
}
