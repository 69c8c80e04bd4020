package com.solbetia.xcfd.im.media.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Plays one voice clip at a time (a file path or a URL) on the given stream, holding transient
 * audio focus while it plays. Stopping a clip reports onInterrupt.
 */
public class AudioPlayer {

    private final AudioManager audioManager;
    private MediaPlayer player;
    private String dataSource;
    private OnPlayListener listener;

    public AudioPlayer(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public void setOnPlayListener(OnPlayListener listener) {
        this.listener = listener;
    }

    public void setDataSource(String path) {
        dataSource = path;
    }

    public String getDataSource() {
        return dataSource;
    }

    /**
     * True from start until the clip completes, fails or is stopped.
     */
    public boolean isPlaying() {
        return player != null;
    }

    public void start(int streamType) {
        release();
        MediaPlayer mp = new MediaPlayer();
        mp.setAudioStreamType(streamType);
        mp.setOnPreparedListener(p -> {
            p.start();
            if (listener != null) listener.onPrepared();
        });
        mp.setOnCompletionListener(p -> {
            release();
            if (listener != null) listener.onCompletion();
        });
        mp.setOnErrorListener((p, what, extra) -> {
            release();
            if (listener != null) listener.onError("MediaPlayer error " + what + "/" + extra);
            return true;
        });
        try {
            mp.setDataSource(dataSource);
            player = mp;
            audioManager.requestAudioFocus(null, streamType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            mp.prepareAsync();
        } catch (Exception e) {
            release();
            mp.release();
            if (listener != null) listener.onError(e.toString());
        }
    }

    public void stop() {
        if (player != null) {
            release();
            if (listener != null) listener.onInterrupt();
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
            audioManager.abandonAudioFocus(null);
        }
    }
}
