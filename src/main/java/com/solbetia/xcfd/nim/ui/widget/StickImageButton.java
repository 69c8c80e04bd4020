/*
 * Image button with a checked state that switches its background between two skin colors. It keeps
 * its own copy of the padding so the padding can be reapplied after each background change.
 */
package com.solbetia.xcfd.nim.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

import com.solbetia.app.R;
import com.solbetia.xcfd.ui.widget.skin.SkinManager;

public class StickImageButton extends android.support.v7.widget.AppCompatImageButton {

    /**
     * Field initializers run after the superclass constructor, so getContext() is already
     * available here.
     */
    private int pressColor = SkinManager.getSkinColor(this.getContext(), R.color.item_press_skin);
    private int normalColor = SkinManager.getSkinColor(this.getContext(), R.color.item_skin);

    private boolean checked;

    /**
     * Stored by setPaddings and reapplied by applyBackground. Until setPaddings or setPaddingValue
     * is called they are 0, so setChecked would then set the padding to zero.
     */
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;


    private Drawable normalDrawable;


    public StickImageButton(Context context) {
        super(context);
    }

    public StickImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPaddingValue(int padding) {
        setPaddings(padding, padding, padding, padding);
    }

    public void setPaddings(int left, int top, int right, int bottom) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;

        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(boolean isChecked) {
        this.checked = isChecked;
        // A checked button gets the press color and an unchecked one the normal color; the stored
        // padding is reapplied at the same time.
        applyBackground(isChecked ? pressColor : normalColor);
    }


    public void setNormalImage(Bitmap bitmap) {
        normalDrawable = new BitmapDrawable(getResources(), bitmap);
        applyImage(normalDrawable);
    }

    private void applyBackground(int colorId) {
        setBackgroundColor(colorId);
        // Reapplying the stored padding after the color change keeps the values from setPaddings
        // in effect.
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }


    private void applyImage(Drawable drawable) {
        setImageDrawable(drawable);
    }

    public void setNormalImageRes(int resId) {
        normalDrawable = getResources().getDrawable(resId);
        applyImage(normalDrawable);
    }

}
