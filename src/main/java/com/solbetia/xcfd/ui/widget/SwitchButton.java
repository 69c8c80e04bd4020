/*
 * Draws a checkable pill-shaped switch whose thumb position runs from 0 (off, left) to 1 (on,
 * right). setChecked stores the new state. When the state really changes while the view is
 * attached, it animates thumbPosition over 200 ms, invalidating on each frame so onDraw repaints.
 * In every other case, and in setCheckedImmediately, the thumb jumps straight to its end. onDraw
 * reads thumbPosition for both the track colour and the thumb centre.
 */
package com.solbetia.xcfd.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.solbetia.app.R;

/**
 * On/off switch: a rounded track with a round thumb. A click toggles it (before the click listener
 * runs) and the thumb slides over; setCheckedImmediately moves it without the slide.
 */
public class SwitchButton extends CompoundButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float thumbPosition;
    private ValueAnimator animator;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setButtonDrawable(null);
        setClickable(true);
        // Starting the thumb at the initial checked state means the first draw shows it already in
        // place.
        thumbPosition = isChecked() ? 1f : 0f;
    }

    @Override
    public void setChecked(boolean checked) {
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        // With no state change, or no window to animate in, the thumb simply jumps to its end.
        if (!changed || !isAttachedToWindow()) {
            thumbPosition = checked ? 1f : 0f;
            invalidate();
            return;
        }
        // Cancelling a running slide lets the new one start from wherever the thumb is. For
        // example, reversing at 0.4 animates from 0.4 to 0, not from 1.
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(thumbPosition, checked ? 1f : 0f).setDuration(200);
        animator.addUpdateListener(a -> {
            thumbPosition = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void setCheckedImmediately(boolean checked) {
        if (animator != null) animator.cancel();
        super.setChecked(checked);
        thumbPosition = checked ? 1f : 0f;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 48 x 28 dp, which resolveSize overrides when the parent's spec
        // demands it.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), w = getWidth(), r = h / 2f, inset = h / 12f;
        int off = ContextCompat.getColor(getContext(), R.color.color_e6);
        int on = ContextCompat.getColor(getContext(), R.color.theme_color);
        // The track swaps colour at the halfway point of the slide instead of blending.
        paint.setColor(thumbPosition >= 0.5f ? on : off);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        // The centre travels from r to w - r. Example at density 3: w = 144, h = 84, r = 42, so at
        // 0.5 cx = 42 + 60 * 0.5 = 72, with a thumb radius of 42 - 7 = 35.
        float cx = r + (w - 2 * r) * thumbPosition;
        canvas.drawCircle(cx, r, r - inset, paint);
    }
}
