/*
 * Shows one image inside a RelativeLayout chosen by the caller and moves it up and down without
 * end by animating one of its margins. The constructor builds the image and ties the animator to
 * the image's window attachment, so the loop stops when the image is detached and resumes when it
 * is attached again. Each showAnim call first takes the image out of the layout it was last placed
 * in and cancels the running animator. It then builds new layout params and a new animator for the
 * new layout.
 */
package com.solbetia.xcfd.ui.anim;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solbetia.xcfd.util.ImageLoaderUtil;
import com.solbetia.xcfd.util.DensityUtils;

/**
 * 文件描述： 针对任意尺寸的view的上下平移动画
 */
public class TranslateAnim {
    /**
     * The one image this object owns; every showAnim call reuses it, so it sits in at most one
     * parent at a time.
     */
    private ImageView imageView ;
    private ValueAnimator valueAnimator;
    /**
     * Layout the image was last added to, kept so the next showAnim can remove the image before
     * adding it to another layout.
     */
    private RelativeLayout lastLayout;
    public final int UP =1;
    public final int DOWN=2;

    /**
     * 创建用于上下平移动画的图片
     * @param context
     * @param resId   动画使用的图片资源
     */
    public TranslateAnim(Context context, int resId){
        imageView = new ImageView (context);
        ImageLoaderUtil.displayDrawable(resId, imageView);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The isStarted check stops the first attach, which follows start() in showAnim,
                // from starting the animator a second time; once a detach has cancelled it, it is
                // no longer started, so a later attach resumes the loop.
                if (valueAnimator != null && !valueAnimator.isStarted()) {
                    valueAnimator.start();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (valueAnimator != null) {
                    valueAnimator.cancel();
                }
            }
        });
    }

    /**
     * @param layout    动画的父布局，即添加到该布局上
     * @param top       动画相对父布局距上多少dip
     * @param right     动画相对父布局距右（或距左）多少dip
     * @param distance  动画移动距离
     * @param direction 动画移动方向 DOWN 向下 ; UP 向上
     * @param layoutRules 动画相对于父布局的位置，例如左上角，右上角
     */
    public void showAnim(RelativeLayout layout, final int top, final int right, final int distance, int direction, final int layoutRules) {
        // Passes useLayoutParamBottom as false, so top is measured from the parent's top edge.
        showAnim(layout, top, right, distance, direction, layoutRules, false);
    }


    /**
     * @param layout    动画的父布局，即添加到该布局上
     * @param top       动画相对父布局距上（或距下）多少dip
     * @param right      动画相对父布局距右（或距左）多少dip
     * @param distance  动画移动距离
     * @param direction 动画移动方向 DOWN 向下 ; UP 向上
     * @param layoutRules 动画相对于父布局的位置，例如左上角，右上角
     * @param useLayoutParamBottom 是否与父布局底部对齐，
     *                             如果传true则对齐父布局底部，top作为距底部的距离
     *                             如果传false则top作为距顶部的距离
     */
    public void showAnim(RelativeLayout layout, final int top, final int right, final int distance, int direction, final int layoutRules, final boolean useLayoutParamBottom) {
        // Both offsets arrive in dp and are converted once; margin_top is both the start and the
        // end value of every animation cycle.
        final int margin_top = DensityUtils.dp2px(top);
        final int margin_right = DensityUtils.dp2px(right);
        if (lastLayout != null){
            lastLayout.removeView(imageView);
        }
        if (valueAnimator != null){
            valueAnimator.cancel();
        }
        lastLayout = layout;
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // -1 means no position rule; any other value is added as a single rule, for example
        // ALIGN_PARENT_RIGHT.
        if (layoutRules != -1){
            layoutParams.addRule(layoutRules);
        }
        if (useLayoutParamBottom){
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.bottomMargin = margin_top;
        }else{
            layoutParams.topMargin = margin_top;
         }
        // The horizontal offset goes on the right margin only when the rule is ALIGN_PARENT_RIGHT;
        // every other rule, including -1, puts it on the left.
        if (layoutRules == RelativeLayout.ALIGN_PARENT_RIGHT){
            layoutParams.rightMargin = margin_right;
        }else{
            layoutParams.leftMargin = margin_right;
        }
        // Each cycle runs from margin_top to the moved position and back in 750 ms; for top 20 and
        // distance 10, UP passes through 20, 10 and 20 dp, and DOWN through 20, 30 and 20 dp.
        if (direction == UP) {
            valueAnimator = ValueAnimator.ofInt(margin_top, DensityUtils.dp2px(top - distance),margin_top).setDuration(750);
        } else if (direction == DOWN) {
            valueAnimator = ValueAnimator.ofInt(margin_top, DensityUtils.dp2px(top + distance),margin_top).setDuration(750);
        }
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Every frame rewrites all four margins, keeping the horizontal offset fixed and
                // putting the animated value on the bottom or top margin, then applies the params
                // again so the layout moves the image.
                if (useLayoutParamBottom){
                    layoutParams.setMargins(layoutRules == RelativeLayout.ALIGN_PARENT_RIGHT ? 0 : margin_right, 0, layoutRules == RelativeLayout.ALIGN_PARENT_RIGHT ? margin_right : 0, (int) animation.getAnimatedValue());
                } else{
                    if (layoutRules == RelativeLayout.ALIGN_PARENT_RIGHT){
                        layoutParams.setMargins(0, (int) animation.getAnimatedValue(), margin_right, 0);
                    }else{
                        layoutParams.setMargins(margin_right,(int) animation.getAnimatedValue(), 0,0);
                    }
                }
                imageView.setLayoutParams(layoutParams);
            }
        });
        // INFINITE with RESTART repeats the cycle until a later showAnim or a detach cancels the
        // animator.
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.start();
        // The image is added after start(), so the attach callback finds a started animator and
        // does not start it again.
        layout.addView(imageView,layoutParams);
    }

}
