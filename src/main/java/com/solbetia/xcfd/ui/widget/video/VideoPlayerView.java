package com.solbetia.xcfd.ui.widget.video;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alivc.player.AliyunErrorCode;
import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunLocalSource.AliyunLocalSourceBuilder;
import com.aliyun.vodplayer.media.AliyunMediaInfo;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer.OnFirstFrameStartListener;
import com.aliyun.vodplayer.media.IAliyunVodPlayer.PlayerState;
import com.aliyun.vodplayer.media.IAliyunVodPlayer.VideoRotate;
import com.aliyun.vodplayer.media.IAliyunVodPlayer.VideoScalingMode;
import com.solbetia.app.R;
import com.solbetia.xcfd.model.VideoModel;
import com.solbetia.xcfd.ui.activity.VideoPlayerActivity;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.def.DefSmartRefreshLayout;
import com.solbetia.xcfd.ui.widget.video.ControlView.PlayState;
import com.solbetia.xcfd.util.ImageLoader2;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.NetworkUtils2;
import com.solbetia.xcfd.util.OrientationHelper;
import com.solbetia.xcfd.util.OrientationHelper.OrientationCallback;

import java.lang.ref.WeakReference;

import skin.support.content.res.SkinCompatResources;

public class VideoPlayerView extends RelativeLayout {

    private static final String TAG = "VideoPlayerView";

    private AliyunVodPlayer vodPlayer;
    //显示视频帧
    private SurfaceView surfaceView;
    //视频封面
    private ImageView coverView;
    //竖屏与横屏的状态
    private ScreenMode screenMode = ScreenMode.Small;
    private OrientationHelper orientationHelper;
    //区分退出前的播放状态
    private PlayerState lastPlayerState;
    //视频控制界面
    private ControlView controlView;
    //播放完后的界面（包括播放结束、停止、断网）
    private StoppedView stoppedView;
    private VideoModel videoModel;
    //手势控制界面
    private GestureView gestureView;
    private OnFirstFrameStartListener firstFrameListener;
    private ProgressHandler progressHandler = new ProgressHandler(this);
    private boolean seeking = false;
    boolean networkError;

    private static class ProgressHandler extends Handler {
        private WeakReference<VideoPlayerView> viewRef;

        ProgressHandler(VideoPlayerView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoPlayerView theView = viewRef.get();
            if (theView != null) {
                theView.handleProgressUpdate();
            }
            super.handleMessage(msg);
        }
    }

    public void setScreenMode(ScreenMode screenMode) {
        if (screenMode != this.screenMode) {
            this.screenMode = screenMode;
        }
        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (screenMode == ScreenMode.Full) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (screenMode == ScreenMode.Small) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        if (controlView != null) {
            controlView.setScreenModeStatus(screenMode);
        }
    }

    public enum ScreenMode {
        Small, Full
    }

    public VideoPlayerView(Context context) {
        super(context);
        initView();
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setBackgroundColor(resolveColor(R.color.green_bg_flash_skin));
        setKeepScreenOn(true);

        initSurfaceView();
        //创建手势操作出来的toucher
        initGestureView();
        //播放器初始化
        initPlayer();
        //创建播放器封面出来的
        initCoverView();
        //创建感应方向的
        initOrientationHelper();
        //创建控制器的
        initControlView();
        //创建视频播放结束的
        initStoppedView();
    }

    private void initGestureView() {
        gestureView = new GestureView(getContext());
        addChild(gestureView);

        gestureView.setOnGestureListener(new GestureView.GestureTapListener() {
            @Override
            public void onSingleTap() {
                //当控制器view不为空时候，在点击屏幕，隐藏或显示控制器view
                if (controlView == null) {
                    return;
                }
                if (controlView.isShown()) {
                    controlView.hide();
                } else {
                    controlView.show();
                }
            }

            @Override
            public void onDoubleTap() {
                //双击屏幕，如果控制器正在播放就暂停，如果是暂停状态就播放视屏
                togglePlayPause();
            }
        });
    }

    /**
     * 创建控制器的view
     */
    private void initControlView() {
        controlView = new ControlView(getContext());
        addChild(controlView);

        //切换全屏与小屏
        controlView.setOnScreenModeClickListener(this::toggleScreenMode);

        controlView.setOnBackClickListener(this::handleBack);

        controlView.setOnPlayStateClickListener(this::togglePlayPause);
        controlView.setOnSeekListener(new ControlView.SeekListener() {
            @Override
            public void onSeekEnd(int position) {
                Logger.logDebug(TAG, "onSeekEnd: position= " + position + " getPlayerState= "
                        + (vodPlayer != null ? vodPlayer.getPlayerState() : null));
                seekTo(position);
                startProgressUpdates();
                seeking = true;
            }

            @Override
            public void onSeekStart() {
                seeking = true;
                stopProgressUpdates();
            }
        });
    }
    /**
     * 切换视频播放的大小
     */
    private void toggleScreenMode() {
        setScreenMode(screenMode == ScreenMode.Small ? ScreenMode.Full : ScreenMode.Small);
    }

    /**
     * 退出的时候
     */
    private void handleBack() {
        if (screenMode == ScreenMode.Full) {
            setScreenMode(ScreenMode.Small);
        } else if (screenMode == ScreenMode.Small) {
            Context context = getContext();
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }
    }

    private void togglePlayPause() {
        if (vodPlayer == null) return;

        PlayerState playerState = vodPlayer.getPlayerState();

        if (playerState == PlayerState.Started) {
            pause();
        } else if (playerState == PlayerState.Paused || playerState == PlayerState.Prepared)  {
            start();
        }
    }

    /**
     * 创建播放画面的view
     */
    private void initSurfaceView() {
        surfaceView = new SurfaceView(getContext().getApplicationContext());
        surfaceView.setBackgroundResource(R.color.black);
        addChild(surfaceView);

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (vodPlayer != null) {
                    vodPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (vodPlayer != null) {
                    vodPlayer.surfaceChanged();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });

        surfaceView.setOnClickListener(this::toggleControls);
    }
    /**
     * 点击视频后，控制曾显示与隐藏
     */
    private void toggleControls(View v) {
        if (controlView == null) {
            return;
        }
        if (controlView.isShown()) {
            controlView.hide();
        } else {
            controlView.show();
        }
    }

    private void initPlayer() {
        vodPlayer = new AliyunVodPlayer(getContext());
        vodPlayer.enableNativeLog();
        vodPlayer.setCirclePlay(true);
        vodPlayer.setVideoScalingMode(VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT);

        vodPlayer.setOnPreparedListener(this::onPrepared);
        vodPlayer.setOnErrorListener(this::onError);
        vodPlayer.setOnTimeExpiredErrorListener(VideoPlayerView::onTimeExpired);
        vodPlayer.setOnCompletionListener(this::onCompletion);
        vodPlayer.setOnCircleStartListener(this::onCircleStart);
        vodPlayer.setOnAutoPlayListener(this::onAutoPlayStart);
        vodPlayer.setOnRePlayListener(this::onReplaySuccess);
        vodPlayer.setOnSeekCompleteListener(this::onSeekComplete);
        vodPlayer.setOnFirstFrameStartListener(this::onFirstFrameStart);
        vodPlayer.setDisplay(surfaceView.getHolder());
    }

    /**
     * 视频准备好
     */
    private void onPrepared() {
        if (vodPlayer == null) return;

        AliyunMediaInfo mediaInfo = vodPlayer.getMediaInfo();

        if (mediaInfo == null) return;

        Logger.logDebug(TAG, "onPrepared: ");
        mediaInfo.setDuration((int) vodPlayer.getDuration());

        if (getContext() instanceof VideoPlayerActivity) {
            setRenderRotate(vodPlayer.getVideoHeight() > vodPlayer.getVideoWidth() ?
                    VideoRotate.ROTATE_270 : VideoRotate.ROTATE_0);
        }
        if (videoModel != null) {
            mediaInfo.setTitle(videoModel.title);
            mediaInfo.setPostUrl(videoModel.video_url);
        }

        if (gestureView != null) {
            gestureView.show();
        }
        if (controlView != null) {
            controlView.setMediaInfo(mediaInfo);
        }
    }

    private void onError(int errorCode, int errorExtra, String errorMsg) {
        Logger.logError(TAG, "onError:errorCode= " + errorCode + " errorMsg= " + errorMsg);

        pause();
        stopProgressUpdates();

        if (stoppedView != null) {
            stoppedView.showPlayFailed();
        }

        if (controlView != null) {
            controlView.setPlayState(PlayState.NotPlaying);
        }

        if (gestureView != null) {
            gestureView.hide();
        }

        if (errorCode == AliyunErrorCode.ALIVC_ERR_INVALID_INPUTFILE.getCode()) {
            boolean hasPermission = ContextCompat.checkSelfPermission(getContext().getApplicationContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (!hasPermission) {
                StaticToast.showShort("请开启读写权限");
            } else if (!NetworkUtils2.isNetworkConnected()) {
                StaticToast.showShort("网络异常 请稍后再试");
            }
        }
    }

    private static void onTimeExpired() {
        StaticToast.showShort("视频已过期");
    }

    private void onCompletion() {
        seeking = false;
        stopProgressUpdates();

        if (stoppedView != null) {
            stoppedView.dismissWarning();
        }
        if (controlView != null) {
            controlView.setPlayState(PlayState.NotPlaying);
        }
        if (gestureView != null) {
            gestureView.hide();
        }
    }

    private void onCircleStart() {
        Logger.logDebug(TAG, "onCircleStart: " + vodPlayer.getCurrentPosition());

        if (stoppedView != null) {
            stoppedView.dismissWarning();
        }
        pause();
    }

    private void onAutoPlayStart() {
        Logger.logDebug(TAG, "onAutoPlayStarted: ");
        startProgressUpdates();

        if (controlView != null) {
            controlView.setPlayState(PlayState.Playing);
        }

        if (stoppedView != null) {
            stoppedView.hide();
        }
        if (gestureView != null) {
            gestureView.show();
        }
    }

    private void onReplaySuccess() {
        Logger.logDebug(TAG, "onReplaySuccess: ");
        startProgressUpdates();

        if (controlView != null) {
            controlView.setPlayState(PlayState.Playing);
        }

        if (stoppedView != null) {
            stoppedView.hide();
        }
        if (gestureView != null) {
            gestureView.show();
        }
    }

    private void onSeekComplete() {
        seeking = false;
        Logger.logDebug(TAG, "onSeekComplete: " + (int) vodPlayer.getCurrentPosition());
    }

    private void onFirstFrameStart() {
        //播放第一帧后开始更新进度
        startProgressUpdates();
        if (coverView != null) {
            coverView.setVisibility(GONE);
        }
        if (stoppedView != null) {
            stoppedView.setVisibility(GONE);
        }
        if (surfaceView != null) {
            surfaceView.setBackground(null);
        }
        if (firstFrameListener != null) {
            firstFrameListener.onFirstFrameStart();
        }
    }

    private void initCoverView() {
        coverView = new ImageView(getContext());
        addChild(coverView);
    }

    private void initStoppedView() {
        stoppedView = new StoppedView(getContext());
        addChild(stoppedView);
        stoppedView.setOnContinueToPlayListener(this::onContinueToPlay);
    }

    private void onContinueToPlay() {
        if (TextUtils.isEmpty(videoUrl)) {
            StaticToast.showShort("未获取到视频信息，请刷新重试");
            return;
        }
        if (vodPlayer == null) {
            return;
        }

        if (vodPlayer.getPlayerState() == PlayerState.Completed) {
            replay();
        } else {
            start();
        }
    }

    /**
     * 把横竖屏切换
     */
    private void initOrientationHelper() {
        Context context = getContext();
        orientationHelper = new OrientationHelper(context);
        orientationHelper.setOnOrientationListener(new OrientationBridge(this));
    }

    private static class OrientationBridge implements OrientationCallback {
        private WeakReference<VideoPlayerView> viewRef;

        OrientationBridge(VideoPlayerView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onLandscape(boolean useSensor) {
            VideoPlayerView theView = viewRef.get();
            if (theView != null) {
                theView.handleLandscape(useSensor);
            }
        }

        @Override
        public void onPortrait(boolean useSensor) {
            VideoPlayerView theView = viewRef.get();
            if (theView != null) {
                theView.handlePortrait(useSensor);
            }
        }
    }

    public void onResume() {
        if (orientationHelper != null) {
            orientationHelper.enable();
        }

        if (vodPlayer == null) {
            return;
        }

        if (lastPlayerState == PlayerState.Paused) {
            pause();
        } else if (lastPlayerState == PlayerState.Started) {
            start();
        }
    }

    public void onPause() {
        if (orientationHelper != null) {
            orientationHelper.disable();
        }

        if (vodPlayer == null) {
            return;
        }

        lastPlayerState = vodPlayer.getPlayerState();
        pause();
    }

    /**
     * 释放
     */
    public void release() {
        stopPlayer();
        stopProgressUpdates();

        if (vodPlayer != null) {
            vodPlayer.release();
            vodPlayer = null;
        }

        progressHandler = null;
        surfaceView = null;
        coverView = null;
        if (orientationHelper != null) {
            orientationHelper.destroy();
        }
        orientationHelper = null;
        gestureView = null;

    }

    /**
     * 开始播放
     */
    public void start() {
        if (networkError) {
            StaticToast.showShort("请检查网络");
            return;
        }
        if (controlView != null) {
            controlView.setPlayState(PlayState.Playing);
        }
        if (gestureView != null) {
            gestureView.show();
        }
        if (stoppedView != null) {
            stoppedView.hide();
        }

        if (vodPlayer == null) {
            return;
        }

        PlayerState playerState = vodPlayer.getPlayerState();
        Logger.logDebug(TAG, "start: " + playerState);

        if (playerState == PlayerState.Paused || vodPlayer.isPlaying() || playerState == PlayerState.Prepared) {
            vodPlayer.start();
        } else {
            replay();
        }
    }

    /**
     * 停止
     */
    private void stopPlayer() {
        Logger.logDebug(TAG, "stop: ");

        if (vodPlayer != null) {
            vodPlayer.stop();
        }

        if (controlView != null) {
            controlView.setPlayState(PlayState.NotPlaying);
        }
    }

    public void pause() {
        Logger.logDebug(TAG, "pause: ");

        if (controlView != null) {
            controlView.setPlayState(PlayState.NotPlaying);
        }

        if (vodPlayer == null) return;

        if (vodPlayer.getPlayerState() == PlayerState.Started || vodPlayer.isPlaying()) {
            vodPlayer.pause();
        }
    }

    public void replay() {
        seeking = false;
        Logger.logDebug(TAG, "rePlay: ");
        if (vodPlayer != null) {
            vodPlayer.replay();
        }

        if (controlView != null) {
            controlView.setPlayState(PlayState.Playing);
        }
        if (gestureView != null) {
            gestureView.show();
        }
        if (stoppedView != null) {
            stoppedView.hide();
        }
    }

    private void handleLandscape(boolean isSensor) {
        if (!isSensor) {
            return;
        }
        if (screenMode == ScreenMode.Small) {
            setScreenMode(ScreenMode.Full);
        }
    }

    private void handlePortrait(boolean isSensor) {
        if (!isSensor) {
            return;
        }
        if (screenMode == ScreenMode.Full) {
            setScreenMode(ScreenMode.Small);
        }
    }

    public void seekTo(int position) {
        if (vodPlayer == null) {
            return;
        }
        seeking = true;
        vodPlayer.seekTo(position);
        vodPlayer.start();
        if (stoppedView != null) {
            stoppedView.hide();
        }
        if (controlView != null) {
            controlView.setPlayState(PlayState.Playing);
        }
    }

    public boolean isPlaying() {
        return vodPlayer != null && vodPlayer.isPlaying();
    }

    public void enableCache() {
        if (vodPlayer == null) {
            return;
        }

        String saveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/video_save_cache";
        vodPlayer.setPlayingCache(true, saveDir, 10 * 60, 300);
    }

    public void setVideoModel(VideoModel videoModel) {
        this.videoModel = videoModel;
        setVideoSource(videoModel.video_url, videoModel.file_size);
        setCoverUri(videoModel.video_cover_url);
    }

    String videoUrl;

    public void setVideoSource(String url, int size) {
        videoUrl = url;
        if (vodPlayer == null) {
            return;
        }
        resetPlayer();

        AliyunLocalSourceBuilder builder = new AliyunLocalSourceBuilder();
        builder.setSource(url);
        AliyunLocalSource source = builder.build();

        int autoPlaySetting = NetworkUtils2.detectNetworkType();
        setAutoPlay(autoPlaySetting == 1);
        vodPlayer.prepareAsync(source);
        updateStoppedProgress(size, autoPlaySetting);
    }

    private void resetPlayer() {
        vodPlayer.reset();
    }

    private void updateStoppedProgress(int progress, int autoSetting) {
        if (stoppedView != null) {
            stoppedView.updateState(progress, autoSetting);
        }
    }

    public void setCoverUri(String coverUri) {
        if (coverView != null && !TextUtils.isEmpty(coverUri)) {
            ImageLoader2.loadUrl(getContext(), coverUri, coverView);
            coverView.setVisibility(isPlaying() ? GONE : VISIBLE);
        }
    }

    public void onNetworkAvailable() {
        this.networkError = false;
        if (stoppedView != null) {
            stoppedView.enableWarning();
        }
    }

    public void onNetworkChecking() {
        this.networkError = false;
        pause();
        if (stoppedView != null) {
            stoppedView.showDataWarning();
        }
    }

    public void onNetworkUnavailable() {
        this.networkError = true;
        pause();
        if (stoppedView != null) {
            stoppedView.showNetworkError();
        }
    }

    public void setAutoPlay(boolean isAutoPlay) {
        if (vodPlayer != null) {
            vodPlayer.setAutoPlay(isAutoPlay);
        }
    }

    public void setRenderRotate(VideoRotate rotate) {
        if (vodPlayer != null) {
            vodPlayer.setRenderRotate(rotate);
        }
    }

    public void setOnFirstFrameStartListener(OnFirstFrameStartListener firstFrameListener) {
        this.firstFrameListener = firstFrameListener;
    }

    private void addChild(View view) {
        addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void startProgressUpdates() {
        if (progressHandler != null) {
            progressHandler.removeMessages(0);
            progressHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    private void stopProgressUpdates() {
        if (progressHandler != null) {
            progressHandler.removeMessages(0);
        }
    }

    private void handleProgressUpdate() {
        if (vodPlayer != null && !seeking) {
            if (controlView != null) {
                Logger.logDebug(TAG, "handleProgressUpdateMessage: "
                        + (int) vodPlayer.getCurrentPosition() + " getPlayerState= " + vodPlayer.getPlayerState());
                controlView.setVideoPosition((int) vodPlayer.getCurrentPosition());
            }
        }
        startProgressUpdates();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (refreshLayout != null) {
                    refreshLayout.setEnabled(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (refreshLayout != null) {
                    refreshLayout.setEnabled(true);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }


    DefSmartRefreshLayout refreshLayout;

    public void setRefreshLayout(DefSmartRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    @ColorInt
    protected int resolveColor(@ColorRes int color) {
        if (color == 0) return 0;

        return SkinCompatResources.getColor(getContext(), color);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    public ImageView getSchoolShare() {
        return controlView.getSchoolShare();
    }
}
