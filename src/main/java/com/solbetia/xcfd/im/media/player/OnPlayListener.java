/*
 * Callbacks a player uses to report preparation, progress as a current position, completion,
 * interruption and errors with a message text.
 */
package com.solbetia.xcfd.im.media.player;

public interface OnPlayListener {
    /**
     * 准备开始后
     */
    void onPrepared();

    /**
     * 停止播放
     */
    void onCompletion();

    /**
     * 中断播放
     */
    void onInterrupt();

    /**
     * 播放错误
     */
    void onError(String error);

    /**
     * 播放回调
     */
    void onPlaying(long currentPosition);
}
