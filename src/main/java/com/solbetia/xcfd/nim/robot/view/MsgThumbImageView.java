/*
 * Image view that can clip its image to the shape of a blend drawable. onDraw paints the drawable
 * into an offscreen layer, then draws the image through a second layer whose paint uses SRC_IN, so
 * image pixels survive only where the drawable has alpha. With no blend drawable it draws like a
 * plain image view. The mask paint is static and shared by all instances.
 */
package com.solbetia.xcfd.nim.robot.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.solbetia.app.R;

public class MsgThumbImageView extends AppCompatImageView {
    /**
     * Built once per class. SRC_IN keeps a source pixel only where the destination below it is not
     * transparent.
     */
    private static final Paint maskPaint = createMaskPaint();
    /**
     * Shape used as the mask; while it is null, onDraw skips both layers.
     */
    private Drawable blendDrawable;

    public MsgThumbImageView(Context context) {
        super(context);
    }

    public MsgThumbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MsgThumbImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private static Paint createMaskPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (blendDrawable != null) {
            int w = getWidth();
            int h = getHeight();
            // draw the blend drawable, then the image on top of it in SRC_IN mode so it takes the drawable's shape
            canvas.saveLayer(0, 0, w, h, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            if (blendDrawable != null) {
                blendDrawable.setBounds(0, 0, w, h);
                blendDrawable.draw(canvas);
            }
            // The second layer is composited back through maskPaint, which applies SRC_IN when it
            // is restored.
            canvas.saveLayer(0, 0, w, h, maskPaint, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            super.onDraw(canvas);
            // The inner layer is restored first, merging the image onto the drawable with SRC_IN;
            // then the outer layer is restored onto the canvas. The two restores must match the
            // two saveLayer calls.
            canvas.restore();
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    public boolean isOpaque() {
        // The view reports itself as not opaque, because masking leaves transparent pixels outside
        // the drawable's shape.
        return false;
    }

    private int getMaskId() {
        // Always returns the same drawable resource id.
        int resId = R.drawable.nim_message_item_round_bg;
        return resId;
    }

    private void setBlendDrawable(int drawableId) {
        // An id of 0 clears the mask, which returns the view to plain drawing.
        Drawable blendDrawable = drawableId != 0 ? getResources().getDrawable(drawableId) : null;
        this.blendDrawable = blendDrawable;
    }
}
