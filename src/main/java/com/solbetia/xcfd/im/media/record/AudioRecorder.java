/*
 * Records microphone audio to an AAC ADTS file in a folder on external storage and reports each
 * stage through an IAudioRecordCallback. startAudioRecord requests transient audio focus, picks a
 * sample rate from the network type and sends the ready state. It then starts the MediaRecorder on
 * an io thread and delivers start or failure on the main thread. onCompleteRecord ends a recording
 * as success with its elapsed time or as cancel with the file deleted, and release disposes a
 * pending start and frees the recorder. isRecording, mediaRecorder, audioFile and the disposable
 * are shared by the io thread, the caller's thread and the MediaRecorder listeners.
 */
package com.solbetia.xcfd.im.media.record;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.text.TextUtils;

import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.util.NetworkUtil;
import com.solbetia.xcfd.util.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 录音工具类
 */
public class AudioRecorder implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {

    private static final String TAG = "AudioRecorder";
    /**
     * Maximum duration in milliseconds: 60000, one minute. startRecording passes it to
     * setMaxDuration, and it is also the value reported through onRecordReachedMaxTime.
     */
    private int MAX_LENGTH = 1000 * 60;// 最大录音时长1000*60;
    private RecordType recordType;
    private File audioFile;
    private AudioManager audioManager;
    private MediaRecorder mediaRecorder;
    private String basePath;
    // 是否正在录音
    private AtomicBoolean isRecording;
    /**
     * Elapsed milliseconds from startMillis to the stop in onCompleteRecord; RECORD_SUCCESS
     * reports it.
     */
    private long recordTime;
    /**
     * Wall-clock time taken right after start(), so preparation time is not counted in recordTime.
     */
    private long startMillis;
    private IAudioRecordCallback recordCallback;
    /**
     * Subscription of the pending start; release disposes it so a start still queued on the io
     * thread does not run.
     */
    private Disposable disposable;
    /**
     * //指定音频来源（麦克风）
     */
    private int audioSource = MediaRecorder.AudioSource.MIC;
    /**
     * 指定采样率
     */
    private int sampleRate = 44100;
    /**
     * //指定比特率
     */
    private int bitRate = 44100;

    /**
     * State codes fed to onState, which maps each one to a single callback method.
     */
    private static final int RECORD_READY = 1;
    private static final int RECORD_START = 2;
    private static final int RECORD_SUCCESS = 3;
    private static final int RECORD_CANCELED = 4;
    private static final int RECORD_FAILED = 5;
    private static final int RECORD_MAXLENGTH = 6;


    /**
     * Defaults to AAC and creates the base folder if it is missing. A failed mkdirs only skips the
     * log line, and startRecording tries to create the parent folder again.
     */
    public AudioRecorder() {
        recordType = RecordType.AAC;
        isRecording = new AtomicBoolean(false);
        this.basePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "tohold" + File.separator + "audio";
        File file = new File(basePath);
        if (!file.exists()) {
            if (file.mkdirs()) {
                Logger.logDebug(TAG, "AudioRecorder: 创建文件夹");
            }
        }
        audioManager = (AudioManager) SolbeTiaApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);

    }

    /**
     * 开始录音
     */
    public void startAudioRecord(IAudioRecordCallback callback) {
        // The callback is stored before any state is sent so that onState can reach it; the busy
        // branch below calls the given callback directly.
        this.recordCallback = callback;
        // The sample rate is reset from the network type on every start, replacing any value set
        // earlier through setSampleRate.
        initSampleRate();
        // 申请音频焦点
        audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        // A start is refused while a recording is running or when there is no base path.
        if (isRecording.get() || TextUtils.isEmpty(basePath)) {
            callback.onRecordFail();
        } else {
            onState(RECORD_READY);
            // 初始化
            release();
            // isRecording is set only after start() succeeds, so a permission denial emits
            // RECORD_FAILED. An exception goes to the error handler instead and no failure state
            // is sent. The start holds the same lock as onCompleteRecord, so a complete that came
            // first has disposed it and nothing is started.
            disposable = Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
                synchronized (this) {
                    if (!emitter.isDisposed() && startRecording()) {
                        isRecording.set(true);
                        emitter.onNext(RECORD_START);
                    }
                }
                if (!isRecording.get()) {
                    emitter.onNext(RECORD_FAILED);
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(integer -> onState(integer), throwable -> Logger.logError(TAG, "accept: "));

        }
    }

    /**
     * Does nothing when no callback is set; unknown codes are ignored.
     */
    private void onState(Integer state) {
        if (recordCallback == null) return;

        switch (state) {
            case RECORD_READY:
                recordCallback.onRecordReady();
                break;
            case RECORD_START:
                recordCallback.onRecordStart(audioFile);
                break;
            case RECORD_CANCELED:
                recordCallback.onRecordCancel();
                break;
            case RECORD_FAILED:
                recordCallback.onRecordFail();
                break;
            case RECORD_MAXLENGTH:
                recordCallback.onRecordReachedMaxTime(audioFile, MAX_LENGTH);
                break;
            case RECORD_SUCCESS:
                recordCallback.onRecordSuccess(audioFile, recordTime);
                break;
            default:
                break;
        }
    }

    /**
     * Returns false without creating a recorder when either the record-audio or the storage-write
     * permission is denied. Otherwise it names the file after the current millis followed by the
     * record type's suffix. The recorder is configured with source, format, rate, encoder, output
     * and max duration before prepare, and prepare comes before start, as MediaRecorder requires.
     * An IOException from prepare propagates out of the emitter.
     */
    private boolean startRecording() throws IOException {
        if (PackageManager.PERMISSION_DENIED == SolbeTiaApplication.getInstance().checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)) {
            return false;
        }

        if (PackageManager.PERMISSION_DENIED == SolbeTiaApplication.getInstance().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return false;
        }
        mediaRecorder = new MediaRecorder();


        String fileName = System.currentTimeMillis() + recordType.getFileSuffix();
        String filePath = basePath + File.separator + fileName;
        audioFile = new File(filePath);
        if (!audioFile.getParentFile().exists()) {
            audioFile.getParentFile().mkdirs();
        }
        // A failure to create the file is ignored; the recorder opens the path itself.
        try {
            audioFile.createNewFile();
        } catch (IOException e) {
        }

        mediaRecorder.setAudioSource(audioSource);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        mediaRecorder.setAudioSamplingRate(sampleRate);

        //录音的AAC格式
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(audioFile.getAbsolutePath());
        mediaRecorder.setMaxDuration(MAX_LENGTH);
        mediaRecorder.setOnInfoListener(this);
        mediaRecorder.setOnErrorListener(this);
        mediaRecorder.prepare();
        mediaRecorder.start();
        startMillis = System.currentTimeMillis();
        return true;
    }

    /**
     * 完成录音
     */
    public synchronized void onCompleteRecord(boolean isCancel) {
        // Not recording yet: a start still pending is dropped.
        if (!isRecording.get()) {
            // No recording is running yet, so only the pending start and any recorder are
            // released, and no callback is sent.
            release();
            return;
        }
        // The flag is cleared first so that a repeated call, or stopRecord, returns early.
        isRecording.set(false);
        try {
            if (mediaRecorder != null) {
                // stop() throws a RuntimeException when no valid audio was captured; it is
                // swallowed so that the success or cancel callback still fires.
                mediaRecorder.stop();
            }
        } catch (RuntimeException ignored) {
        }

        // For example, a start at 1000 and a completion at 4500 gives a recordTime of 3500.
        recordTime = System.currentTimeMillis() - startMillis;

        if (!isCancel) {
            // Sent on the calling thread directly, not posted to the main thread.
            this.onState(RECORD_SUCCESS);
        } else {
            // 自己取消
            this.onState(RECORD_CANCELED);
            if (audioFile != null) {
                // The cancel callback runs before the file is deleted.
                boolean delete = audioFile.delete();
                if (delete) Logger.logDebug(TAG, "cancle and delete Record");
            }
        }
        release();
    }

    /**
     * Stops and releases without sending any callback and without setting recordTime; onInfo uses
     * it after the maximum duration is reached.
     */
    public void stopRecord() {
        if (!isRecording.get()) {
            return;
        }

        isRecording.set(false);
        if (mediaRecorder != null) {
            mediaRecorder.stop();
        }
        release();

    }

    /**
     * THREE_G gives 22050 Hz, TWO_G gives 16000 Hz, and any other network type string gives 44100
     * Hz.
     */
    private void initSampleRate() {
        switch (NetworkUtil.getNetworkType()) {
            case "THREE_G":
                setSampleRate(22050);
                break;
            case "TWO_G":
                setSampleRate(16000);
                break;
            default:
                setSampleRate(44100);
        }
    }

    /**
     * Takes effect at the next start, since startRecording reads the value when it calls
     * setMaxDuration.
     */
    public void setMaxLength(int maxLength) {
        this.MAX_LENGTH = maxLength;
    }

    public void setAudioSource(int audioSource) {
        this.audioSource = audioSource;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }


    /**
     * Because initSampleRate calls this at every start, a value set from outside is replaced on
     * the next startAudioRecord.
     */
    public final void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * Can run more than once: each part is null-checked, the recorder field is cleared, and
     * dispose on an already disposed subscription has no effect.
     */
    private void release() {
        if (disposable != null) {
            disposable.dispose();
        }
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }


    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // The callback reports the file and MAX_LENGTH before stopRecord finalizes the file, and
        // no success callback follows.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            onState(RECORD_MAXLENGTH);
            stopRecord();
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // Only reports failure; the recorder is neither stopped nor released here.
        onState(RECORD_FAILED);
    }
}
