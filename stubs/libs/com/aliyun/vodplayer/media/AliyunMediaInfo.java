/* Stand-in for the Aliyun VOD player's AliyunMediaInfo (not served by any registry). */
package com.aliyun.vodplayer.media;

public class AliyunMediaInfo {
    private int duration;
    private String title, postUrl;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public void setPostUrl(String postUrl) {
        this.postUrl = postUrl;
    }
}
