/*
 * Uses RecyclerLayout unchanged except for the layout it inflates, swapping in a skin-specific
 * one.
 */
package com.solbetia.xcfd.ui.widget.skin.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.solbetia.app.R;
import com.solbetia.xcfd.ui.widget.RecyclerLayout;

public class SkinRecyclerLayout extends RecyclerLayout {

    public SkinRecyclerLayout(@NonNull Context context) {
        super(context);
    }

    public SkinRecyclerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinRecyclerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.refresh_to_top_recycle_layout_skin;
    }
}
