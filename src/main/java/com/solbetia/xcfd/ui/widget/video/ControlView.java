/*
 * Inflates the video control overlay, binds its views, and exposes setters for the player to call
 * and hooks for it to install. Updates come in through setMediaInfo (title, seek range and total
 * time) and setVideoPosition (progress and elapsed text). Taps on back, play and screen mode go
 * out through OnClick callbacks, and seek-bar drags through SeekListener. All times are in
 * milliseconds, and the play and screen-mode icons show their state through setSelected.
 */
package com.solbetia.xcfd.ui.widget.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aliyun.vodplayer.media.AliyunMediaInfo;
import com.solbetia.app.R;

import java.util.Locale;

/**
 * The player's control layer: a top bar with back, title and the (hidden) share button, and a
 * bottom bar with play/pause, the progress seek bar with times, and the full-screen toggle. Play
 * and screen buttons show their state as selected.
 */
public class ControlView extends FrameLayout {
    public enum PlayState {
        Playing, NotPlaying
    }

    private final ImageView backView, playView, screenModeView, schoolShareView;
    private final TextView titleView, positionView, durationView;
    private final SeekBar seekBar;
    private SeekListener seekListener;

    public ControlView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.video_control_view, this, true);
        backView = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_title);
        schoolShareView = findViewById(R.id.iv_share);
        playView = findViewById(R.id.iv_play);
        positionView = findViewById(R.id.tv_position);
        durationView = findViewById(R.id.tv_duration);
        screenModeView = findViewById(R.id.iv_screen_mode);
        seekBar = findViewById(R.id.seek_bar);
        // The share icon starts hidden; callers reach it through getSchoolShare to show it or
        // attach a listener.
        schoolShareView.setVisibility(GONE);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags rewrite the elapsed text here, because setVideoPosition already
                // sets it for progress the player reports.
                if (fromUser) positionView.setText(formatTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (seekListener != null) seekListener.onSeekStart();
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // The position is reported only when the finger lifts, so the player never
                // receives the positions passed during a drag.
                if (seekListener != null) seekListener.onSeekEnd(bar.getProgress());
            }
        });
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setOnBackClickListener(OnClick listener) {
        // The listener must be non-null, because the tap handler calls it without a check.
        backView.setOnClickListener(v -> listener.onClick());
    }

    public void setOnPlayStateClickListener(OnClick listener) {
        playView.setOnClickListener(v -> listener.onClick());
    }

    public void setOnScreenModeClickListener(OnClick listener) {
        screenModeView.setOnClickListener(v -> listener.onClick());
    }

    public void setOnSeekListener(SeekListener listener) {
        seekListener = listener;
    }

    public void setScreenModeStatus(VideoPlayerView.ScreenMode mode) {
        screenModeView.setSelected(mode == VideoPlayerView.ScreenMode.Full);
    }

    public void setPlayState(PlayState state) {
        playView.setSelected(state == PlayState.Playing);
    }

    public void setMediaInfo(AliyunMediaInfo info) {
        titleView.setText(info.getTitle());
        // The seek range is the duration in milliseconds, so every progress value is a position in
        // that same unit.
        seekBar.setMax(info.getDuration());
        durationView.setText(formatTime(info.getDuration()));
    }

    /** Position in milliseconds. */
    public void setVideoPosition(int position) {
        seekBar.setProgress(position);
        positionView.setText(formatTime(position));
    }

    public ImageView getSchoolShare() {
        return schoolShareView;
    }

    /**
     * Example: 125400 ms gives 125 s, shown as 02:05. Minutes are not split into hours, so 3725000
     * ms gives 62:05.
     */
    private static String formatTime(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public interface OnClick {
        void onClick();
    }

    public interface SeekListener {
        void onSeekStart();

        void onSeekEnd(int position);
    }
}
