/*
 * Pairs a topic ID with a message ID, under the same 101 and 102 keys that MsgModel uses.
 */
package com.solbetia.xcfd.im.model;

import com.google.gson.annotations.SerializedName;

public class NextIdModel {

    @SerializedName("101")
    public long topicID;
    @SerializedName("102")
    public long id;

    public NextIdModel(long topicID, long id) {
        this.topicID = topicID;
        this.id = id;
    }

}
