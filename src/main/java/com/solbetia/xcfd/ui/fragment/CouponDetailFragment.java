/*
 * Shows one tab of the user's coupons (available, used or invalid, chosen by the "type" argument)
 * as a refreshable list, and lets the user activate or use coupons. onCreate fixes the type and
 * builds the shared list callback before any request can run. initData then caches strings and
 * drawables, builds the empty view and, for the available tab only, a code-entry bar. The first
 * time the fragment becomes visible, autoRefresh leads to requestData, whose reply fills the
 * adapter. CouponAdapter styles each row from the coupon's category and status, and keeps the rows
 * that are expanded in expandedIds.
 */
package com.solbetia.xcfd.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.SparseArrayCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.xcfd.Constants;
import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.net.api.CouponApi;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.model.CouponModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.ui.activity.BaseActivity;
import com.solbetia.xcfd.ui.activity.WithdrawActivity;
import com.solbetia.xcfd.ui.activity.kt.CDeposit2Activity;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.BorderTextView;
import com.solbetia.xcfd.ui.widget.skin.widget.SkinDividerDecoration;
import com.solbetia.xcfd.util.ButtonBinder;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.DateTimeHelper;
import com.solbetia.xcfd.util.SimpleTextWatcher;
import org.apache.commons.lang3.StringUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;

import java.util.Date;
import java.util.List;

public class CouponDetailFragment extends SkinBaseRecycleFragment {
    private CouponAdapter adapter;
    /**
     * One callback object is shared by every list request, so each refresh or page load goes
     * through the same handleResult.
     */
    private ResponseCallback<CouponModel> couponCallback;
    private String emptyText;
    private int couponType = -1;// 1:可用优惠券,2:已用优惠券,3:无效优惠券
    private String invalidCouponMessage;
    private Drawable nextIcon , closeIcon;
    /**
     * Localized labels, looked up once in initData so that binding a row does no resource lookups.
     */
    private String moneyOffText , bonusText , cashCouponText , fullText , subtractText , rechargeDedicatedText ,
            withdrawDedicatedText , percentBonusText , unconditionalUseText , rechargePageUseText , withdrawPageUseText , usableText , bonusCanUseImmediatelyText , useNowText;
    /**
     * Values set in initData: signMinWidth is in pixels, and the two colours are resolved ARGB
     * ints used for row badge borders.
     */
    private int signMinWidth , bonusBorderColor , themeColor;
    /**
     * Holds coupon ids as keys. A value equal to the id means the row is expanded, and -1 means it
     * is collapsed. The adapter reads this on every bind, so the state survives view recycling.
     */
    public SparseArrayCompat<Integer> expandedIds = new SparseArrayCompat<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this instance on the app-wide event bus so that bus events can be delivered to
        // it.
        Constants.bus.register(this);
        // Must run before initData, which reads couponType and emptyText.
        initType();
        initCallback();
    }

    @Override
    protected BaseRecyclerAdapter createAdapter() {
        adapter = new CouponAdapter(getActivity(), null, R.layout.coupon_view_layout);
        return adapter;
    }

    private void initType(){
        // A type already set is kept, so the argument is read only once per instance.
        if (couponType != -1) {
            return;
        }

        if(getArguments() != null){
            // A missing "type" key falls back to 1, the available tab. Types other than 1 to 3
            // leave emptyText null.
            couponType = getArguments().getInt("type", 1);
        }else{
            couponType = 1;
        }

        switch (couponType){
            case 1:
                emptyText = getString(R.string.no_coupon);
                break;
            case 2:
                emptyText = getString(R.string.no_coupon_used);
                break;
            case 3:
                emptyText = getString(R.string.no_coupon_useless);
                break;
        }
    }

    private void initCallback(){

        couponCallback = new ResponseCallback<CouponModel>() {
            @Override
            public void onResp(CouponModel data, HeaderModel header) {
                handleResult(data, header);
            }

            public void handleResult(CouponModel data, HeaderModel header) {
                // The reply can arrive after the screen is closed. Touching views then would act
                // on a detached fragment, so the reply is dropped.
                if (getActivity() == null || getActivity().isFinishing()) return;
                // Stops the refresh indicator before the success check, so a failed request does
                // not leave it spinning.
                finishRefresh();
                if(!header.success){
                    return;
                }

                // The page comes from the header even when data is null, so the next page request
                // continues from the server's page number.
                page = header.page;

                if(data == null) return;
                if(adapter != null){
                    // Passes hasMore and page so the adapter can tell whether this reply replaces
                    // the list or appends to it, and whether more pages can be loaded.
                    adapter.setData(data.coupons,header.hasMore,header.page);
                }
            }
        };
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void initData() {
        super.initData();
        invalidCouponMessage = getString(R.string.coupon_not_valid);
        // The list request filters by this status, and requestData sends the same shared params.
        params.put("status", couponType);
        // Scales a 108dp design width by the screen's width relative to 360dp. For example, on a
        // screen exactly 360dp wide the ratio is 1, giving dp2px(108).
        signMinWidth = DensityUtils.dp2px(DensityUtils.getScreenWidth() * 108f / DensityUtils.dp2px(360f));

        bonusBorderColor = getResources().getColor(R.color.recharge_bonus_coupon_bg);
        themeColor = getResources().getColor(R.color.theme_color);
        nextIcon = getResources().getDrawable(R.drawable.home_dyn_ico_next);
        closeIcon = getResources().getDrawable(R.drawable.home_dyn_ico_close);
        moneyOffText = getString(R.string.money_off_coupon);
        bonusText = getString(R.string.bonus_coupon);
        cashCouponText = getString(R.string.cash_coupon);
        fullText = getString(R.string.full);
        subtractText = getString(R.string.subtract);
        rechargeDedicatedText = getString(R.string.recharge_dedicated);
        withdrawDedicatedText = getString(R.string.withdrawl_dedicated);
        percentBonusText = getString(R.string.percent_bonus);
        unconditionalUseText = getString(R.string.unconditional_to_use);
        rechargePageUseText = getString(R.string.recharge_page_use);
        withdrawPageUseText = getString(R.string.withdrawl_page_use);
        usableText = getString(R.string.usable);
        useNowText = getString(R.string.use_now);
        bonusCanUseImmediatelyText = getString(R.string.bonus_coupon_can_use_immediately);

        if (adapter != null) {
            // Inflated against recyclerView without attaching, so it gets layout params suited to
            // the list. The adapter shows it when there are no coupons.
            View empty_layout = LayoutInflater.from(getActivity()).inflate(R.layout.default_empty_layout, recyclerView, false);
            ((ImageView)empty_layout.findViewById(R.id.empty_image)).setImageResource(R.drawable.bg_ico);
            ((TextView)empty_layout.findViewById(R.id.empty_text)).setText(emptyText);
            adapter.setEmptyView(empty_layout);
        }

        // Top padding and the 10dp divider give even gaps between coupon cards, since the default
        // divider is turned off.
        recyclerView.setPadding(0, DensityUtils.dp2px(10f), 0, 0);
        SkinDividerDecoration decor = new SkinDividerDecoration(hostContext, true, true, false, false);
        decor.setSize(DensityUtils.dp2px(10f));
        recyclerView.addItemDecoration(decor);

        // Only the available tab gets the 51dp code-entry bar pinned below the list.
        if (couponType == 1) {//可用优惠券
            View bottom_view = addBottomLayout(R.layout.input_coupon_code_layout, DensityUtils.dp2px(51f));
            final EditText inputText = (EditText) bottom_view.findViewById(R.id.input_code);
            final ImageView clearIcon = (ImageView) bottom_view.findViewById(R.id.clear_code);
            final TextView activateButton = (TextView) bottom_view.findViewById(R.id.btn_activate);

            inputText.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // isNotBlank treats whitespace-only input as empty, so "   " keeps the button
                    // disabled and the clear icon hidden. This matches the trimmed check in
                    // activateCoupon.
                    if (StringUtils.isNotBlank(s)) {
                        clearIcon.setVisibility(View.VISIBLE);
                        activateButton.setEnabled(true);
                        activateButton.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.shape_btn_red_normal));
                        activateButton.setTextColor(Color.WHITE);
                    } else {
                        clearIcon.setVisibility(View.GONE);
                        activateButton.setEnabled(false);
                        activateButton.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.shape_btn_unable_f0));
                        activateButton.setTextColor(ContextCompat.getColor(getActivity(),R.color.color_66));
                    }
                }
            });

            clearIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    inputText.setText("");
                }
            });

            // Clicks go to onActivateClick, and any exception from the handler goes to
            // onActivateError, which only logs it.
            ButtonBinder.bindClickWithError(activateButton, (BaseActivity)hostActivity, event -> onActivateClick(inputText, event), e -> onActivateError(e));

            // Any touch on the list moves focus off the EditText. Returning false lets the list
            // still scroll and handle the touch normally.
            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    recyclerView.requestFocus();
                    return false;
                }
            });
        }
    }

    private void onActivateClick(EditText inputText, Object event) throws Exception {
        activateCoupon(inputText);
    }

    private void onActivateError(Throwable e) throws Exception {
        Log.e(className, "initData: " + e);
    }

    /**
     * Silently does nothing when the trimmed code is blank or no user token is available. The
     * trimmed code is what is sent.
     */
    private void activateCoupon(final EditText inputText) {
        if (StringUtils.isBlank(inputText.getText().toString().trim())) return;
        if (getCurrentUser() == null || StringUtils.isBlank(getCurrentUser().authentication_token)) return;
        CouponApi.activateCoupon(hostContext, inputText.getText().toString().trim(), getCurrentUser().authentication_token, new ResponseCallback<CouponModel>() {
            @Override
            public void onResp(CouponModel data, HeaderModel header) {
                handleResult(data, header);
            }

            public void handleResult(CouponModel data, HeaderModel header) {
                if (getActivity() == null || getActivity().isFinishing()) return;
                // Success needs both a true header and a body, because the new coupon is read from
                // data.coupon. Any other outcome shows the failure toast.
                if (data != null && header.success) {
                    // Marks coupons as changed on the application instance so that other code can
                    // see the coupon set was modified.
                    SolbeTiaApplication.getInstance().setCouponsChanged(true);
                    StaticToast.showLong(getString(R.string.activate_coupon_code_suc));
                    if (adapter != null) {
                        // Puts the activated coupon at index 0 and scrolls to the top, so the user
                        // sees the new entry.
                        adapter.addData(0, data.coupon);
                        recyclerView.smoothScrollToPosition(0);
                    }
                    return;
                }
                StaticToast.showLong(getString(R.string.activate_coupon_code_fail));
            }
        });
    }

    @Override
    public void onVisibleFirst() {
        super.onVisibleFirst();
        // Loading waits until the tab is first shown, so tabs that are never opened send no
        // request.
        autoRefresh();
    }

    @Override
    public void requestData() {
        // The base class runs first and may update shared state such as params before the list
        // call reads it.
        super.requestData();
        if(getCurrentUser() != null){
            // With no logged-in user, no request is sent.
            CouponApi.listCoupons(params, null, getCurrentUser().authentication_token, couponCallback);
        }
    }

    @Override
    protected boolean useDefaultDivider() {
        // Returns false, so the base class adds no default divider. initData adds its own
        // divider instead.
        return false;
    }

    /**
     * Public entry point so other code can force this tab to reload.
     */
    public void reload() {
        autoRefresh();
    }

    private class CouponAdapter extends BaseRecyclerAdapter<CouponModel.CouponBean> {

        CouponAdapter(Context context, List<CouponModel.CouponBean> datas, int layoutResId) {
            super(context, datas, layoutResId);
        }

        /**
         * Bound again for each row on every refresh. Views are recycled, so each branch must set
         * every view it depends on.
         */
        public void bindCoupon(BaseViewHolder helper, final int position, final CouponModel.CouponBean coupon, Object payload){
            final LinearLayout root_view = helper.getView(R.id.root_view);
            // Only available coupons (status 1) get the details toggle. Others show the right
            // arrow instead.
            helper.setVisible(R.id.details,coupon.status ==1);
            helper.setVisible(R.id.icon_arrow_right, coupon.status !=1);
            helper.setText(R.id.title_text, coupon.category_name);
            helper.setText(R.id.text_value,String.valueOf(coupon.amount));
            final View bottom_view = helper.getView(R.id.bottom_view);
            BorderTextView coupon_type = helper.getView(R.id.coupon_type);
            TextView text_condition = helper.getView(R.id.text_condition);
            TextView use_way = helper.getView(R.id.use_way);
            TextView useful_hint = helper.getView(R.id.useful_hint);
            // Category 0 rows hide the type badge, even though the switch below still sets its
            // text.
            coupon_type.setVisibility(coupon.category==0?View.GONE:View.VISIBLE);
            if(StringUtils.isNoneBlank(coupon.valid_from,coupon.valid_until)){
                // Hyphens in both dates become dots and the two are joined with "-", so
                // "yyyy-MM-dd" values show as "yyyy.MM.dd-yyyy.MM.dd". If either date is blank, "-
                // -" is shown.
                helper.setText(R.id.useful_date,NumberFormatUtil.formatOrDash(coupon.valid_from.replace("-",".") + "-" + coupon.valid_until.replace("-",".")));
            }else{
                helper.setText(R.id.useful_date,"- -");
            }

            if (coupon.category!=0 && coupon.redemption_limit>0){
                // For a limit of 100 this builds "[" + fullText + "$100" + usableText + "]".
                // Category 0 overwrites it in the switch below.
                text_condition.setText(NumberFormatUtil.formatOrDash("[" + fullText + "$" + coupon.redemption_limit + usableText +"]"));
            }
            // Category 1 is a percentage bonus, so its value shows a percent sign. All other
            // categories show a dollar sign.
            helper.setVisible(R.id.dollar_sign,coupon.category != 1);
            helper.setVisible(R.id.percent_symbol,coupon.category == 1);

            switch (coupon.category){
                case 0:
                    coupon_type.setText(bonusText);
                    coupon_type.setBorderColor(bonusBorderColor);
                    use_way.setText(bonusCanUseImmediatelyText);
                    text_condition.setText(unconditionalUseText);//无条件使用
                    break;
                case 1:
                    coupon_type.setText(bonusText);
                    coupon_type.setBorderColor(bonusBorderColor);
                    use_way.setText(NumberFormatUtil.formatOrDash(rechargeDedicatedText + " - " + percentBonusText));
                    // With a positive limit, the threshold text set above is kept. Only limitless
                    // coupons get the page hint.
                    if(coupon.redemption_limit <= 0){
                        text_condition.setText(rechargePageUseText);//充值页面使用
                    }
                    break;

                case 2:
                    coupon_type.setText(cashCouponText);
                    coupon_type.setBorderColor(themeColor);
                    use_way.setText(withdrawDedicatedText);//提现专用
                    if(coupon.redemption_limit <= 0){
                        text_condition.setText(withdrawPageUseText);//提现页面使用
                    }
                    break;
                case 3:
                    coupon_type.setText(moneyOffText);
                    coupon_type.setBorderColor(themeColor);
                    if(coupon.redemption_limit <= 0){
                        use_way.setText(rechargeDedicatedText);
                        text_condition.setText(rechargePageUseText);
                    }else{
                        // For limit 100 and amount 10 this reads rechargeDedicatedText + " - " +
                        // fullText + "100" + subtractText + "10".
                        use_way.setText(NumberFormatUtil.formatOrDash(rechargeDedicatedText + " - " + fullText + coupon.redemption_limit + subtractText + coupon.amount));
                    }
                    break;
            }
            // Status decides the action hint and the background. Status 2 and 3 share the greyed
            // used background and show the server's status_name.
            switch (coupon.status){
                case 1:
                    useful_hint.setText(useNowText);
                    helper.setText(R.id.text_coupon_code,StringUtils.isNotBlank(coupon.code)?coupon.code:"");
                    helper.setText(R.id.text_coupon_source,StringUtils.isNotBlank(coupon.source)?coupon.source:"");

                    // A collapsed entry stores -1, which differs from the id, so the default -1
                    // for a missing key also reads as collapsed.
                    if(expandedIds.get(coupon.id, -1) == coupon.id){
                        // Expanded rows show the close icon, the bottom detail panel and the
                        // taller "_more" background for their category.
                        helper.getView(R.id.iv_details).setBackground(closeIcon);
                        bottom_view.setVisibility(View.VISIBLE);
                        if(coupon.category == 0){
                            root_view.setBackgroundResource(R.drawable.per_coupon_rbg_more);
                        }
                        if(coupon.category == 1){
                            root_view.setBackgroundResource(R.drawable.per_coupon_ybg_more);
                        }
                        if(coupon.category == 2){
                            root_view.setBackgroundResource(R.drawable.per_coupon_bbg_more);
                        }
                        if(coupon.category == 3){
                            root_view.setBackgroundResource(R.drawable.per_coupon_ybg_more);
                        }
                    }else{
                        helper.getView(R.id.iv_details).setBackground(nextIcon);
                        bottom_view.setVisibility(View.GONE);
                        if(coupon.category == 0){
                            root_view.setBackgroundResource(R.drawable.per_coupon_rbg);
                        }
                        if(coupon.category == 1){
                            root_view.setBackgroundResource(R.drawable.per_coupon_ybg);
                        }
                        if(coupon.category == 2){
                            root_view.setBackgroundResource(R.drawable.per_coupon_bbg);
                        }
                        if(coupon.category == 3){
                            root_view.setBackgroundResource(R.drawable.per_coupon_ybg);
                        }
                    }
                    break;
                case 2:
                    useful_hint.setText(coupon.status_name);
                    root_view.setBackgroundResource(R.drawable.per_coupon_rbg_used);
                    break;
                case 3:
                    useful_hint.setText(coupon.status_name);
                    root_view.setBackgroundResource(R.drawable.per_coupon_rbg_used);
                    break;
            }
            useful_hint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps act only on available coupons. Hints on used or invalid rows do
                    // nothing.
                    if(coupon.status == 1){
                        Date date = DateTimeHelper.parseDate(coupon.valid_from,"yyyy-MM-dd");
                        // A start date in the future means the coupon is not valid yet, so a toast
                        // is shown and nothing else happens. A date that fails to parse gives null
                        // and is allowed through.
                        if(date != null && date.getTime()>System.currentTimeMillis()){//未生效
                            StaticToast.showShort(invalidCouponMessage);
                            return;
                        }

                        switch (coupon.category){
                            case 0:
                                // Category 0 is redeemed at once through the API. Without a user
                                // token the tap is ignored.
                                if(getCurrentUser() == null || StringUtils.isBlank(getCurrentUser().authentication_token)) return;
                                CouponApi.redeemCoupon(getActivity(), coupon.id, getCurrentUser().authentication_token, new ResponseCallback<CouponModel>() {
                                    @Override
                                    public void onResp(CouponModel data, HeaderModel header) {
                                        handleResult(data, header);
                                    }

                                    public void handleResult(CouponModel data, HeaderModel header) {
                                        if (getActivity() == null || getActivity().isFinishing()) return;
                                        // On success the coupon is removed from the list, since a
                                        // redeemed coupon is no longer available. On failure
                                        // nothing is shown.
                                        if (header.success) {
                                            SolbeTiaApplication.getInstance().setCouponsChanged(true);
                                            StaticToast.showLong(getActivity().getString(R.string.use_success));
                                            adapter.removeItem(coupon);
                                        }
                                    }
                                });
                                break;
                            // Categories 1 and 3 are used on the deposit screen, and category 2 on
                            // the withdraw screen, started here with request code 0.
                            case 1:
                                // 充值
                                CDeposit2Activity.start(hostActivity);
                                break;
                            case 2:
                                // 提现
                                startActivityForResult(new Intent(getActivity(), WithdrawActivity.class),0);
                                break;
                            case 3:
                                // 充值
                                CDeposit2Activity.start(hostActivity);
                                break;
                        }
                    }
                }
            });
            helper.getView(R.id.details).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the stored state based on what is currently shown, then rebinds only
                    // this row. bindCoupon reads expandedIds again and updates the icon, panel and
                    // background.
                    if (bottom_view.getVisibility() == View.VISIBLE) {
                        expandedIds.put(coupon.id, -1);
                    }else{
                        expandedIds.put(coupon.id, coupon.id);
                    }

                    // Uses the position captured at bind time. After inserts or removals without a
                    // rebind, it could point to a different row.
                    adapter.changePosition(position);
                }
            });
            // Gives the left sign block the scaled minimum width so values line up across cards on
            // different screen widths.
            helper.getView(R.id.ll_sign).setMinimumWidth(signMinWidth);
        }


        @Override
        public void onBindHolder(BaseViewHolder helper, int position, CouponModel.CouponBean item, Object payload) {
            // The base adapter calls this for each row. All binding is delegated to bindCoupon,
            // and the payload is passed through unchanged.
            bindCoupon(helper, position,item,payload);
        }
    }
}
