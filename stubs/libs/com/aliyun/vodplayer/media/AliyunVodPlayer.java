/* Stand-in for the Aliyun VOD player's AliyunVodPlayer (not served by any registry): it decodes and renders nothing,
 * it keeps the player's state and play position and calls the listeners as the real player would. */
package com.aliyun.vodplayer.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.alivc.player.AliyunErrorCode;

public class AliyunVodPlayer implements IAliyunVodPlayer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private PlayerState state = PlayerState.Idle;
    private AliyunMediaInfo mediaInfo;
    private boolean autoPlay, firstFrameShown;
    private long position, startedAt;
    private OnPreparedListener onPrepared;
    private OnErrorListener onError;
    private OnAutoPlayListener onAutoPlay;
    private OnRePlayListener onRePlay;
    private OnSeekCompleteListener onSeekComplete;
    private OnFirstFrameStartListener onFirstFrame;

    public AliyunVodPlayer(Context context) {
    }

    // Settings of the native decoder, renderer and download cache, none of which exist here.
    public void enableNativeLog() {
    }

    public void setVideoScalingMode(VideoScalingMode mode) {
    }

    public void setRenderRotate(VideoRotate rotate) {
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    public void surfaceChanged() {
    }

    public void setPlayingCache(boolean enable, String saveDir, int maxDuration, long maxSize) {
    }

    // With no media decoded the end of a video (hence a loop) and an expired play auth are never reached.
    public void setCirclePlay(boolean circle) {
    }

    public void setOnCompletionListener(OnCompletionListener l) {
    }

    public void setOnCircleStartListener(OnCircleStartListener l) {
    }

    public void setOnTimeExpiredErrorListener(OnTimeExpiredErrorListener l) {
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        onPrepared = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        onError = l;
    }

    public void setOnAutoPlayListener(OnAutoPlayListener l) {
        onAutoPlay = l;
    }

    public void setOnRePlayListener(OnRePlayListener l) {
        onRePlay = l;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        onSeekComplete = l;
    }

    public void setOnFirstFrameStartListener(OnFirstFrameStartListener l) {
        onFirstFrame = l;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void prepareAsync(final AliyunLocalSource source) {
        reset();
        main.post(() -> {
            if (TextUtils.isEmpty(source.getSource())) {
                state = PlayerState.Error;
                if (onError != null) onError.onError(AliyunErrorCode.ALIVC_ERR_INVALID_INPUTFILE.getCode(), 0, "invalid input file");
                return;
            }
            // An empty info, so duration 0 and title and poster URL null; the real player fills
            // these from the prepared media.
            mediaInfo = new AliyunMediaInfo();
            state = PlayerState.Prepared;
            if (onPrepared != null) onPrepared.onPrepared();
            if (autoPlay) {
                play();
                if (onAutoPlay != null) onAutoPlay.onAutoPlayStarted();
            }
        });
    }

    private void play() {
        startedAt = SystemClock.elapsedRealtime();
        state = PlayerState.Started;
        if (!firstFrameShown) {
            firstFrameShown = true;
            if (onFirstFrame != null) onFirstFrame.onFirstFrameStart();
        }
    }

    public void start() {
        if (state == PlayerState.Prepared || state == PlayerState.Paused) play();
    }

    public void pause() {
        if (state != PlayerState.Started) return;
        position = getCurrentPosition();
        state = PlayerState.Paused;
    }

    public void stop() {
        if (state == PlayerState.Idle || state == PlayerState.Error) return;
        position = 0;
        state = PlayerState.Stopped;
    }

    public void replay() {
        if (mediaInfo == null) return;
        position = 0;
        firstFrameShown = false;
        play();
        if (onRePlay != null) onRePlay.onReplaySuccess();
    }

    public void seekTo(int ms) {
        if (mediaInfo == null) return;
        position = Math.max(0, ms);
        startedAt = SystemClock.elapsedRealtime();
        main.post(() -> {
            if (onSeekComplete != null) onSeekComplete.onSeekComplete();
        });
    }

    public void reset() {
        main.removeCallbacksAndMessages(null);
        state = PlayerState.Idle;
        mediaInfo = null;
        position = 0;
        firstFrameShown = false;
    }

    public void release() {
        reset();
    }

    public long getCurrentPosition() {
        return state == PlayerState.Started ? position + SystemClock.elapsedRealtime() - startedAt : position;
    }

    /** 0: the length of a video is known only to a decoder. */
    public long getDuration() {
        return 0;
    }

    /**
     * Width and height are always 0 here, where the real player reports the decoded video's size.
     */
    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public boolean isPlaying() {
        return state == PlayerState.Started;
    }

    public PlayerState getPlayerState() {
        return state;
    }

    public AliyunMediaInfo getMediaInfo() {
        return mediaInfo;
    }
}
