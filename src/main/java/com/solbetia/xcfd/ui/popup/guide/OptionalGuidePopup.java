/*
 * Shows a one-step guide for the optional screen. show opens the full-screen base popup and blinks
 * the button. Tapping the OK icon dismisses the popup, which stops the blink, and records the
 * optional guide as seen.
 */
package com.solbetia.xcfd.ui.popup.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.solbetia.topholdlib.ui.view.CommonShapeButton;
import com.solbetia.app.R;

public class OptionalGuidePopup extends GuidePopupBase {
    View contentView;
    private CommonShapeButton animButton;
    private ImageView okIcon;

    public OptionalGuidePopup(Context context) {
        super(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_fragment_optional, null, false);
        setContentView(contentView);
        initViews();
        initListeners();
    }

    private void initListeners() {
        okIcon.setOnClickListener((View view) ->
        {
            onOkClick(view);
        });
    }

    private void onOkClick(View view) {
        dismiss();
        // The preference is set after dismiss, so GuideState.shouldShowOptional returns false from
        // then on.
        GuideState.markOptionalSeen();
    }

    @Override
    public void show(View anchor) {
        super.show(anchor);
        // The blink starts after the base show, even when the window was already open, which adds
        // another tracked animator.
        startBlink(animButton);
    }

    private void initViews() {
        animButton = (CommonShapeButton) contentView.findViewById(R.id.pfo_iv_anim);
        okIcon = (ImageView) contentView.findViewById(R.id.pfo_iv_ok);
    }
}
