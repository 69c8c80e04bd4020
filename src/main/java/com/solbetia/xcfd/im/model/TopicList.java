/*
 * Gson target for a topic list response, with two counters carried alongside the topics.
 */
package com.solbetia.xcfd.im.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TopicList {
    @SerializedName("914")
    public List<TopicModel> topics;

    @SerializedName("912")
    public int cusSvcCount;
    @SerializedName("911")
    public int robotMsgCount;
}
