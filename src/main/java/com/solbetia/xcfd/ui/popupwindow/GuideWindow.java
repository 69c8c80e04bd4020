/*
 * Runs a multi-step beginner guide as a full-height popup in which every guide page is a direct
 * child of one inflated layout, and a step is shown by making only its pages visible.
 * showWindow(Activity, View, int) picks the pages for a step flag, records the host activity and
 * anchor, and sizes the popup to the activity's visible frame. Tapping a highlighted frame
 * dismisses the popup and then either opens the next activity with the object given to
 * setBundleObject or posts a GuiderEvent on Constants.bus. One shared NextStepView is moved
 * between pages, and its listenerFlag decides what its button does next. The pages shown last are
 * kept so that the cancel dialog can restore them.
 */
package com.solbetia.xcfd.ui.popupwindow;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbetia.xcfd.Constants;
import com.solbetia.xcfd.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.model.ProductModel;
import com.solbetia.xcfd.model.WildDogDataModel;
import com.solbetia.xcfd.ottoevent.GuiderEvent;
import com.solbetia.xcfd.ui.activity.ActivityDealHold;
import com.solbetia.xcfd.ui.activity.ActivityDealPage;
import com.solbetia.xcfd.ui.activity.MainActivity;
import com.solbetia.xcfd.ui.anim.TranslateAnim;
import com.solbetia.xcfd.ui.anim.TwinkleAnim;
import com.solbetia.xcfd.ui.dialog.CustomerDialog;
import com.solbetia.xcfd.ui.widget.GuiderLayout;
import com.solbetia.xcfd.util.ImageLoaderUtil;
import com.solbetia.xcfd.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手指引弹窗,所有指引页面放在同一个布局中,通过切换可见性进行显示
 */
public class GuideWindow extends PopupWindow {

    //对独有值的设定,flag值
    public final static int GUIDER_MY_TRADE = 1;
    /**
     * Step flags for showWindow(Activity, View, int); any other value skips the page switch and
     * leaves the previous pages visible, but the window is still sized and shown.
     */
    public final static int GUIDER_MARKET = 2;
    public final static int GUIDER_DEAL = 3;
    public final static int GUIDER_MY_TRADE_NEXT = 4;
    public final static int GUIDER_HOLD = 5;
    public final static int GUIDER_MY_TRADE_END = 6;
    public final static int GUIDER_END = 7;

    /**
     * Root of guide_window; its direct children are the pages and controls that setVisibilities
     * switches between.
     */
    private View rootView;

    //获取页面节点
    private ImageView guiderStartTopView;

    /**
     * These are passed to NextStepView.show, which takes a RelativeLayout, so GuiderLayout must
     * extend RelativeLayout.
     */
    private GuiderLayout guiderMyTradeStart,
            guiderMarket,
            guiderMyTradeNext,
            guiderMarketForex,
            guiderDeal,
            guiderDealNext,
            guiderDealBuy,
            guiderDealBuyNext,
            guiderHold,
            guiderMyTradeEnd,
            guiderEnd;
    public View guiderCancel;
    private View guiderStart,
            guiderExit,
            guiderMarketForexFrame,
            guiderDealBuyNextFrame,
            guiderMyTradeFrame,
            guiderHoldFrame;

    /**
     * Ids from the last setVisibilities call that matched a root child, so showWindow(View) can
     * show the same step again after the cancel dialog is declined.
     */
    private List<Integer> tempLayouts;
    /**
     * Ids of the root's direct children, collected once in initView; setVisibilities hides or
     * shows only these.
     */
    private List<Integer> resIdContainer;

    //保存关闭按钮弹窗
    public CustomerDialog cancelDialog;
    /**
     * Anchor and host from the latest showWindow(Activity, View, int); the listeners cast
     * tempContext to Activity or MainActivity, so that call must come before any tap.
     */
    private View tempParent;
    private Context tempContext;
    /**
     * Set through setBundleObject: a ProductModel for the market frame, a WildDogDataModel.Holds
     * for the my-trade frame; cleared once used.
     */
    private Object bundleObject;
    private TranslateAnim translateAnim;
    /**
     * Single instance, added to whichever page currently needs a next button.
     */
    private NextStepView nextStepView;

    public GuideWindow() {
        // Inflated with the application context and no parent, so the content is not tied to an
        // activity until shown.
        rootView = LayoutInflater.from(SolbeTiaApplication.getInstance()).inflate(R.layout.guide_window, null, false);
        setContentView(rootView);
        initView();
        // Only the width is fixed here; the height is set from the host's visible frame on each
        // showWindow(Activity, View, int).
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.anim_fade);
        nextStepView = new NextStepView(SolbeTiaApplication.getInstance());
    }

    //获取各页面节点,并记录根布局下所有子View的id
    private void initView() {
        guiderMyTradeStart = (GuiderLayout) rootView.findViewById(R.id.guider_dialog_my_trade);
        guiderStart = rootView.findViewById(R.id.guider_start);
        guiderExit = rootView.findViewById(R.id.guider_exit);
        guiderMarket = (GuiderLayout) rootView.findViewById(R.id.guider_market);
        guiderMarketForex = (GuiderLayout) rootView.findViewById(R.id.guider_market_forex);
        guiderMarketForexFrame = rootView.findViewById(R.id.guider_market_forex_frame);
        guiderDeal = (GuiderLayout) rootView.findViewById(R.id.guider_deal);
        guiderDealNext = (GuiderLayout) rootView.findViewById(R.id.guider_deal_next);
        guiderDealBuy = (GuiderLayout) rootView.findViewById(R.id.guider_deal_buy);
        guiderDealBuyNext = (GuiderLayout) rootView.findViewById(R.id.guider_deal_buy_next);
        guiderDealBuyNextFrame = rootView.findViewById(R.id.guider_deal_buy_next_frame);
        guiderMyTradeNext = (GuiderLayout) rootView.findViewById(R.id.guider_my_trade_next);
        guiderMyTradeFrame = rootView.findViewById(R.id.guider_my_trade_frame);
        guiderHold = (GuiderLayout) rootView.findViewById(R.id.guider_hold);
        guiderHoldFrame = rootView.findViewById(R.id.guider_hold_frame);
        guiderMyTradeEnd = (GuiderLayout) rootView.findViewById(R.id.guider_my_trade_end);
        guiderEnd = (GuiderLayout) rootView.findViewById(R.id.guider_end);
        guiderStartTopView = (ImageView) rootView.findViewById(R.id.dialog_bg_iv);
        guiderCancel = rootView.findViewById(R.id.guider_cancel);

        tempLayouts = new ArrayList<>();

        resIdContainer = new ArrayList<>();
        // Only direct children are listed; views nested inside a page follow their page's
        // visibility.
        for (int i = 0; i < ((ViewGroup) rootView).getChildCount(); i++) {
            resIdContainer.add(((ViewGroup) rootView).getChildAt(i).getId());
        }

        initListener();
    }

    //监听集合
    private void initListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    //开始弹窗,指引
                    case R.id.guider_start:
                        dismissWindow();
                        // Raised before the market tab is clicked; the cast on the next line
                        // requires the host to be a MainActivity.
                        Constants.showMarketGuider = true;
                        ((MainActivity) tempContext).marketButton.performClick();
                        break;
                    //关闭弹窗,指引
                    case R.id.guider_exit:
                        dismissWindow();
                        break;
                    //行情内部Layout
                    case R.id.guider_market_forex_frame:
                        // Ignored until setBundleObject supplies a ProductModel; its id goes out
                        // as the "id" extra, and the object is cleared so that a second tap does
                        // nothing.
                        if (bundleObject != null) {
                            dismissWindow();
                            Intent intent = new Intent(tempContext, ActivityDealPage.class);
                            intent.putExtra("id", ((ProductModel) bundleObject).id);
                            ((Activity) tempContext).startActivityForResult(intent, 0);
                            ((Activity) tempContext).overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
                            bundleObject = null;
                            Constants.showDealGuider = true;
                        }
                        break;
                    //买入内部layout
                    case R.id.guider_deal_buy_next_frame:
                        dismissWindow();
                        // No activity is opened here; the step is handed off as GuiderEvent(2) on
                        // Constants.bus.
                        Constants.bus.post(new GuiderEvent(2));
                        break;
                    //点击交易中的按钮
                    case R.id.guider_my_trade_frame:
                        // Same pattern as the market frame, but the Holds object is put into the
                        // extras as a Serializable under "data" for ActivityDealHold.
                        if (bundleObject != null) {
                            dismissWindow();
                            Intent intent = new Intent(tempContext, ActivityDealHold.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("data", (WildDogDataModel.Holds) bundleObject);
                            intent.putExtras(bundle);
                            ((Activity) tempContext).startActivityForResult(intent, 0);
                            ((Activity) tempContext).overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
                            bundleObject = null;
                            Constants.showHoldGuider = true;
                        }
                        break;
                    //指引关闭持仓中的界面
                    case R.id.guider_hold_frame:
                        dismissWindow();
                        Constants.bus.post(new GuiderEvent(4));
                        break;
                    //取消按钮
                    case R.id.guider_cancel:
                        // The popup is hidden while the dialog is up; tempLayouts still holds this
                        // step's ids for the negative button.
                        dismissWindow();
                        CustomerDialog customerDialog = new CustomerDialog(tempContext);
                        customerDialog.setCancelable(false);
                        customerDialog.setCanceledOnTouchOutside(false);
                        customerDialog.setTitle("提示信息");
                        customerDialog.setMessage("是否确认离开 “新手引导” ？");
                        customerDialog.setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Confirming ends the guide: the window stays closed, and any host
                                // other than MainActivity is finished.
                                dismissWindow();
                                if (!(tempContext instanceof MainActivity)) {
                                    ((Activity) tempContext).finish();
                                }
                            }
                        });
                        customerDialog.setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Re-shows the saved pages on the same anchor without rerunning
                                // step setup, so the pointer and next-button state stay as they
                                // were.
                                showWindow(tempParent);
                            }
                        });
                        // Kept in the public cancelDialog field so it can be reached from outside
                        // this class.
                        cancelDialog = customerDialog;
                        customerDialog.showDialog();
                        break;
                }
            }
        };

        guiderStart.setOnClickListener(listener);
        guiderExit.setOnClickListener(listener);
        guiderMarketForexFrame.setOnClickListener(listener);
        guiderDealBuyNextFrame.setOnClickListener(listener);
        guiderMyTradeFrame.setOnClickListener(listener);
        guiderHoldFrame.setOnClickListener(listener);
        guiderCancel.setOnClickListener(listener);
    }


    //窗口显示,每次显示之前,param传入需要显示的layout,即自己代代码即可控制显示
    private void setVisibilities(Integer... ints) {
        // Example: setVisibilities(R.id.guider_market, R.id.guider_cancel) hides every root child,
        // makes those two visible and leaves tempLayouts holding both; an id that is not a root
        // child is dropped silently.
        tempLayouts.clear();
        for (int id : resIdContainer) {
            rootView.findViewById(id).setVisibility(View.GONE);
            for (Integer id2 : ints) {
                // id is an int and id2 an Integer, so == compares values after unboxing; the break
                // keeps each child from being added twice.
                if (id == id2) {
                    rootView.findViewById(id).setVisibility(View.VISIBLE);
                    tempLayouts.add(id2);
                    break;
                }
            }
        }
    }

    /**
     * Fades viewFrom out over 400 ms, then runs the step, which does its own page switch and
     * fade-in.
     */
    private void transitionAnim(final View viewFrom, final Runnable runnable) {
        viewFrom.animate().alpha(0f).setDuration(400).withEndAction(runnable).start();
    }

    /**
     * Fades viewFrom out over 400 ms, then shows only viewTo (plus the cancel control when
     * hasCancel) and fades viewTo in from 0 over 400 ms; viewTo must be a root child to appear.
     */
    private void transitionAnim(final View viewFrom, final View viewTo, final boolean hasCancel) {
        viewFrom.animate().alpha(0f).setDuration(400).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (hasCancel) {
                    setVisibilities(viewTo.getId(), R.id.guider_cancel);
                } else {
                    setVisibilities(viewTo.getId());
                }
                ObjectAnimator.ofFloat(viewTo, "alpha", 0f, 1f).setDuration(400).start();
            }
        }).start();
    }


    /**
     * Records parent and context before anything else, since every listener and the cancel dialog
     * rely on them.
     */
    public void showWindow(Activity context, View parent, int guiderFlag) {
        tempParent = parent;
        tempContext = context;
        switch (guiderFlag) {
            case GUIDER_MY_TRADE:
                // The start dialog's header image is loaded from assets each time this step is
                // shown.
                ImageLoaderUtil.displayAsset("bgs/guide_pop_bg_pto.png", (guiderStartTopView));
                setVisibilities(R.id.guider_dialog_my_trade);
                break;
            case GUIDER_MARKET:
                setVisibilities(R.id.guider_market, R.id.guider_cancel);
                // The second argument of show is the button's top margin, run through
                // DensityUtils.dp2px; the third becomes listenerFlag.
                nextStepView.show(guiderMarket, 298, nextStepView.MARKET_NEXT);
                break;
            case GUIDER_DEAL:
                setVisibilities(R.id.guider_deal, R.id.guider_cancel);
                nextStepView.show(guiderDeal, 312, nextStepView.DEAL);
                break;
            case GUIDER_MY_TRADE_NEXT:
                setVisibilities(R.id.guider_my_trade_next);
                // Steps without a next button instead twinkle the tap frame and add a pointer; the
                // user moves on by tapping the frame.
                TwinkleAnim.animStart(guiderMyTradeFrame);
                translateAnim = new TranslateAnim(SolbeTiaApplication.getInstance(), R.drawable.guide_ico_click_down);
                translateAnim.showAnim(guiderMyTradeNext, 232, 258, 10, 2, 14);
                break;
            case GUIDER_HOLD:
                setVisibilities(R.id.guider_hold);
                TwinkleAnim.animStart(guiderHoldFrame);
                translateAnim = new TranslateAnim(SolbeTiaApplication.getInstance(), R.drawable.guide_ico_click_down);
                translateAnim.showAnim(guiderHold, 70, 258, 10, 2, 14, true);
                break;
            case GUIDER_MY_TRADE_END:
                setVisibilities(R.id.guider_my_trade_end, R.id.guider_cancel);
                nextStepView.show(guiderMyTradeEnd, 368, nextStepView.MY_TRADE_END);
                // show does not reset the info text, so it is set after show, and it stays on the
                // shared view until changed again.
                nextStepView.guiderNextStepInfo.setText("平仓成功,在“交易”里查看你的交易记录");
                break;
            case GUIDER_END:
                setVisibilities(R.id.guider_end);
                // Only the position is set here, aligned left instead of centred; the text, icon
                // and END flag come from the earlier MY_TRADE_END click on the same shared view.
                nextStepView.show(guiderEnd, 310, nextStepView.END, RelativeLayout.ALIGN_PARENT_LEFT);
                break;
        }

        Rect rect = new Rect();
        // The visible frame excludes the status bar: its top is saved as Constants.statusHeight,
        // and its height becomes the popup height, so the popup anchored at the bottom fills the
        // area below it.
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        Constants.statusHeight = rect.top;
        setHeight(rect.height());
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        setFocusable(true);
    }

    /**
     * 重新显示上次保存的页面
     *
     * @param parent
     */
    public void showWindow(View parent) {
        // The array copy is made before setVisibilities runs, which matters because
        // setVisibilities clears tempLayouts first.
        setVisibilities(tempLayouts.toArray(new Integer[tempLayouts.size()]));
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        setFocusable(true);
    }

    public void dismissWindow() {
        // Also called when the popup is already hidden, as in the cancel dialog's positive button.
        setFocusable(false);
        dismiss();
    }

    /**
     * Must be called before the user taps the market or my-trade frame, or those taps are ignored.
     */
    public void setBundleObject(Object bundleObject) {
        this.bundleObject = bundleObject;
    }


    /**
     * 私有内置View 即每个界面用来跳转下一步的View Layout
     */
    private class NextStepView extends FrameLayout {
        public TextView guiderNextStepInfo;
        public LinearLayout guiderNextStep;
        public ImageView guiderNextStepIcon;
        public TextView guiderNextStepText;
        /**
         * States for listenerFlag; DEAL_BUY is reached only from the DEAL_NEXT branch and is never
         * passed to show.
         */
        public final int MARKET_NEXT = 1;
        public final int DEAL = 2;
        public final int DEAL_NEXT = 3;
        public final int DEAL_BUY = 4;
        public final int MY_TRADE_END = 5;
        public final int END = 6;
        /**
         * Set by show and also advanced inside the click listener.
         */
        public int listenerFlag;

        private View.OnClickListener listener;
        /**
         * Page the view was last added to, so it can be detached before being added elsewhere.
         */
        private RelativeLayout lastLayout;

        public NextStepView(Context context) {
            super(context);
            inflate(context, R.layout.guide_next_step, this);
            guiderNextStepInfo = (TextView) findViewById(R.id.guide_next_step_info);
            guiderNextStep = (LinearLayout) findViewById(R.id.guide_next_step);
            guiderNextStepIcon = (ImageView) findViewById(R.id.guide_next_step_icon);
            guiderNextStepText = (TextView) findViewById(R.id.guide_next_step_text);
            ImageLoaderUtil.displayDrawable(R.drawable.guide_ico_next, guiderNextStepIcon);
            setListener();
        }

        public void show(RelativeLayout layout, int topMargin, int listenerFlag) {
            show(layout, topMargin, listenerFlag, RelativeLayout.CENTER_HORIZONTAL);
        }

        public void show(RelativeLayout layout, int topMargin, int listenerFlag, int rule) {
            if (lastLayout != null) {
                // A view that already has a parent cannot be added to another, so it is detached
                // first; this also allows show on the same page again.
                lastLayout.removeView(this);//避免重复布局
            }
            lastLayout = layout;
            // Resetting visibility and alpha makes each show start from a fully visible button,
            // whatever state it was left in.
            setVisibility(VISIBLE);
            setAlpha(1f);
            this.listenerFlag = listenerFlag;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // rule is a single RelativeLayout verb; the three-argument overload passes
            // CENTER_HORIZONTAL.
            params.addRule(rule);
            params.topMargin = DensityUtils.dp2px(topMargin);
            layout.addView(this, params);
        }

        public void setListener() {
            listener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tests this view's own listenerFlag, so the result of one tap depends on the
                    // last show or assignment.
                    switch (listenerFlag) {
                        case MARKET_NEXT:
                            // Fades out the market page, then shows the forex page with a
                            // twinkling frame and a pointer; the forex frame tap, not this button,
                            // leads on.
                            transitionAnim(guiderMarket, new Runnable() {
                                @Override
                                public void run() {
                                    setVisibilities(R.id.guider_market_forex);
                                    ObjectAnimator.ofFloat(guiderMarketForex, "alpha", 0f, 1f).setDuration(400).start();
                                    TwinkleAnim.animStart(guiderMarketForexFrame);
                                    guiderNextStepInfo.setText("输入交易数量,最低数量为1,现在默认数量为10");
                                    translateAnim = new TranslateAnim(SolbeTiaApplication.getInstance(), R.drawable.guide_ico_click);
                                    translateAnim.showAnim(guiderMarketForex, 218, 0, 10, 1, 14);
                                }
                            });
                            break;
                        case DEAL:
                            // show moves the button onto guiderDealNext and sets the flag to
                            // DEAL_NEXT before the fade starts.
                            nextStepView.show(guiderDealNext, 370, DEAL_NEXT);
                            guiderNextStepInfo.setText("现价÷杠杆×交易数量=交易成本");
                            transitionAnim(guiderDeal, guiderDealNext, true);
                            break;
                        case DEAL_NEXT:
                            // show sets the flag to DEAL_NEXT, and the line below then changes it
                            // to DEAL_BUY, so the next tap runs the DEAL_BUY branch.
                            nextStepView.show(guiderDealBuy, 154, DEAL_NEXT);
                            guiderNextStepInfo.setText("“卖出”代表做空\n“买入”代表做多");
                            transitionAnim(guiderDealNext, guiderDealBuy, true);
                            listenerFlag = DEAL_BUY;
                            break;
                        case DEAL_BUY:
                            // The button is not moved; the buy-next page appears with a twinkling
                            // frame, whose tap posts GuiderEvent(2).
                            transitionAnim(guiderDealBuy, new Runnable() {
                                @Override
                                public void run() {
                                    setVisibilities(R.id.guider_deal_buy_next);
                                    ObjectAnimator.ofFloat(guiderDealBuyNext, "alpha", 0f, 1f).setDuration(400).start();
                                    TwinkleAnim.animStart(guiderDealBuyNextFrame);
                                    translateAnim = new TranslateAnim(SolbeTiaApplication.getInstance(), R.drawable.guide_ico_click_down);
                                    translateAnim.showAnim(guiderDealBuyNext, 275, 82, 10, 2, 11);
                                }
                            });
                            break;
                        case MY_TRADE_END:
                            // Dismisses, posts GuiderEvent(8), then rewrites the shared view's
                            // text, padding, label, icon and minimum height and sets END, so
                            // GUIDER_END finds the button already prepared.
                            dismissWindow();
                            Constants.bus.post(new GuiderEvent(8));
                            guiderNextStepInfo.setText("完成更多赠金任务会有更多奖励,新注册用户当天充值,最高可享有100%赠送");
                            guiderNextStepInfo.setPadding(DensityUtils.dp2px(16f), DensityUtils.dp2px(12f), DensityUtils.dp2px(16f), DensityUtils.dp2px(12f));
                            guiderNextStepText.setText("完成教程");
                            ImageLoaderUtil.displayDrawable(R.drawable.guide_ico_finish, guiderNextStepIcon);
                            guiderNextStep.setMinimumHeight(DensityUtils.dp2px(100f));
                            listenerFlag = END;
                            break;
                        case END:
                            // The drawer is closed only when the host is MainActivity; any other
                            // host just loses the popup.
                            dismissWindow();
                            if (tempContext instanceof MainActivity) {
                                ((MainActivity) tempContext).closeDrawer();
                            }
                            break;
                        default:
                            break;
                    }
                }
            };

            guiderNextStep.setOnClickListener(listener);
        }
    }
}
