/*
 * Runs a three-step, full-screen guide for the deal screen on top of GuidePopupBase. show opens
 * the cross step. Each step's OK icon hides all step containers and reveals the next one in the
 * order cross, buy, pie, and each revealed step's button blinks. The OK on the pie step dismisses
 * the popup, which cancels the blink animators, and records the deal guide as seen so
 * shouldShowDeal returns false from then on. initViews must find the views before initListeners
 * attaches the click handlers.
 */
package com.solbetia.xcfd.ui.popup.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solbetia.topholdlib.ui.view.CommonShapeButton;
import com.solbetia.app.R;

public class DealGuidePopup extends GuidePopupBase {
    private View contentView;
    private ImageView crossOkIcon, pieOkIcon, buyOkIcon;
    private Context context2;
    private LinearLayout crossContainer, buyContainer, pieContainer;
    private CommonShapeButton crossAnimButton, buyAnimButton, pieAnimButton;

    public DealGuidePopup(Context context) {
        super(context);
        this.context2 = context;
        // The overridden setContentView also sets full-screen size and the dim background, and
        // creates the animator list that startBlink adds to.
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_fragment_deal, null, false);
        setContentView(contentView);
        initViews();
        initListeners();


    }

    private void initListeners() {
        crossOkIcon.setOnClickListener((View view) ->
        {
            onCrossOkClick(view);
        });
        buyOkIcon.setOnClickListener((View view) ->
        {
            onBuyOkClick(view);
        });
        pieOkIcon.setOnClickListener((View view) ->
        {
            onPieOkClick(view);
        });

    }

    private void onCrossOkClick(View view) {
        /*hide previous statement and show the next statement*/
        showBuy();

    }

    private void onBuyOkClick(View view) {
        showPie();
    }

    private void onPieOkClick(View view) {
        // The popup is dismissed before the flag is written, so the blinks stop whether or not the
        // preference write succeeds.
        dismiss();
        GuideState.markDealSeen();
    }

    @Override
    public void show(View anchor) {
        super.show(anchor);
        // This runs even when the base show returned early because the window was already open, so
        // calling show again resets the guide to the cross step.
        showCross();
    }

    private void showCross() {
        // Every step hides all three containers first so only one is visible. Blinks from earlier
        // steps keep running until dismiss, because nothing cancels them per step.
        hideAll();
        crossContainer.setVisibility(View.VISIBLE);
        startBlink(crossAnimButton);
    }

    private void showBuy() {
        hideAll();
        buyContainer.setVisibility(View.VISIBLE);
        startBlink(buyAnimButton);
    }

    private void showPie() {
        hideAll();
        pieContainer.setVisibility(View.VISIBLE);
        startBlink(pieAnimButton);
    }

    private void hideAll() {
        crossContainer.setVisibility(View.GONE);
        buyContainer.setVisibility(View.GONE);
        pieContainer.setVisibility(View.GONE);
    }

    private void initViews() {
        crossContainer = (LinearLayout) contentView.findViewById(R.id.pfd_ll_crossContainer);
        crossAnimButton = (CommonShapeButton) contentView.findViewById(R.id.pfd_csb_animCross);
        crossOkIcon = (ImageView) contentView.findViewById(R.id.pfdiv_crossOk);
        buyContainer = (LinearLayout) contentView.findViewById(R.id.pfd_ll_buyContainer);
        buyOkIcon = (ImageView) contentView.findViewById(R.id.pfdiv_buyOk);
        buyAnimButton = (CommonShapeButton) contentView.findViewById(R.id.pfd_csb_animBuy);
        pieContainer = (LinearLayout) contentView.findViewById(R.id.pfd_ll_pieContainer);
        pieAnimButton = (CommonShapeButton) contentView.findViewById(R.id.pfd_csb_animie);
        pieOkIcon = (ImageView) contentView.findViewById(R.id.pfdiv_pieOk);
    }
}
