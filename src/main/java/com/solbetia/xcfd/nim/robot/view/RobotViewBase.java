/*
 * Abstract FrameLayout base for robot content views, generic over the element type each view
 * shows. Its constructor stores the element and the content string, computes contentWidth,
 * inflates the subclass layout into itself, and then calls initViews. Because all of this happens
 * inside the base constructor, subclass field initializers and constructor bodies run only after
 * initViews.
 */
package com.solbetia.xcfd.nim.robot.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.solbetia.xcfd.nim.robot.element.RobotElement;
import com.solbetia.xcfd.util.DensityUtils;

public abstract class RobotViewBase<T extends RobotElement> extends FrameLayout {

    protected T element;

    protected String content;

    /**
     * Screen width minus a 40dp margin. For example, on a 1080px-wide screen at density 3 this is
     * 1080 - 120 = 960 pixels.
     */
    int contentWidth;

    public RobotViewBase(Context context, @Nullable AttributeSet attrs, T e, String content) {
        super(context, attrs);
        this.element = e;
        this.content = content;
        contentWidth = DensityUtils.getScreenWidth() - DensityUtils.dp2px(40.0F);
        // getResLayout is called on the subclass before its own fields are set up, so it must
        // return a constant.
        LayoutInflater.from(context).inflate(getResLayout(), this);
        initViews();
    }

    public RobotViewBase(Context context, T e, String content) {
        this(context, null, e, content);
    }

    public RobotViewBase(Context context) {
        // The single-argument constructor leaves both the element and the content null.
        this(context, null, null);
    }

    public String getShowContent() {
        // Returns null here; subclasses may override it.
        return null;
    }

    protected abstract void initViews();

    protected abstract int getResLayout();

    public T getElement() {
        return element;
    }

}
