/* Stand-in for Umeng share's UMVideo (not served). */
package com.umeng.socialize.media;

public class UMVideo extends BaseMediaObject {
    public final String url;

    public UMVideo(String url) {
        this.url = url;
    }
}
