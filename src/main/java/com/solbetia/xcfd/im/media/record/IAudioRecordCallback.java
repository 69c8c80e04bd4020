package com.solbetia.xcfd.im.media.record;

import java.io.File;

/**
 * 录音状态回调
 */

public interface IAudioRecordCallback {

    /**
     * 准备录音
     */
    void onRecordReady();

    /**
     * 开始录音时回调
     *
     * @param audioFile 录音文件
     */
    void onRecordStart(File audioFile);

    /**
     * 录音成功结束后回调
     *
     * @param audioFile 成功录制的文件
     * @param duration 录音时长
     */
    void onRecordSuccess(File audioFile, long duration);

    /**
     * 取消录音后
     */
    void onRecordCancel();


    /**
     * 录音错误后
     */
    void onRecordFail();

    /**
     * 录音超过配置的最大时长后回调
     * @param audioFile 录音文件
     * @param maxLength 录音最大时长
     */
    void onRecordReachedMaxTime(File audioFile, long maxLength);

}
