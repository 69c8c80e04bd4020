/*
 * Shows a one-step guide for the "more" area. show opens the full-screen base popup and blinks the
 * button. The next icon dismisses the popup and marks the guide as seen. TradeGuidePopup also
 * opens this popup after its own guide ends.
 */
package com.solbetia.xcfd.ui.popup.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.solbetia.topholdlib.ui.view.CommonShapeButton;
import com.solbetia.app.R;

public class MoreGuidePopup extends GuidePopupBase {
    View contentView;
    private ImageView nextIcon;
    private CommonShapeButton animButton;

    public MoreGuidePopup(Context context) {
        super(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_fragment_more, null, false);
        setContentView(contentView);
        initViews();
        initListeners();
    }

    private void initListeners() {
        nextIcon.setOnClickListener((View view) ->
        {
            onNextClick(view);
        });
    }

    private void onNextClick(View view) {
        dismiss();
        // After this, GuideState.shouldShowMore returns false, so the trade guide no longer chains
        // to this popup.
        GuideState.markMoreSeen();
    }

    @Override
    public void show(View anchor) {
        super.show(anchor);
        // The blink starts after the base show; dismiss cancels it through the base animator list.
        startBlink(animButton);
    }

    private void initViews() {
        animButton = (CommonShapeButton) contentView.findViewById(R.id.pft_csb_animMore);
        nextIcon = (ImageView) contentView.findViewById(R.id.pfo_iv_nextMore);
    }
}
