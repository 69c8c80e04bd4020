/* Stand-in for the Aliyun VOD player's IAliyunVodPlayer: its states, settings and listeners (not served by any registry). */
package com.aliyun.vodplayer.media;

public interface IAliyunVodPlayer {
    enum PlayerState { Idle, Prepared, Started, Paused, Stopped, Completed, Error }

    enum VideoRotate { ROTATE_0, ROTATE_270 }

    enum VideoScalingMode { VIDEO_SCALING_MODE_SCALE_TO_FIT }

    interface OnPreparedListener { void onPrepared(); }

    interface OnErrorListener { void onError(int errorCode, int errorEvent, String errorMsg); }

    interface OnTimeExpiredErrorListener { void onTimeExpiredError(); }

    interface OnCompletionListener { void onCompletion(); }

    interface OnCircleStartListener { void onCircleStart(); }

    interface OnAutoPlayListener { void onAutoPlayStarted(); }

    interface OnRePlayListener { void onReplaySuccess(); }

    interface OnSeekCompleteListener { void onSeekComplete(); }

    interface OnFirstFrameStartListener { void onFirstFrameStart(); }
}
