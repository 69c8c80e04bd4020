/*
 * Shows a full-width coupon picker whose list is split into sections: usable coupons, an exchange
 * header that is always present, and unusable coupons. loadCoupons rebuilds the shared
 * sectionItems list that the section adapter draws. The bind methods read selectedCoupons, which
 * holds at most one coupon per category, to show check marks. selectOptimalCoupons (categories 1
 * and 3) and selectCashCoupons (category 2) re-judge each listed coupon against an amount and the
 * current time, pick the best, write a summary into the caller's TextView and reload the list. A
 * manual tap clears autoSelectEnabled, after which both auto-pick methods return at once.
 */
package com.solbetia.xcfd.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.R;
import com.solbetia.xcfd.model.CouponModel;
import com.solbetia.xcfd.model.CouponModel.CouponBean;
import com.solbetia.xcfd.model.CouponSectionModel;
import com.solbetia.xcfd.ui.fragment.RechargeWayFragment;
import com.solbetia.xcfd.ui.fragment.WithdrawMoneyFragment;
import com.solbetia.xcfd.ui.widget.BorderTextView;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.DateTimeHelper;
import com.solbetia.xcfd.util.ListUtils;
import com.solbetia.xcfd.util.Logger;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements OnClickListener only for the close icon; the confirm button gets its handler from
 * setOnClickListener.
 */
public class CouponSelectDialog extends Dialog implements View.OnClickListener {
    String tag = "RechargeCouponDialog2";
    /**
     * Built over the same sectionItems instance, so loadCoupons changes that list in place and
     * then calls notifyDataSetChanged instead of passing a new list.
     */
    BaseSectionQuickAdapter<CouponSectionModel, BaseViewHolder> adapter;
    List<CouponSectionModel> sectionItems;
    RechargeWayFragment rechargeWayFragment;
    /**
     * Checked alongside rechargeWayFragment by the exchange header's add icon; each one that is
     * non-null gets showExchangeCouponDialog.
     */
    WithdrawMoneyFragment withdrawFragment;
    private final RecyclerView recyclerView;
    private final Button confirmButton;
    private final ImageView exchangeIcon;
    private final FrameLayout noCouponView;
    /**
     * Caller-owned label that the auto-pick methods write their summary into; when it is null,
     * both methods return before changing anything.
     */
    TextView summaryView;
    private int themeColor;
    private Drawable yellowBackground;
    private Drawable blueBackground;
    private Drawable usedBackground;
    private Drawable withdrawBackground;
    private Drawable rechargeBackground;
    private int rechargeBonusColor;
    private String moneyOffText;
    private String cashCouponText;
    /**
     * Chooses the backgrounds set in bindItem. typeYellow uses the yellow card and the recharge
     * button background, and typeBlue uses the blue card and the withdraw one. Any other value
     * sets no background in code.
     */
    public int couponStyle;
    public final int typeYellow = 1;
    public final int typeBlue = 2;
    private String subtractText;
    private String fullText;
    private String usableText;
    private String percentBonusText;
    private String rechargeDedicatedText;
    private String withdrawDedicatedText;
    private String rechargePageUseText;
    private String withdrawPageUseText;
    private String bonusText;
    /**
     * Keyed by coupon category, so at most one coupon per category is selected; bindItem compares
     * each row against this map by reference to show its check mark.
     */
    public SparseArrayCompat<CouponModel.CouponBean> selectedCoupons = new SparseArrayCompat();
    /**
     * Set to false by any manual tap or by the no-coupon button, and nothing here sets it back;
     * once false, both auto-pick methods return at their first check.
     */
    public boolean autoSelectEnabled = true;
    private int signMinWidth;
    private int itemMinWidth;

    /**
     * The context must be an Activity, because its window manager supplies the display height used
     * as the window's y offset. initSectionItems must run before initAdapter, which wraps that
     * list, and initAdapter must run before setupItemClickListener, which needs the adapter.
     */
    private CouponSelectDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.withdraw_coupon__dialog_layout2);
        Window window = getWindow();
        assert window != null;
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        onWindowAttributesChanged(lp);
        setCanceledOnTouchOutside(true);

        usableText = context.getString(R.string.usable);
        rechargePageUseText = context.getString(R.string.recharge_page_use);
        recyclerView = findViewById(R.id.recy_clerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        ImageView closeIcon = findViewById(R.id.iv_close);
        exchangeIcon = findViewById(R.id.iv_to_exchange_coupon);
        confirmButton = findViewById(R.id.btn_sure);
        noCouponView = findViewById(R.id.no_coupon);

        closeIcon.setOnClickListener(this);
        
        // 初始化颜色和背景资源
        rechargeBonusColor = context.getResources().getColor(R.color.recharge_bonus_coupon_bg);
        themeColor = context.getResources().getColor(R.color.theme_color);
        yellowBackground = context.getResources().getDrawable(R.drawable.per_coupon_ybg);
        blueBackground = context.getResources().getDrawable(R.drawable.per_coupon_bbg);
        usedBackground = context.getResources().getDrawable(R.drawable.per_coupon_rbg_used);

        withdrawBackground = context.getResources().getDrawable(R.drawable.withdraw_coupon_bg_1);
        rechargeBackground = context.getResources().getDrawable(R.drawable.recharge_coupon_bg_1);
        
        // 初始化文本
        moneyOffText = context.getString(R.string.money_off_coupon);
        bonusText = context.getString(R.string.bonus_coupon);
        fullText = context.getString(R.string.full);
        subtractText = context.getString(R.string.subtract);
        rechargeDedicatedText = context.getString(R.string.recharge_dedicated);
        withdrawDedicatedText = context.getString(R.string.withdrawl_dedicated);
        percentBonusText = context.getString(R.string.percent_bonus);
        withdrawPageUseText = context.getString(R.string.withdrawl_page_use);
        cashCouponText = context.getString(R.string.cash_coupon);
        
        // 计算布局参数
        signMinWidth = DensityUtils.dp2px(DensityUtils.getScreenWidth() * 108f / DensityUtils.dp2px(360f));
        // Screen width less a 24dp margin, also passed through dp2px; bindItem applies this value
        // and signMinWidth as minimum widths on each card and its sign area.
        itemMinWidth = DensityUtils.dp2px((float) (DensityUtils.getScreenWidth() - DensityUtils.dp2px(24f)));
        initSectionItems();
        initAdapter();
        setupItemClickListener();
    }

    /**
     * summaryView and rechargeWayFragment are assigned after the private constructor has built the
     * adapter; they are read only when rows are bound or clicked, which happens after
     * construction.
     */
    public CouponSelectDialog(@NonNull Context context, TextView textView, RechargeWayFragment rechargeWayFragment) {
        this(context, R.style.DialogStyle);
        summaryView = textView;
        this.rechargeWayFragment = rechargeWayFragment;
    }

    private void setupItemClickListener() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter's data is sectionItems itself, so the click position indexes that
                // list directly; taps on headers and on coupons whose canUse is false are ignored.
                CouponSectionModel item = sectionItems.get(position);
                if (item.isHeader) return;

                CouponBean coupon = item.t;
                if (!coupon.isCanUse()) return;

                // A manual tap turns off auto-selection, so later amount changes no longer
                // overwrite the user's choice.
                autoSelectEnabled = false;
                CouponBean selected = selectedCoupons.get(coupon.category);
                // Toggle within the coupon's category. Example: with coupon A of category 3
                // selected, tapping B of category 3 stores B in place of A, and tapping B again
                // leaves category 3 with no selection.
                if (selected != null && selected == coupon) {
                    selectedCoupons.remove(coupon.category);
                } else {
                    selectedCoupons.put(coupon.category, coupon);
                }

                // Full refresh, because the coupon that was checked before in the same category
                // also needs its check mark hidden.
                CouponSelectDialog.this.adapter.notifyDataSetChanged();
            }
        });
    }

    private void initSectionItems() {
        sectionItems = new ArrayList<>();
    }

    private void initAdapter() {
        adapter = new BaseSectionQuickAdapter<CouponSectionModel, BaseViewHolder>(
                R.layout.item_recharge_coupon_view_layout, R.layout.item_recharge_head, sectionItems) {
            @Override
            protected void convert(BaseViewHolder helper, CouponSectionModel item) {
                bindItem(helper, item);
            }

            @Override
            protected void convertHead(BaseViewHolder helper, CouponSectionModel item) {
                bindHeader(helper, item);
            }

            // headIndex picks the header. A value of 0 collapses the row to 0x0, so the usable
            // section has no visible title. A value of 1 shows the exchange title and the add
            // icon. A value of 2 shows the unusable title and hides the icon while keeping its
            // space. The row's visibility and its 44dp height are reset first because header
            // holders are recycled, and a holder last used for header 0 is collapsed.
            protected void bindHeader(BaseViewHolder helper, CouponSectionModel item) {
                View fl_container = helper.getView(R.id.irh_fl_container);
                ImageView iv_add = helper.getView(R.id.irh_iv_add);
                TextView tv_title = helper.getView(R.id.irh_tv_title);
                (helper.itemView).setVisibility(View.VISIBLE);
                fl_container.setVisibility(View.VISIBLE);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(44f));
                helper.itemView.setLayoutParams(params);
                if (item.headIndex == 0) {
                    fl_container.setVisibility(View.GONE);
                    AbsListView.LayoutParams params2 = new AbsListView.LayoutParams(0, 0);
                    helper.itemView.setLayoutParams(params2);
                } else if (item.headIndex == 1) {
                    tv_title.setText("兑换优惠券");
                    iv_add.setVisibility(View.VISIBLE);
                    // Opens the exchange dialog on the host fragment that is set; if both
                    // fragments are set, both are called.
                    iv_add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (rechargeWayFragment != null) {
                                rechargeWayFragment.showExchangeCouponDialog();
                            }
                            if (withdrawFragment != null) {
                                withdrawFragment.showExchangeCouponDialog();
                            }
                        }
                    });
                } else if (item.headIndex == 2) {
                    tv_title.setText("不可用优惠券");
                    iv_add.setVisibility(View.INVISIBLE);
                }
            }

            // Branches that change a view's visibility set both states, because holders are
            // recycled between rows.
            protected void bindItem(BaseViewHolder helper, CouponSectionModel item) {
                CouponBean coupon = item.t;

                // 初始化视图引用
                View mRootView = helper.getView(R.id.item_view);
                TextView tv_title = helper.getView(R.id.title_text);
                TextView tv_dollar_sign = helper.getView(R.id.dollar_sign);
                TextView tv_percent_symbol = helper.getView(R.id.percent_symbol);

                TextView tv_value = helper.getView(R.id.text_value);
                TextView tv_condition = helper.getView(R.id.text_condition);
                TextView tv_expire_date = helper.getView(R.id.useful_date);
                TextView tv_condition2 = helper.getView(R.id.use_way);
                ImageView iv_check = helper.getView(R.id.iv_check);

                TextView tv_exchange = helper.getView(R.id.tv_nonuse_coupon);
                BorderTextView tv_coupon_type = helper.getView(R.id.coupon_type);
                View item_sign_view = mRootView.findViewById(R.id.ll_sign);
                mRootView.setMinimumWidth(itemMinWidth);
                item_sign_view.setMinimumWidth(signMinWidth);
                
                // loadCoupons marks only the last usable coupon, so this button shows once, at the
                // end of the usable section. Tapping it clears every selection, stops
                // auto-selection and fires the confirm button, whose listener therefore sees an
                // empty selectedCoupons.
                if (coupon.isUnruly) {
                    tv_exchange.setVisibility(View.VISIBLE);
                    tv_exchange.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            autoSelectEnabled = false;
                            selectedCoupons.clear();
                            notifyDataSetChanged();
                            confirmButton.performClick();
                        }
                    });
                } else {
                    tv_exchange.setVisibility(View.GONE);
                }

                // Reference comparison: a row is checked only if its coupon is the exact instance
                // stored for its category.
                if (coupon == selectedCoupons.get(coupon.category)) {
                    iv_check.setVisibility(View.VISIBLE);
                } else {
                    iv_check.setVisibility(View.INVISIBLE);
                }
                
                // 设置背景
                if (couponStyle == typeYellow) {
                    mRootView.setBackground(yellowBackground);
                    tv_exchange.setBackground(rechargeBackground);
                    // Rows in the unusable section get the used background, replacing the style
                    // background set just above.
                    if (item.headIndex == 2) {
                        mRootView.setBackground(usedBackground);
                    }
                }
                if (couponStyle == typeBlue) {
                    mRootView.setBackground(blueBackground);
                    tv_exchange.setBackground(withdrawBackground);
                    if (item.headIndex == 2) {
                        mRootView.setBackground(usedBackground);
                    }
                }

                String category_name = coupon.category_name;
                if (StringUtils.isNotBlank(category_name)) {
                    tv_title.setText(category_name);
                }
                tv_value.setText(String.valueOf(coupon.amount));
                // The bracketed threshold text is set first, and each category branch below
                // replaces it only when redemption_limit is zero or less. Example: a limit of 50
                // gives "[" + fullText + "$50" + usableText + "]".
                if (coupon.redemption_limit > 0) {
                    tv_condition.setText("[" + fullText + "$" + coupon.redemption_limit + usableText + "]");
                }
                // Category 1 is shown as a percentage bonus, with the percent sign, the bonus
                // label and the bonus border colour. Categories 3 and 2 show a dollar sign and the
                // theme border colour, with the money-off or cash label.
                if (coupon.category == 1) {
                    tv_dollar_sign.setVisibility(View.GONE);
                    tv_percent_symbol.setVisibility(View.VISIBLE);
                    tv_coupon_type.setBorderColor(rechargeBonusColor);
                    tv_coupon_type.setText(bonusText);
                    tv_condition2.setText(rechargeDedicatedText + " - " + percentBonusText);
                    if (coupon.redemption_limit <= 0) {
                        tv_condition.setText(rechargePageUseText);
                    }
                } else if (coupon.category == 3) {
                    tv_percent_symbol.setVisibility(View.GONE);
                    tv_dollar_sign.setVisibility(View.VISIBLE);
                    tv_coupon_type.setBorderColor(themeColor);
                    tv_coupon_type.setText(moneyOffText);
                    if (coupon.redemption_limit <= 0) {
                        tv_condition.setText(rechargePageUseText);
                        tv_condition2.setText(rechargeDedicatedText);
                    } else {
                        // With a threshold, the second line spells out threshold and deduction.
                        // Example: limit 100 and amount 10 give rechargeDedicatedText + " - " +
                        // fullText + "100" + subtractText + "10".
                        tv_condition2.setText(rechargeDedicatedText + " - " + fullText + coupon.redemption_limit + subtractText + coupon.amount);
                    }
                } else if (coupon.category == 2) {
                    tv_percent_symbol.setVisibility(View.GONE);
                    tv_dollar_sign.setVisibility(View.VISIBLE);
                    tv_coupon_type.setBorderColor(themeColor);
                    tv_coupon_type.setText(cashCouponText);
                    tv_condition2.setText(withdrawDedicatedText);
                    if (coupon.redemption_limit <= 0) {
                        tv_condition.setText(withdrawPageUseText);
                    }
                }

                String use_from_str = coupon.valid_from;
                String use_until_str = coupon.valid_until;
                // Shown only when both ends are non-blank. Each end has its hyphens turned into
                // dots, and the two ends are joined by one hyphen, so yyyy-MM-dd inputs become
                // yyyy.MM.dd-yyyy.MM.dd.
                if (StringUtils.isNoneBlank(use_from_str, use_until_str)) {
                    tv_expire_date.setText(use_from_str.replace("-", ".") + "-" + use_until_str.replace("-", "."));
                }
            }
        };

        // Replaces the layout manager set in the constructor with a new one before attaching the
        // adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            if (isShowing()) dismiss();
        }
    }

    /**
     * Sets the confirm button's handler; the no-coupon button also reaches this handler through
     * performClick.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        confirmButton.setOnClickListener(onClickListener);
    }

    /**
     * Always clears sectionItems first. A null or empty list then swaps the list and confirm
     * button for the empty-coupon view.
     */
    public void loadCoupons(List<CouponBean> couponList) {
        sectionItems.clear();
        if (couponList != null && couponList.size() > 0) {
            noCouponView.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            ArrayList<CouponBean> usableItems = new ArrayList<>();
            ArrayList<CouponBean> nonUsableItems = new ArrayList<>();
            // Splits the coupons by their current canUse flag, which the auto-pick methods rewrite
            // before calling here.
            for (CouponBean coupon : couponList) {
                if (coupon.isCanUse()) {
                    usableItems.add(coupon);
                } else {
                    nonUsableItems.add(coupon);
                }
            }
            // Example: three usable and two unusable coupons give header 0, three usable rows with
            // the last marked isUnruly, header 1, header 2 and two unusable rows, eight entries in
            // all. Headers 0 and 2 are added only when their section has coupons; header 1 is
            // always added.
            if (ListUtils.isNotEmpty(usableItems)) {
                sectionItems.add(new CouponSectionModel(true, "", 0));
                for (int i = 0; i < usableItems.size(); i++) {
                    CouponBean couponBean = usableItems.get(i);
                    if (i == usableItems.size() - 1) {
                        couponBean.isUnruly = true;
                    } else {
                        couponBean.isUnruly = false;
                    }
                    sectionItems.add(new CouponSectionModel(couponBean, 0));
                }
            }

            sectionItems.add(new CouponSectionModel(true, "", 1));

            if (ListUtils.isNotEmpty(nonUsableItems)) {
                sectionItems.add(new CouponSectionModel(true, "", 2));
                for (CouponBean nonUsableItem : nonUsableItems) {
                    // Cleared so that a coupon that was the last usable one before this reload
                    // shows no button now.
                    nonUsableItem.isUnruly = false;
                    sectionItems.add(new CouponSectionModel(nonUsableItem, 2));
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            recyclerView.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
            noCouponView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A coupon is eligible when depositAmt reaches its redemption_limit and its valid_from, if it
     * parses, is not after now. Its canUse flag is rewritten either way, and the list is reloaded
     * at the end, so coupons move between the usable and unusable sections.
     */
    public void selectOptimalCoupons(double depositAmt) {
        Logger.logVerbose(tag, "showTitleAndOptimalCase: " + depositAmt);

        if (!autoSelectEnabled) return;

        if (summaryView == null) return;

        List<CouponBean> couponBeans = new ArrayList<>();
        // Collects coupons from both sections, so a coupon judged unusable for an earlier amount
        // can become usable again.
        for (CouponSectionModel sectionItem : adapter.getData()) {
            if (!sectionItem.isHeader) {
                couponBeans.add(sectionItem.t);
            }
        }
        // With no coupons listed, the summary and the selection are left untouched.
        if (couponBeans.isEmpty()) return;

        if (ListUtils.isEmpty(couponBeans)) {
            summaryView.setText(getContext().getString(R.string.no_coupon_to_use));
            summaryView.setTextColor(getContext().getResources().getColor(R.color.color_b2));
            summaryView.setVisibility(View.VISIBLE);
            return;
        }

        long currentTimeMillis = System.currentTimeMillis();

        CouponBean optimalPercentCoupon = null;
        CouponBean optimalMoneyOffCoupon = null;

        // Starting at Integer.MIN_VALUE makes the first eligible coupon of each category the pick,
        // even when its amount is 0.
        int maxPercentage = Integer.MIN_VALUE;
        int maxMoneyOffAmount = Integer.MIN_VALUE;

        for (CouponBean coupon : couponBeans) {
            // 检查优惠券是否有效
            Date startDate = DateTimeHelper.parseDate(coupon.valid_from, "yyyy-MM-dd");
            if (depositAmt < coupon.redemption_limit || (startDate != null && startDate.getTime() > currentTimeMillis)) {
                // 未达到使用门槛或尚未生效
                coupon.setCanUse(false);
                continue;
            }

            coupon.setCanUse(true);

            // On equal amounts, the coupon whose valid_until parses to an earlier day replaces the
            // current pick; if either date fails to parse, the pick found first stays. Example:
            // eligible category 1 amounts 5, 10, 10 keep the first 10 unless the second expires
            // sooner.
            if (coupon.category == 1) {
                // 充值赠金
                if (coupon.amount > maxPercentage) {
                    maxPercentage = coupon.amount;
                    optimalPercentCoupon = coupon;
                } else if (optimalPercentCoupon != null) {
                    // 金额相同
                    if (coupon.amount == maxPercentage) {
                        if (isValidUntilBefore(coupon.valid_until, optimalPercentCoupon.valid_until)) {
                            optimalPercentCoupon = coupon;
                        }
                    }
                }
            } else if (coupon.category == 3) {
                // 入金满减
                if (coupon.amount > maxMoneyOffAmount) {
                    // Money-off coupons follow the same rule. Coupons of other categories only
                    // have their canUse flag updated in this loop.
                    maxMoneyOffAmount = coupon.amount;
                    optimalMoneyOffCoupon = coupon;
                } else if (optimalMoneyOffCoupon != null) {
                    // 金额相同
                    if (coupon.amount == maxMoneyOffAmount) {
                        if (isValidUntilBefore(coupon.valid_until, optimalMoneyOffCoupon.valid_until)) {
                            optimalMoneyOffCoupon = coupon;
                        }
                    }
                }
            }
        }



        summaryView.setVisibility(View.VISIBLE);

        // No eligible coupon in either category gives a grey summary and an empty selection.
        if (optimalPercentCoupon == null && optimalMoneyOffCoupon == null) {
            summaryView.setText(getContext().getString(R.string.no_coupon_to_use));
            summaryView.setTextColor(getContext().getResources().getColor(R.color.color_b2));
            selectedCoupons.clear();

        } else {

            // When both are found, one summary names both. Keys 3 and 1 are overwritten without
            // clearing the map first, so entries under other keys stay.
            if (optimalPercentCoupon != null && optimalMoneyOffCoupon != null) {
                summaryView.setTextColor(getContext().getResources().getColor(R.color.theme_color));
                String summaryText = "$" + optimalMoneyOffCoupon.amount + "入金满减券" + "/" + optimalPercentCoupon.amount + "%入金百分比券";
                summaryView.setText(summaryText);
                selectedCoupons.put(optimalMoneyOffCoupon.category, optimalMoneyOffCoupon);
                selectedCoupons.put(optimalPercentCoupon.category, optimalPercentCoupon);
            } else if (optimalMoneyOffCoupon != null) {
                summaryView.setTextColor(getContext().getResources().getColor(R.color.theme_color));
                String summaryText = "$" + optimalMoneyOffCoupon.amount + "入金满减券";
                summaryView.setText(summaryText);
                // A single pick clears the map first, so any entry for the other category is
                // dropped.
                selectedCoupons.clear();
                selectedCoupons.put(optimalMoneyOffCoupon.category, optimalMoneyOffCoupon);
            } else if (optimalPercentCoupon != null) {
                summaryView.setTextColor(getContext().getResources().getColor(R.color.theme_color));
                String summaryText = optimalPercentCoupon.amount + "%入金百分比券";
                summaryView.setText(summaryText);
                selectedCoupons.clear();
                selectedCoupons.put(optimalPercentCoupon.category, optimalPercentCoupon);
            }
        }
        // Reloading last makes the rows follow the new canUse flags, and the check marks follow
        // selectedCoupons.
        loadCoupons(couponBeans);
    }

    /**
     * True only when both strings parse as yyyy-MM-dd and the first date is strictly earlier;
     * equal dates or a parse failure return false.
     */
    private boolean isValidUntilBefore(String couponDateStr, String optimalDateStr) {
        Date couponDate = DateTimeHelper.parseDate(couponDateStr, "yyyy-MM-dd");
        Date optimalDate = DateTimeHelper.parseDate(optimalDateStr, "yyyy-MM-dd");

        return couponDate != null && optimalDate != null && couponDate.getTime() < optimalDate.getTime();
    }

    /**
     * Works like selectOptimalCoupons, with the same eligibility test against transactionAmount
     * and the same tie-break. Only category 2 competes, and at most one coupon ends up selected.
     */
    public void selectCashCoupons(double transactionAmount) {
        Logger.logVerbose(tag, "showTitleAndOptimalCase: " + transactionAmount);
        
        if (!autoSelectEnabled) return;
        if (summaryView == null) return;

        // 从适配器中获取优惠券列表
        List<CouponBean> couponBeans = new ArrayList<>();
        for (CouponSectionModel sectionItem : adapter.getData()) {
            if (!sectionItem.isHeader) {
                couponBeans.add(sectionItem.t);
            }
        }
        
        if (couponBeans.isEmpty()) return;

        if (ListUtils.isEmpty(couponBeans)) {
            summaryView.setText(getContext().getString(R.string.no_coupon_to_use));
            summaryView.setTextColor(getContext().getResources().getColor(R.color.color_b2));
            summaryView.setVisibility(View.VISIBLE);
            return;
        }

        long currentTimeMillis = System.currentTimeMillis();
        CouponBean maximumCommissionCoupon = null;
        int highestCommissionAmount = Integer.MIN_VALUE;

        for (CouponBean coupon : couponBeans) {
            // 检查优惠券是否有效
            Date startDate = DateTimeHelper.parseDate(coupon.valid_from, "yyyy-MM-dd");
            if (transactionAmount < coupon.redemption_limit || (startDate != null && startDate.getTime() > currentTimeMillis)) {
                // 未达到使用门槛或尚未生效
                coupon.setCanUse(false);
                continue;
            }

            coupon.setCanUse(true);

            if (coupon.category == 2) {
                // 提现类型的优惠券
                if (coupon.amount > highestCommissionAmount) {
                    highestCommissionAmount = coupon.amount;
                    maximumCommissionCoupon = coupon;
                } else if (maximumCommissionCoupon != null) {
                    // 金额相同，选择过期时间更早的
                    if (coupon.amount == highestCommissionAmount) {
                        if (isValidUntilBefore(coupon.valid_until, maximumCommissionCoupon.valid_until)) {
                            maximumCommissionCoupon = coupon;
                        }
                    }
                }
            }
        }

        summaryView.setVisibility(View.VISIBLE);

        if (maximumCommissionCoupon == null) {
            summaryView.setText(getContext().getString(R.string.no_coupon_to_use));
            summaryView.setTextColor(getContext().getResources().getColor(R.color.color_b2));
            selectedCoupons.clear();
        } else {
            summaryView.setTextColor(getContext().getResources().getColor(R.color.theme_color));
            String summaryText = "手续费减$" + maximumCommissionCoupon.amount;
            summaryView.setText(summaryText);
            selectedCoupons.clear();
            selectedCoupons.put(maximumCommissionCoupon.category, maximumCommissionCoupon);
        }
        
        // Reloads so that canUse changes and the new check mark show in the list.
        loadCoupons(couponBeans);
    }

    /**
     * Takes typeYellow or typeBlue; it is read on the next bind, so it takes effect when the list
     * is loaded or refreshed.
     */
    public void setCouponStyle(int style) {
        this.couponStyle = style;
    }
}
