/*
 * Shows a sign-in reward dialog: setIntegral writes "+N" points and spins the gold image with a 3D
 * rotation. When the rotation finishes, the dialog dismisses itself. Closing early through the
 * cancel icon or dismiss stops the animation.
 */
package com.solbetia.xcfd.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.callback.AnimationEndListener;
import com.solbetia.xcfd.ui.widget.Rotate3dAnimation;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;

/**
 * 签到成功动画视图
 */
public class SignAnimationDialog extends Dialog {
    private ImageView goldImage;
    private TextView integralText;
    private Rotate3dAnimation rotateAnimation;
    Context context;
    public SignAnimationDialog(@NonNull Context context) {
        this(context, R.style.DialogStyle);
    }
    public SignAnimationDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        setContentView(LayoutInflater.from(context).inflate(R.layout.sign_animation_dialog_layout, null));
        initViews();
    }




    private void initViews() {
        goldImage = (ImageView) findViewById(R.id.iv_gold);
        integralText = (TextView) findViewById(R.id.tv_integral);
        findViewById(R.id.iv_cancle).setOnClickListener(this::onCancelClick);
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    public SignAnimationDialog setIntegral(int integral) {
        integralText.setText(NumberFormatUtil.formatOrDash("+" + integral));
        startGoldAnimation();
        return this;
    }

    public void startGoldAnimation() {
        // The pivot is the middle of a 95dp square, e.g. a 95dp side gives a center at 47.5dp on
        // each axis, converted to pixels.
        float mCenterX = DensityUtils.dpToPx(95f) / 2f;
        float mCenterY = DensityUtils.dpToPx(95f) / 2f;
        // The animation is built once and reused, so repeated calls restart the same object and
        // keep one end listener.
        if (rotateAnimation == null) {
            rotateAnimation = new Rotate3dAnimation(context, 0f, 360f, mCenterX, mCenterY, 1.0f, false);
            rotateAnimation.setDuration(1000);
            // One run plus three repeats gives four full turns of 1000 ms each, about four seconds
            // before the end listener dismisses the dialog.
            rotateAnimation.setRepeatCount(3);
            rotateAnimation.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    dismiss();
                }
            });
        }
        goldImage.startAnimation(rotateAnimation);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cancels the spin when the dialog closes early so the animation stops along with the
        // dialog.
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
    }
}
