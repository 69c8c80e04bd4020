/*
 * Runs a multi-step, full-screen tutorial overlay. The layout root holds one direct child per
 * stage plus a cancel area. At construction the id of every direct child is recorded, several
 * highlight frames are sized in proportion to the screen height, and one click listener is
 * attached to the interactive controls. showOnly makes exactly the requested top-level children
 * visible; showGuide uses it to open the start, market or finish stage, and animateStep fades from
 * one stage to the next. Clicks move through the market, deal and hold stages, turning the host's
 * pager to match, and end by showing the finish stage or closing the overlay.
 */
package com.solbetia.xcfd.ui.popup;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.ui.activity.MainActivity;
import com.solbetia.xcfd.ui.activity.NoviceGuideActivity;
import com.solbetia.xcfd.ui.activity.TaskCenterActivity;
import com.solbetia.xcfd.ui.animation.AlphaPulseAnimator;
import com.solbetia.xcfd.ui.widget.NoviceGuiderLayout;
import com.solbetia.xcfd.util.AppSettings;
import com.solbetia.xcfd.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class NoviceGuidePopup extends PopupWindow{

    /**
     * Ids of the root's direct children, in layout order; showOnly can show or hide only views
     * whose id is in this list.
     */
    private List<Integer> visibleIds;
    /**
     * Ids made visible by the latest showOnly call; cleared and refilled on every call.
     */
    private List<Integer> selectedIds;
    private View contentView;
    /**
     * Set on each showGuide call and used by click handlers to start activities, finish the host
     * and reach its pager; handlers that use it assume showGuide has already run.
     */
    private Activity activity;
    private View cancelBtnLayout;
    private NoviceGuiderLayout marketNext;
    private NoviceGuiderLayout dealLayout;
    private View marketForexFrame;
    private View marketNextText;
    private View dealView;
    private View dealNextLayout;
    private NoviceGuiderLayout dealNext;
    private View cancelLayout;
    private View holdMoreLayout;
    private View holdMoreText;
    private NoviceGuiderLayout hold;

    /**
     * Inflates with the application instance as context; the host activity becomes known only when
     * showGuide is called.
     */
    public NoviceGuidePopup() {
        LayoutInflater inflater = LayoutInflater.from(SolbeTiaApplication.getInstance());
        contentView = inflater.inflate(R.layout.novice_guide_window_layout, null, false);
        setContentView(contentView);
        // bindViews also installs the click listener, so every control is wired by the time the
        // constructor returns.
        bindViews();
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.anim_fade);
    }

    private void bindViews() {
        cancelBtnLayout = contentView.findViewById(R.id.novice_guide_cancel_btn_layout);
        marketNext = (NoviceGuiderLayout) contentView.findViewById(R.id.novice_guide_market_next);
        dealLayout = (NoviceGuiderLayout) contentView.findViewById(R.id.novice_guide_deal);
        dealNext= (NoviceGuiderLayout) contentView.findViewById(R.id.novice_guide_deal_next);
        hold = (NoviceGuiderLayout) contentView.findViewById(R.id.novice_guide_hold);
        marketNextText = contentView.findViewById(R.id.tv_novice_guide_market_next);
        marketForexFrame = contentView.findViewById(R.id.novice_guide_market_forex_frame);
        dealView = contentView.findViewById(R.id.rl_novice_guide_deal);
        dealNextLayout = contentView.findViewById(R.id.ll_novice_guide_deal_next);
        holdMoreLayout = contentView.findViewById(R.id.novice_guide_hold_more);
        holdMoreText = contentView.findViewById(R.id.tv_novice_guide_hold_more);
        cancelLayout = contentView.findViewById(R.id.novice_guide_cancel_layout);

        adjustLayoutMargins();

        selectedIds = new ArrayList<>();
        visibleIds = new ArrayList<>();
        // Assumes the inflated root is a ViewGroup; only direct children are recorded, so nested
        // views cannot be toggled by showOnly.
        for (int i = 0; i < ((ViewGroup) contentView).getChildCount(); i++) {
            visibleIds.add(((ViewGroup) contentView).getChildAt(i).getId());
        }

        setupClickListeners();
    }

    /**
     * Scales each position by screen height against a 640 reference: every value is
     * dpToPx(screenHeight × N / dpToPx(640)). Example: if dpToPx(640) equals the screen height,
     * the quotient is N itself, so the forex top becomes dpToPx(151). Each block runs only when
     * the view's params have the expected parent type; otherwise that view keeps its values from
     * the layout.
     */
    private void adjustLayoutMargins() {
        if (cancelLayout.getLayoutParams() instanceof FrameLayout.LayoutParams)
            ((FrameLayout.LayoutParams)cancelLayout.getLayoutParams()).bottomMargin =
                    DensityUtils.dpToPx(DensityUtils.getScreenHeight() * 164 / (float) DensityUtils.dpToPx(640));
        if (marketForexFrame.getLayoutParams() instanceof RelativeLayout.LayoutParams){
            RelativeLayout.LayoutParams forexLp = (RelativeLayout.LayoutParams) marketForexFrame.getLayoutParams();
            RelativeLayout.LayoutParams nextLp = (RelativeLayout.LayoutParams) marketNextText.getLayoutParams();
            int nextText = DensityUtils.dpToPx(DensityUtils.getScreenHeight() * 250 / (float) DensityUtils.dpToPx(640));
            int forexTop = DensityUtils.dpToPx(DensityUtils.getScreenHeight() * 151 / (float) DensityUtils.dpToPx(640));
            int forexHeight = DensityUtils.dpToPx(DensityUtils.getScreenHeight() * 54 / (float) DensityUtils.dpToPx(640));

            forexLp.topMargin = forexTop;
            forexLp.height = forexHeight;
            nextLp.topMargin = nextText;
            // The market highlight gets the same top and height as the forex frame, so the guider
            // layout's highlight and the tappable frame cover the same band.
            marketNext.highlightTop = forexTop;
            marketNext.highlightHeight = forexHeight;
        }
        if(dealView.getLayoutParams() instanceof RelativeLayout.LayoutParams){
            int dealTop = DensityUtils.dpToPx(DensityUtils.getScreenHeight() * 473 / (float) DensityUtils.dpToPx(640));
            int limitHeight = DensityUtils.dpToPx(DensityUtils.getScreenHeight() * 54 / (float) DensityUtils.dpToPx(640));
            int boxHeight = DensityUtils.dpToPx(DensityUtils.getScreenHeight() * 103 / (float) DensityUtils.dpToPx(640));
            RelativeLayout.LayoutParams dealLayoutParams = (RelativeLayout.LayoutParams) dealView.getLayoutParams();
            dealLayoutParams.height = boxHeight;
            // Only the box height goes onto the deal view; the highlight's top and height are
            // stored on the guider layout, and its height uses the same 54 proportion as the
            // market highlight.
            dealLayout.highlightTop = dealTop;
            dealLayout.highlightHeight = limitHeight;
        }
        if(holdMoreLayout.getLayoutParams() instanceof RelativeLayout.LayoutParams){
            int holdTop = DensityUtils.dpToPx(DensityUtils.getScreenHeight() * 286 / (float) DensityUtils.dpToPx(640));
            // The hold-more row sits 18 dp above the top of the hold highlight.
            int holdMoreTop = holdTop - DensityUtils.dpToPx(18);
            int holdMoreTextTop = DensityUtils.dpToPx(DensityUtils.getScreenHeight() * 196 / (float) DensityUtils.dpToPx(640));
            int holdMoreHeight = DensityUtils.dpToPx(DensityUtils.getScreenHeight() * 18 / (float) DensityUtils.dpToPx(640));
            RelativeLayout.LayoutParams holdMoreLayoutParams = (RelativeLayout.LayoutParams) holdMoreLayout.getLayoutParams();
            RelativeLayout.LayoutParams holdMoreTextParams = (RelativeLayout.LayoutParams) holdMoreText.getLayoutParams();
            holdMoreLayoutParams.topMargin = holdMoreTop;
            holdMoreTextParams.topMargin = holdMoreTextTop;
            hold.highlightTop = holdTop;
            hold.highlightHeight = holdMoreHeight;
        }
        if(dealNextLayout.getLayoutParams() instanceof RelativeLayout.LayoutParams){
            int holdHeight = DensityUtils.dpToPx(DensityUtils.getScreenHeight() * 59 / (float) DensityUtils.dpToPx(640));
            RelativeLayout.LayoutParams holdLayoutParams = (RelativeLayout.LayoutParams) dealNextLayout.getLayoutParams();
            holdLayoutParams.height = holdHeight;
            // The deal-next row and its highlight use the same height.
            dealNext.highlightHeight = holdHeight;
        }
    }

    private void setupClickListeners() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any tap other than the cancel button or the cancel_cancel button first closes an
                // open cancel confirmation, so it never stays up while the guide moves on.
                if (cancelBtnLayout.isShown() && v.getId() != R.id.novice_guide_cancel && v.getId() != R.id.novice_guide_cancel_cancel){
                    cancelBtnLayout.setVisibility(View.GONE);
                }
                switch (v.getId()) {
                    // Finish page
                    case R.id.start_deal: hideGuide(); AppSettings.getInstance().setGuideShowing(false); break;
                    case R.id.start_novice_guide: activity.startActivity(new Intent(activity, NoviceGuideActivity.class)); hideGuide(); break;
                    // Outside MainActivity, the host is finished after the task center starts.
                    case R.id.bonus_task: hideGuide(); activity.startActivity(new Intent(activity, TaskCenterActivity.class));
                        if (!(activity instanceof MainActivity))
                            activity.finish(); break;
                    case R.id.complete_tutorial: hideGuide(); if (!(activity instanceof MainActivity)) activity.finish(); break;

                    case R.id.market_next_step:
                        // Fades the market stage into the market-next stage; passing false hides
                        // the cancel area, and the pulse marks the forex frame that must be tapped
                        // next.
                        animateStep(contentView.findViewById(R.id.novice_guide_market), contentView.findViewById(R.id.novice_guide_market_next), false);
                        AlphaPulseAnimator.startAlphaPulse(contentView.findViewById(R.id.novice_guide_market_forex_frame));
                        break;
                    // The cast assumes the host is NoviceGuideActivity, as does the buy step's
                    // cast; any other host throws ClassCastException. This is the only transition
                    // that keeps the cancel area visible.
                    case R.id.novice_guide_market_forex_frame: ((NoviceGuideActivity) activity).getViewPager().setCurrentItem(1);
                        animateStep(contentView.findViewById(R.id.novice_guide_market_next), contentView.findViewById(R.id.novice_guide_deal), true); break;

                    case R.id.deal_next_step:
                        animateStep(contentView.findViewById(R.id.novice_guide_deal), contentView.findViewById(R.id.novice_guide_deal_next), false);
                        AlphaPulseAnimator.startAlphaPulse(contentView.findViewById(R.id.novice_guide_deal_next_buy));
                        break;
                    // Turns the pager to page 2 and pulses hold_more, the target of the next tap.
                    case R.id.novice_guide_deal_next_buy:((NoviceGuideActivity) activity).getViewPager().setCurrentItem(2);
                        animateStep(contentView.findViewById(R.id.novice_guide_deal_next), contentView.findViewById(R.id.novice_guide_hold), false);
                        AlphaPulseAnimator.startAlphaPulse(contentView.findViewById(R.id.novice_guide_hold_more));
                        break;

                    case R.id.novice_guide_hold_more:
                        animateStep(contentView.findViewById(R.id.novice_guide_hold), contentView.findViewById(R.id.novice_guide_hold_next), false);
                        AlphaPulseAnimator.startAlphaPulse(contentView.findViewById(R.id.novice_guide_hold_sell));
                        break;
                    // Ends the tutorial by clearing the setting and calling showGuide with
                    // GUIDE_END; the popup is already showing, so showAtLocation returns early and
                    // only the visible stage changes.
                    case R.id.novice_guide_hold_sell: AppSettings.getInstance().setGuideShowing(false); if (activity != null)
                        showGuide(v, GuideStep.GUIDE_END, activity); break;

                    case R.id.novice_guide_cancel:
                        // Toggles the confirmation; the check above skips this id, so the box is
                        // not hidden just before it is toggled.
                        if (cancelBtnLayout.isShown()) {
                            cancelBtnLayout.setVisibility(View.GONE);
                        } else {
                            cancelBtnLayout.setVisibility(View.VISIBLE);
                        }; break;
                    // Confirming the cancel ends the tutorial the same way as finishing the last
                    // step.
                    case R.id.novice_guide_cancel_confirm: AppSettings.getInstance().setGuideShowing(false); if (activity != null)
                        showGuide(v, GuideStep.GUIDE_END, activity); break;
                    case R.id.novice_guide_cancel_cancel: cancelBtnLayout.setVisibility(View.GONE); break;
                }
            }
        };
        contentView.findViewById(R.id.start_deal).setOnClickListener(clickListener);
        contentView.findViewById(R.id.start_novice_guide).setOnClickListener(clickListener);
        contentView.findViewById(R.id.market_next_step).setOnClickListener(clickListener);
        contentView.findViewById(R.id.novice_guide_market_forex_frame).setOnClickListener(clickListener);
        contentView.findViewById(R.id.deal_next_step).setOnClickListener(clickListener);
        contentView.findViewById(R.id.novice_guide_deal_next_buy).setOnClickListener(clickListener);
        contentView.findViewById(R.id.novice_guide_hold_more).setOnClickListener(clickListener);
        contentView.findViewById(R.id.novice_guide_hold_sell).setOnClickListener(clickListener);
        contentView.findViewById(R.id.bonus_task).setOnClickListener(clickListener);
        contentView.findViewById(R.id.complete_tutorial).setOnClickListener(clickListener);
        contentView.findViewById(R.id.novice_guide_cancel).setOnClickListener(clickListener);
        contentView.findViewById(R.id.novice_guide_cancel_confirm).setOnClickListener(clickListener);
        contentView.findViewById(R.id.novice_guide_cancel_cancel).setOnClickListener(clickListener);
    }

    /**
     * Hides every recorded child and shows again those whose id is in ids; for example,
     * showOnly(market, cancel layout) leaves exactly those two visible. Ids that are not direct
     * children are ignored, and the break keeps a repeated id from being added twice.
     */
    private void showOnly(Integer... ids) {
        selectedIds.clear();
        for (int id : visibleIds) {
            contentView.findViewById(id).setVisibility(View.GONE);
            for (int on : ids) {
                if (id == on) {
                    contentView.findViewById(id).setVisibility(View.VISIBLE);
                    selectedIds.add(on);
                    break;
                }
            }
        }
    }

    /**
     * Fades the current stage out over 400 ms; only when that ends does showOnly switch stages,
     * and the next stage then fades from 0 to 1 over 400 ms. nextStep must be a direct child of
     * the root, or nothing but the cancel area is shown.
     */
    private void animateStep(final View currentStep, final View nextStep, final boolean keepCancel) {
        currentStep.animate().alpha(0).setDuration(400)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (keepCancel) {
                            showOnly(nextStep.getId(), R.id.novice_guide_cancel_layout);
                        } else {
                            showOnly(nextStep.getId());
                        }
                        ObjectAnimator.ofFloat(nextStep, "alpha", 0, 1).setDuration(400).start();
                    }
                }).start();
    }

    /**
     * Stores the host, shows the chosen stage and places the full-screen popup at the bottom of
     * parentView's window; the finish steps also call it while the popup is already open.
     */
    public void showGuide(View parentView, GuideStep guideStep, Activity activity) {
        this.activity = activity;
        switch (guideStep) {
            case GUIDE_START: showOnly(R.id.novice_guide_start); break;
            case GUIDE_MARKET: showOnly(R.id.novice_guide_market, R.id.novice_guide_cancel_layout); break;
            case GUIDE_END: showOnly(R.id.novice_guide_finish); break;
            default: break;
        }
        showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        setFocusable(true);
    }

    /**
     * Drops focus before dismissing; each finish-page action leaves through here.
     */
    private void hideGuide() {
        setFocusable(false);
        dismiss();
    }

    /**
     * Entry points for showGuide; the deal and hold stages have no value here and are reached only
     * through clicks.
     */
    public enum GuideStep {
        GUIDE_START,
        GUIDE_MARKET,
        GUIDE_END
    }


}
