/*
 * A custom pull-to-refresh header that inflates its own layout and shows a loading tip picked at
 * random from MarketDataService. It runs a looping animation while refreshing. The layout calls
 * onStartAnimator to start the animation and onFinish to cancel it. onFinish also shows failure
 * text when the refresh did not succeed and returns a 500 ms closing delay. A fresh tip is chosen
 * each time the header collapses back to zero offset. DefSmartRefreshLayout pushes skin colours
 * and the animated image in through setSkin.
 */
package com.solbetia.xcfd.ui.widget.refresh;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ObjectUtils;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.solbetia.app.R;
import com.solbetia.xcfd.network.MarketDataService;
import com.solbetia.xcfd.util.ListUtils;

import java.util.List;

public class SmartRefreshHeader extends LinearLayout implements RefreshHeader {

    public static final String TAG="SmartRefreshHeader";
    /**
     * Holds what inflate returns. Because the layout is attached to this header, that is the
     * header itself, so getView hands the layout this view.
     */
    protected View contentView;

    private LinearLayout container;

    private ImageView animImage;
    private ImageView animHintImage;

    private TextView hintText;

    /**
     * Built once in initAnimations and then started and cancelled for every refresh cycle.
     */
    private AnimatorSet animatorSet;


    public SmartRefreshHeader(Context context) {
        this(context, null);
    }

    public SmartRefreshHeader(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        initAnimations();
    }

    private void initViews(){

        // Attaching to this view makes the header the root of the inflated layout.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.head_global_refresh,this);

        container= (LinearLayout) findViewById(R.id.hgr_ll_container);
        animImage= (ImageView) findViewById(R.id.hgr_im_anim);
        animHintImage = (ImageView)findViewById(R.id.hgr_im_anim_hint);
        hintText= (TextView) findViewById(R.id.hgr_tv_hint);

        setHintText(getRandomHintTxt());
    }

    protected void setHintText(String txt){
        // A null or empty tip falls back to the default refreshing text.
        hintText.setText(ObjectUtils.isEmpty(txt)?"正在刷新~":txt);
    }

    private void initAnimations() {
        // The hint image pulses horizontally and fades between full and 0.7 alpha. A repeat count
        // of -1 loops it until it is cancelled.
        ObjectAnimator animatorHintGradient = ObjectAnimator.ofFloat(animHintImage, "scaleX", 1, 0.9f, 1);
        animatorHintGradient.setRepeatCount(-1);
        ObjectAnimator animatorHintGradient2 = ObjectAnimator.ofFloat(animHintImage, "alpha", 1f, 0.7f,1f);
        animatorHintGradient2.setRepeatCount(-1);


        // The main image squashes horizontally, stretches vertically and bounces up 10 px, all
        // looping.
        ObjectAnimator animatorGradient = ObjectAnimator.ofFloat(animImage, "scaleX", 1, 0.95f, 1);
        animatorGradient.setRepeatCount(-1);
        ObjectAnimator animatorGradient2 = ObjectAnimator.ofFloat(animImage, "scaleY", 1, 1.1f, 1);
        animatorGradient2.setRepeatCount(-1);

        ObjectAnimator animator = ObjectAnimator.ofFloat(animImage, "TranslationY", 0, -10, 0);
        animator.setRepeatCount(-1);
        animatorSet = new AnimatorSet();
        // The 800 ms duration applies to each child cycle. Because the children repeat forever,
        // the set runs until onFinish cancels it.
        animatorSet.setDuration(800);
        // All five animators start together, tying the main and hint image pulses to one rhythm.
        animatorSet.play(animatorGradient).with(animatorGradient2).with(animator).with(animatorHintGradient).with(animatorHintGradient2);
    }

    @NonNull
    @Override
    public View getView() {
        return contentView;
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
        Log.d(TAG, "onMoving: "+isDragging+","+percent+","+offset+","+headerHeight+","+extendHeight);
        // Only an exactly zero percent, meaning the header is fully collapsed, picks a new tip, so
        // the next pull shows different text.
        if(percent==0){
            setHintText(getRandomHintTxt());
        }
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout layout, int height, int maxDragHeight) {
        // Starts the looping animations that the onFinish override cancels.
        animatorSet.start();
    }

    @Override
    public void onHorizontalDrag(float percent, int offset, int height) {

    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        if(!success){
            // Replaces the tip. It stays visible until the header next returns to zero offset.
            hintText.setText("刷新失败/(ㄒoㄒ)/~~");
        }
        animatorSet.cancel();
        // The delay, in milliseconds, that the layout waits before closing the header, which gives
        // the result text time to show.
        return 500;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // The header moves with the content instead of staying fixed behind it.
        return SpinnerStyle.Translate;
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {

    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout layout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {

    }

    @Override
    public void setPrimaryColors(@ColorInt int... colors) {

    }

    @Override
    public boolean isSupportHorizontalDrag() {
        // Horizontal drags are not reported, so onHorizontalDrag stays empty.
        return false;
    }

    @Override
    public void onReleased(@NonNull RefreshLayout layout, int height, int maxDragHeight) {
    }

    @NonNull
    public ImageView getHgrImAnim() {
        return animImage;
    }

    @NonNull
    public TextView getHgrTvHint() {
        return hintText;
    }

    public void setSkin(@ColorInt int bgColor,@ColorInt int txtColor,Drawable drawable){
        // The background is always applied, including transparent.
        container.setBackgroundColor(bgColor);

        // A 0 colour is skipped. Since 0 is also fully transparent, transparent text cannot be set
        // through this method.
        if(txtColor!=0){
            hintText.setTextColor(txtColor);
        }

        // A null drawable keeps the image from the layout or from the previous call.
        if(drawable!=null){
            animImage.setImageDrawable(drawable);
        }
    }

    public String getRandomHintTxt(){
        // Layout preview skips the market data service and shows the default text.
        if(isInEditMode()){
            return "正在刷新~";
        }
        List<String> loadingTips= MarketDataService.getInstance().getLoadingTips();
        // An empty or null tip list falls back to the default text.
        if(ObjectUtils.isEmpty(loadingTips)) return "正在刷新~";
        // Bounds are 0 and size-1. For example, with 3 tips randomIndex receives 0 and 2.
        return loadingTips.get(ListUtils.randomIndex(0,loadingTips.size()-1));
    }
}
