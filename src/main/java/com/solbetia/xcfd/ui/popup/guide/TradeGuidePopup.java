/*
 * Runs a two-step guide for the trade screen. show stores the anchor and opens the trade step with
 * a blinking button, and the next icon switches to the fund step. On the fund step, OK dismisses
 * the popup, marks the trade guide as seen, and opens the More guide when the account has holdings
 * and GuideState.shouldShowMore holds. The fund "more" icon instead opens the sign-in screen, then
 * dismisses the popup and marks the guide as seen, with no chained guide.
 */
package com.solbetia.xcfd.ui.popup.guide;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solbetia.topholdlib.ui.view.CommonShapeButton;
import com.solbetia.app.R;
import com.solbetia.xcfd.trade.AccountSummary;
import com.solbetia.xcfd.ui.activity.SignInActivity;
import com.solbetia.xcfd.util.ListUtils;

public class TradeGuidePopup extends GuidePopupBase {
    private View contentView;
    private Context context3;
    private LinearLayout tradeContainer, fundContainer;
    private ImageView nextTradeIcon, fundMoreIcon, fundOkIcon;
    private CommonShapeButton tradeAnimButton, fundAnimButton;
    /**
     * show sets this field and onFundOkClick reads it for the chained More popup, so show must run
     * before the fund step's OK can be used.
     */
    private View anchorView;

    public TradeGuidePopup(Context context) {
        super(context);
        this.context3 = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_fragment_trade, null, false);
        setContentView(contentView);
        initViews();
        initListeners();
    }

    private void initListeners() {
        nextTradeIcon.setOnClickListener((View view) ->
        {
            onTradeNextClick(view);
        });
        fundOkIcon.setOnClickListener((View view) ->
        {
            onFundOkClick(view);
        });
        fundMoreIcon.setOnClickListener((View view) ->
        {
            onFundMoreClick(view);
        });
    }

    private void onTradeNextClick(View view) {
        /*hide previous statement and show the next statement*/
        showFund();

    }

    private void onFundOkClick(View view) {
        dismiss();
        // The trade flag is written before the More check; that check reads its own separate flag
        // and the account age.
        GuideState.markTradeSeen();

        // show the More guide only when there are holdings and the user still qualifies for it
        if (ListUtils.isNotEmpty(AccountSummary.getAccountData().holds) && GuideState.shouldShowMore()) {
            // A new More popup is built on each pass with the same context and attached to the
            // same anchor as this guide.
            MoreGuidePopup morePopup = new MoreGuidePopup(context3);
            morePopup.show(anchorView);
        }
    }

    private void onFundMoreClick(View view) {
        // The sign-in screen starts before this popup is dismissed; the trade guide still counts
        // as seen on this path.
        Intent intent = new Intent(context3, SignInActivity.class);
        context3.startActivity(intent);
        dismiss();
        GuideState.markTradeSeen();
    }

    @Override
    public void show(View anchor) {
        super.show(anchor);
        // The anchor is saved only after the base show; showTrade then resets the guide to its
        // first step.
        this.anchorView = anchor;
        showTrade();

    }

    private void showTrade() {  // trade
        // Both containers are hidden first so only one step is visible. The trade blink keeps
        // running after the switch until dismiss.
        hideAll();
        tradeContainer.setVisibility(View.VISIBLE);
        startBlink(tradeAnimButton);
    }

    private void showFund() {  // funding
        hideAll();
        fundContainer.setVisibility(View.VISIBLE);
        startBlink(fundAnimButton);
    }

    private void hideAll() {
        tradeContainer.setVisibility(View.GONE);
        fundContainer.setVisibility(View.GONE);
    }

    private void initViews() {
        tradeContainer = (LinearLayout) contentView.findViewById(R.id.pft_ll_tradeContainer);
        nextTradeIcon = (ImageView) contentView.findViewById(R.id.pfo_iv_nextTrade);
        tradeAnimButton = (CommonShapeButton) contentView.findViewById(R.id.pft_csb_animTrade);
        fundContainer = (LinearLayout) contentView.findViewById(R.id.pft_ll_fundContainer);
        fundAnimButton = (CommonShapeButton) contentView.findViewById(R.id.pft_csb_animfund);
        fundMoreIcon = (ImageView) contentView.findViewById(R.id.pfo_iv_fundMore);
        fundOkIcon = (ImageView) contentView.findViewById(R.id.pfo_iv_fundOk);

    }
}
