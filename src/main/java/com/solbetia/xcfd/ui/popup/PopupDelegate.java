/*
 * Shows a full-width popup with two tappable framed images and gives callers direct access to
 * them. The constructor inflates the layout and sets the width, height, outside-touch dismissal
 * and focus. It then looks up the two frame and image pairs once. The getters return those stored
 * views, so the caller can set pictures and click listeners on them.
 */
package com.solbetia.xcfd.ui.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.solbetia.app.R;

public class PopupDelegate extends PopupWindow {

    private FrameLayout frameOne;
    private ImageView imageOne;
    private FrameLayout frameTwo;
    private ImageView imageTwo;

    public PopupDelegate(Activity activity) {
        View conentView = LayoutInflater.from(activity).inflate(R.layout.pop_delegate, null, false);
        setContentView(conentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        bindViews(conentView);
    }

    /**
     * findViewById returns null for an id missing from the layout, and the matching getter would
     * then return null.
     */
    private void bindViews(View conentView) {
        frameOne = (FrameLayout) conentView.findViewById(R.id.pd_fl_one);
        imageOne = (ImageView) conentView.findViewById(R.id.pd_iv_one);
        frameTwo = (FrameLayout) conentView.findViewById(R.id.pd_fl_two);
        imageTwo = (ImageView) conentView.findViewById(R.id.pd_iv_two);

    }

    public FrameLayout getFrameOne() {
        return frameOne;
    }

    public ImageView getImageOne() {
        return imageOne;
    }

    public FrameLayout getFrameTwo() {
        return frameTwo;
    }

    public ImageView getImageTwo() {
        return imageTwo;
    }
}
