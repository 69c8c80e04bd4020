/*
 * Plays a Lottie onboarding animation described by a GuideModel parsed from the id extra. It has a
 * seek bar, an elapsed/total time label and a pause button, and tapping the animation hides or
 * shows these controls. onCreate reads the intent, binds views and listeners, then loads the
 * model, and loadModel sets the starting panel and playback state through the same two toggles the
 * taps use. Animator updates drive the seek bar and time label, user drags on the seek bar drive
 * the animation, and each direction is guarded by a pressed check. The back key and the close
 * button both cancel the animation before finishing.
 */
package com.solbetia.xcfd.ui.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.solbetia.app.R;
import com.solbetia.xcfd.callback.ProgressListener;
import com.solbetia.xcfd.model.GuideModel;
import com.solbetia.xcfd.util.EventTracker;
import com.solbetia.xcfd.util.GuideHelper;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.ui.toast.StaticToast;

/**
 * 新手引导页
 */

public class GuideActivity extends ExtendBaseActivity{

    private ImageButton closeButton;
    private TextView titleText;
    private TextView skipText;
    private SeekBar progressBar;
    private TextView timeText;
    private LottieAnimationView animationView;
    private FrameLayout topLayout;
    private ImageButton pauseButton;
    private LinearLayout controlContainer;
    private GuideModel model;
    /**
     * State the next toggleControls call applies: true shows the top bar and control panel, false
     * hides them; the call then inverts it, so afterwards the flag is the opposite of what is on
     * screen.
     */
    private boolean controlsVisible =false;
    /**
     * Read by togglePlayback before it inverts it: true makes the next call pause, false makes it
     * resume, so after a call true means the animation was resumed.
     */
    private boolean playing =false;
    private int umengType = -1;

    public static void start(Context context, String guide, int umengType){
        // A null context or guide id shows an error toast and starts nothing; the id and type
        // extras use the keys readIntent reads back.
        if(context == null || guide == null) {
            StaticToast.showShort("参数错误");
            return;
        }
        Intent intent = new Intent(context, GuideActivity.class);
        intent.putExtra("id", guide);
        intent.putExtra("UMENGTYPE", umengType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        readIntent();
        initViews();
        // Listeners, including the animator update listener, are bound before applyModel, so a
        // model with autoPlay feeds the seek bar and time label from its first frame.
        bindListeners();
        applyModel();
    }

    private void applyModel() {
        loadModel(model);
        if (umengType==1){
            EventTracker.trackGuideHelpCenter(mContext);
        }
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            umengType = getIntent().getIntExtra("UMENGTYPE", -1);
            String guideId = intent.getStringExtra("id");
            // finish() only schedules the close, so onCreate still runs initViews and applyModel;
            // with a null model, loadModel's own validity check stops before touching the
            // animation.
            if(guideId != null) {
                model = GuideHelper.parseGuide(guideId);
            }
        }
        if(model == null){
            StaticToast.showShort("参数错误");
            finish();
        }
    }

    private void initViews() {
        topLayout = findViewById(R.id.layout_top);
        closeButton = findViewById(R.id.iv_back_layout);
        titleText = findViewById(R.id.tv_title);
        skipText = findViewById(R.id.tv_skip);
        animationView = findViewById(R.id.ldl_lav_img);
        controlContainer = findViewById(R.id.ldl_ll_playConatiner);
        pauseButton = findViewById(R.id.ldl_btn_pause);
        progressBar = findViewById(R.id.ldl_sb_bar);
        timeText = findViewById(R.id.ldl_tv_time);
        titleText.setText("新手引导");
        titleText.setVisibility(View.VISIBLE);
        // With the flag still false, this first call hides both panels and leaves the flag true;
        // loadModel then sets the final state from the model.
        toggleControls();
    }

    private void onAnimationClicked(View v) {
        toggleControls();
    }

    private void bindListeners() {
        animationView.setOnClickListener(v->onAnimationClicked(v));
        closeButton.setOnClickListener(v->onCloseClicked(v));
        pauseButton.setOnClickListener(v -> onPauseClicked(v));
        progressBar.setOnSeekBarChangeListener(new ProgressListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags move the animation; without this check the setProgress calls
                // made by onAnimationUpdate would be fed back into the animation.
                if (!seekBar.isPressed())
                    return;
                // Maps the bar onto Lottie's 0..1 progress, for example 25 of a max of 100 gives
                // 0.25.
                float progressF = progress * 1.0f / seekBar.getMax();
                animationView.setProgress(progressF);
            }
        });
        animationView.addAnimatorUpdateListener(animation->onAnimationUpdate(animation));
    }

    private void onCloseClicked(View v) {
        back();
    }

    private void onPauseClicked(View v) {
        togglePlayback();
    }

    private void onAnimationUpdate(ValueAnimator valueAnimator){
        if (animationView.isPressed())
            return;
        float progress = (float) valueAnimator.getAnimatedValue();
        int tempProgress = Math.round(progress * progressBar.getMax());
        progressBar.setProgress(tempProgress);
        // Total seconds at the current speed; the absolute value keeps a negative speed from
        // giving a negative time, so 5000 ms at speed 2 gives 2.5 s.
        double duration = (animationView.getDuration() / Math.abs(animationView.getSpeed())) / 1000.0;
        // Elapsed time uses progress rounded to whole percent: 5.0 s total and progress 0.374 give
        // round(37.4)=37 and 5.0/100*37=1.85, shown to one decimal before the slash and the total.
        String durationFormat = NumberFormatUtil.formatDecimal(1, duration / 100.0 * Math.round(animationView.getProgress() * 100.0)) + "/" + NumberFormatUtil.formatDecimal(1, duration);
        timeText.setText(durationFormat);
    }

    /**
     * 返回
     */
    private void back(){
        if(animationView != null){
            // Stops the animator before finishing so no further updates reach the seek bar and
            // time label.
            animationView.cancelAnimation();
        }
        finish();
    }


    /**
     * 切换操作面板
     */
    private void toggleControls(){
        if(controlsVisible){
            topLayout.setVisibility(View.VISIBLE);
            controlContainer.setVisibility(View.VISIBLE);
        }else {
            topLayout.setVisibility(View.GONE);
            controlContainer.setVisibility(View.GONE);
        }
        controlsVisible = !controlsVisible;
    }

    /**
     * 暂停或继续播放
     */
    private void togglePlayback(){
        if(playing){
            pauseButton.setActivated(true);
            animationView.pauseAnimation();
        }else {
            pauseButton.setActivated(false);
            animationView.resumeAnimation();
        }
        playing = !playing;
    }

    /**
     * 加载引导Lottie数据
     */
    public void loadModel(GuideModel model){
        if(!isModelValid(model)){
            StaticToast.showShort("参数错误");
            finish();
            return;
        }
        try {
            // The image folder is set before the animation JSON so the images the animation
            // references are looked up in the model's folder.
            animationView.setImageAssetsFolder(model.imagesPath);
            animationView.setAnimation(model.jsonPath);
            // Any negative repeatCount becomes -1, which Lottie treats as repeating forever; 0
            // plays once.
            animationView.setRepeatCount(model.repeatCount<0?-1:model.repeatCount);
            if(model.autoPlay){
                animationView.playAnimation();
            }
            // The toggle inverts the flag, so to end with showProcess applied the flag is set to
            // showProcess first. For playing the flag is set to the opposite of autoPlay, since
            // togglePlayback pauses when the flag is true and plays when it is false.
            controlsVisible = model.showProcess;
            toggleControls();
            playing = !model.autoPlay;
            togglePlayback();
        } catch (Exception e) {
            StaticToast.showShort("初始化失败，请稍后再试...");
            finish();
        }
    }

    private boolean isModelValid(GuideModel model){
        return model != null && model.jsonPath != null && model.imagesPath != null;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through back() so the animation is cancelled before finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return super.onKeyUp(keyCode, event);
    }
}
