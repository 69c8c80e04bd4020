/*
 * Shows a full-width, dimmed guide over a chart as three pairs of pictures, a tip image and a hint
 * icon. Each tap anywhere on the content advances a step counter and swaps both images. The tap
 * after the third pair dismisses the popup. showAt must be used to open it: it sets the height to
 * the window's visible area and then places the popup at the bottom of the given view's window.
 */
package com.solbetia.xcfd.ui.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.solbetia.app.R;
import com.solbetia.xcfd.util.ImageLoader2;

public class ChartsGuidePopup extends PopupWindow {
    private View contentView;
    Context context;
    private ImageView tipTextView;
    private ImageView hintIconView;

    /**
     * Counts taps: 0 shows the first pair, 1 and 2 show the second and third, and any higher value
     * dismisses the popup.
     */
    private int stepIndex = 0;


    public ChartsGuidePopup(Context context) {
        this.context = context;
        contentView = LayoutInflater.from(this.context).inflate(R.layout.charts_guide_layout, null, false);
        setContentView(contentView);
        initViews();

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.anim_fade);
        // An alpha of 0xA3 (163 of 255, about 64%) over black dims what lies under the popup.
        setBackgroundDrawable(new ColorDrawable(0xA3_000000));
    }

    private void initViews() {
        tipTextView = (ImageView) contentView.findViewById(R.id.tip_text);
        hintIconView = (ImageView) contentView.findViewById(R.id.hint_icon);

        ImageLoader2.loadResource(context, R.drawable.opt_drs_text_01, tipTextView);
        ImageLoader2.loadResource(context, R.drawable.opt_kpt_ico_ges_d_cleck, hintIconView);


        contentView.setOnClickListener((View view) -> {
            onNextStep(view);
        });
    }

    private void onNextStep(View view) {
        // The counter is raised before the check, so the first tap lands on step 1 and the third
        // tap reaches 3 and falls through to dismiss. Steps 1 and 2 load the same hint icon and
        // differ only in the tip image.
        stepIndex++;
        if (stepIndex == 1) {
            ImageLoader2.loadResource(context, R.drawable.opt_drs_text_02, tipTextView);
            ImageLoader2.loadResource(context, R.drawable.opt_kpt_ico_ges_cleck, hintIconView);
        } else if (stepIndex == 2) {
            ImageLoader2.loadResource(context, R.drawable.opt_drs_text_03, tipTextView);
            ImageLoader2.loadResource(context, R.drawable.opt_kpt_ico_ges_cleck, hintIconView);
        } else {
            dismiss();
        }
    }

    public void showAt(Activity activity, View view) {
        Rect r = new Rect();
        // The visible display frame leaves out system decorations such as the status bar, so the
        // popup fills only the usable part of the window.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        setHeight(r.height());

        showAtLocation(view, Gravity.BOTTOM, 0, 0);
        setFocusable(true);
    }

}
