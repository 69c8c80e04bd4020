/*
 * Bundles a video path, its object key and an Aliyun token for one upload.
 */
package com.solbetia.xcfd.util.video;

import com.solbetia.xcfd.model.ApiSts;

public class VideoUploadInfo {
    public String videoPath;

    public String objectKey;

    public ApiSts.AliyunTokenBean aliyunToken;
}
