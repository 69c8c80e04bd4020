/*
 * A RecyclerView subclass that adds no behaviour; each constructor passes its arguments straight
 * to RecyclerView.
 */
package com.solbetia.xcfd.ui.widget.windowfloat;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class FloatRecycle extends RecyclerView {
    public FloatRecycle(Context context) {
        super(context);
    }

    public FloatRecycle(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatRecycle(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
