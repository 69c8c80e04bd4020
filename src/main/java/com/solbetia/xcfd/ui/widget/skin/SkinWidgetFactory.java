/*
 * Lets the skin library swap selected widget tags for skin-aware subclasses during inflation. For
 * each tag, createView compares the full class name against a fixed set and builds the matching
 * Skin* subclass with the same context and attributes. Any other name yields null, signalling that
 * this inflater does not handle the tag.
 */
package com.solbetia.xcfd.ui.widget.skin;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import com.solbetia.xcfd.ui.widget.skin.widget.SkinBorderLayout;
import com.solbetia.xcfd.ui.widget.skin.widget.SkinBorderTextView;
import com.solbetia.xcfd.ui.widget.skin.widget.SkinChartLabelRadioButton;
import com.solbetia.xcfd.ui.widget.skin.widget.SkinCircleImageView;
import com.solbetia.xcfd.ui.widget.skin.widget.SkinIndicatedTabStrip;
import com.solbetia.xcfd.ui.widget.skin.widget.SkinRecycleView;
import com.solbetia.xcfd.ui.widget.skin.widget.SkinViewPager;

import skin.support.app.SkinLayoutInflater;

public class SkinWidgetFactory implements SkinLayoutInflater {
    @Override
    public View createView(@NonNull Context context, String viewName, @NonNull AttributeSet attrs) {
        View view = null;
        // Matches are exact on the fully qualified name, so a tag written another way, such as a
        // bare RecyclerView or the androidx class, is not replaced.
        switch (viewName) {
            case "com.solbetia.xcfd.ui.widget.BorderTextView":
                // Only the two-argument constructors are used, so each Skin* class must accept
                // (Context, AttributeSet).
                view = new SkinBorderTextView(context, attrs);
                break;
            case "android.support.v7.widget.RecyclerView":
                view = new SkinRecycleView(context, attrs);
                break;
            case "android.support.v4.view.ViewPager":
                view = new SkinViewPager(context, attrs);
                break;
            case "com.solbetia.xcfd.ui.widget.IndicatedTabStrip":
                view = new SkinIndicatedTabStrip(context, attrs);
                break;
            case "com.solbetia.xcfd.ui.widget.CircleImageView":
                view = new SkinCircleImageView(context, attrs);
                break;
            case "com.solbetia.xcfd.ui.widget.ChartLabelRadioButton":
                view = new SkinChartLabelRadioButton(context, attrs);
                break;
            case "com.solbetia.xcfd.ui.widget.BorderLayout":
                view = new SkinBorderLayout(context, attrs);
                break;
        }

        return view;
    }
}
