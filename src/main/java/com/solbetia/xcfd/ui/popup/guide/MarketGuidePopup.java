/*
 * Shows a one-step guide for the market screen. show opens the full-screen base popup and makes
 * the button blink. Tapping the OK icon dismisses the popup, which stops the blink, and marks the
 * market guide as seen.
 */
package com.solbetia.xcfd.ui.popup.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.solbetia.topholdlib.ui.view.CommonShapeButton;
import com.solbetia.app.R;

public class MarketGuidePopup extends GuidePopupBase {
    View contentView;
    private CommonShapeButton animButton;
    private ImageView okIcon;

    public MarketGuidePopup(Context context) {
        super(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_fragment_market, null, false);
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
        // The flag is written after dismiss, so GuideState.shouldShowMarket returns false from
        // then on.
        GuideState.markMarketSeen();
    }

    @Override
    public void show(View anchor) {
        super.show(anchor);
        // The blink starts after the base show, even when the window was already open, which adds
        // another tracked animator.
        startBlink(animButton);
    }

    private void initViews() {
        okIcon = (ImageView) contentView.findViewById(R.id.pfo_iv_ok);
        animButton = (CommonShapeButton) contentView.findViewById(R.id.pfm_iv_anim);
    }
}
