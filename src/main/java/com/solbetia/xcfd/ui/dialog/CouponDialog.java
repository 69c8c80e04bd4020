/*
 * Presents up to three coupons in a fixed-width popup and sends the user either to CouponActivity
 * or back to the screen. The constructor inflates the layout, sizes it and calls initViews, which
 * caches the label strings and the view references that bindCoupons and the per-slot binders later
 * write into. The layout holds three alternative blocks, one for each coupon count, and
 * bindCoupons makes at most one of them visible. It writes each coupon into its slot in every
 * block that has one. show and dismiss mirror the dialog's visibility into a shared AppSettings
 * flag.
 */
package com.solbetia.xcfd.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.model.CouponModel;
import com.solbetia.xcfd.ui.activity.CouponActivity;
import com.solbetia.xcfd.util.AppSettings;
import com.solbetia.xcfd.util.DensityUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.List;

public class CouponDialog extends Dialog implements View.OnClickListener {

    /**
     * True when the coupons compared in bindCoupons share the stored source; it decides whether
     * the two header lines are shown.
     */
    private boolean sameSource;
    /**
     * Label strings loaded once in initViews; bindUseCondition concatenates them, so they must be
     * loaded before any coupon is bound.
     */
    private String useText;
    private String withdrawText;
    private String withdrawPageUseText;
    private String unconditionalText;
    private String depositText;
    private String rechargePageUseText;
    /**
     * Source is taken from the first coupon, or from a later one when the first has none; remark
     * comes only from the first coupon.
     */
    private String source;
    private String remark;

    protected TextView sourceType;
    protected TextView couponCount;
    protected TextView sourceDetail;

    /**
     * Views of the single-coupon block.
     */
    protected TextView amount1;
    protected TextView couponName1;
    protected TextView useCondition1;
    protected LinearLayout couponView1;

    /**
     * Views of the two-coupon block: the fields ending in a hold the first coupon, those ending in
     * b the second.
     */
    protected TextView amount2a;
    protected TextView couponName2a;
    protected TextView useCondition2a;
    protected TextView amount2b;
    protected TextView couponName2b;
    protected TextView useCondition2b;
    protected LinearLayout couponView2;

    /**
     * Views of the three-coupon block, which has no use-condition views, so only amounts and names
     * are shown there.
     */
    protected TextView amount3a;
    protected TextView couponName3a;
    protected TextView amount3b;
    protected TextView couponName3b;
    protected TextView amount3c;
    protected TextView couponName3c;
    protected LinearLayout couponView3;

    /**
     * Symbol views shown beside the amount for every category except 1; for category 1 the percent
     * views declared below are shown in their place.
     */
    protected TextView symbol1;
    protected TextView symbol2a;
    protected TextView symbol2b;
    protected TextView symbol3a;
    protected TextView symbol3b;
    protected TextView symbol3c;

    private TextView percentSymbol1, percentSymbol2a, percentSymbol2b, percentSymbol3a, percentSymbol3b, percentSymbol3c;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    public CouponDialog(Context context) {
        this(context, R.style.DialogStyle);
    }

    public CouponDialog(Context context, int themeResId) {
        super(context, themeResId);
        View view = LayoutInflater.from(context).inflate(R.layout.home_coupon_dialog_layout, null);
        // The explicit width pins the dialog to 286dp converted to pixels, while the height
        // follows the content.
        setContentView(view, new ViewGroup.LayoutParams(DensityUtils.dpToPx(286.0F), ViewGroup.LayoutParams.WRAP_CONTENT));

        // Touches outside the dialog do not close it; the two buttons wired in initViews dismiss
        // it.
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        assert window != null;
        window.setWindowAnimations(R.style.home_coupon_dialog_animation);

        // initViews must run after setContentView, because findViewById searches the content set
        // here.
        initViews();
    }

    /**
     * Returns the dialog for chaining, as in new CouponDialog(ctx).bindCoupons(list).show(); a
     * null list leaves every view unchanged.
     */
    public CouponDialog bindCoupons(List<CouponModel.CouponBean> list) {
        if (list == null) return this;
        // One coupon shows couponView1, two show couponView2, three or more show couponView3; an
        // empty list hides all three.
        couponView1.setVisibility(list.size() == 1 ? View.VISIBLE : View.GONE);
        couponView2.setVisibility(list.size() == 2 ? View.VISIBLE : View.GONE);
        couponView3.setVisibility(list.size() > 2 ? View.VISIBLE : View.GONE);

        // At most three coupons are shown
        couponCount.setText(new StringBuilder().append("恭喜获得").append(list.size() > 2 ? 3 : list.size())
                .append("张优惠券").toString());

        // The loop visits the whole list but binds only indexes 0 to 2, so with five coupons the
        // fourth and fifth are ignored and the header count reads 3.
        for (int i = 0; i < list.size(); i++) {
            CouponModel.CouponBean bean = list.get(i);
            // The first coupon resets sameSource, source and remark, so values from an earlier
            // call are replaced.
            if (i == 0) {
                sameSource = true;
                source = bean.source;
                remark = bean.remark;
                bindFirstCoupon(bean);
            } else if (i == 1) {
                // When the first coupon had no source, the second one's is adopted, and the
                // comparison that follows is then true.
                if (source == null) {
                    source = bean.source;
                }

                // The second and the third coupon each recompute the flag against the stored
                // source, replacing the previous result.
                sameSource = StringUtils.equals(source, bean.source);

                bindSecondCoupon(bean);
            } else if (i == 2) {
                if (source == null) {
                    source = bean.source;
                }

                sameSource = StringUtils.equals(source, bean.source);
                bindThirdCoupon(bean);
            }
        }

        // Text is written only for non-blank values; otherwise the layout's existing text stays.
        if (StringUtils.isNotBlank(source)) {
            sourceType.setText(source);
        }

        // The detail line prefers the first coupon's remark and falls back to the source.
        if (StringUtils.isNotBlank(remark)) {
            sourceDetail.setText(remark);
        } else if (StringUtils.isNotBlank(source)) {
            sourceDetail.setText(source);
        }

        // Both header lines need the sources to agree; the detail line also needs a non-blank
        // remark.
        sourceType.setVisibility(sameSource && StringUtils.isNotBlank(source) ? View.VISIBLE : View.GONE);
        sourceDetail.setVisibility(sameSource && StringUtils.isNotBlank(remark) ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Because the visible block is chosen by list size, the first coupon is written into its slot
     * in all three blocks. Category 1 hides the symbol views and shows the percent views instead,
     * so an amount of 20 appears next to the percent view.
     */
    private void bindFirstCoupon(CouponModel.CouponBean bean) {
        symbol1.setVisibility(bean.category != 1 ? View.VISIBLE : View.GONE);
        symbol2a.setVisibility(bean.category != 1 ? View.VISIBLE : View.GONE);
        symbol3a.setVisibility(bean.category != 1 ? View.VISIBLE : View.GONE);

        percentSymbol1.setVisibility(bean.category == 1 ? View.VISIBLE : View.GONE);
        percentSymbol2a.setVisibility(bean.category == 1 ? View.VISIBLE : View.GONE);
        percentSymbol3a.setVisibility(bean.category == 1 ? View.VISIBLE : View.GONE);

        amount1.setText(String.valueOf(bean.amount));
        amount2a.setText(String.valueOf(bean.amount));
        amount3a.setText(String.valueOf(bean.amount));

        bindUseCondition(useCondition1, bean);
        bindUseCondition(useCondition2a, bean);

        // A blank category name leaves the layout's default text in place.
        if (StringUtils.isNotBlank(bean.category_name)) {
            couponName1.setText(bean.category_name);
            couponName2a.setText(bean.category_name);
            couponName3a.setText(bean.category_name);
        }
    }

    /**
     * The second coupon only has slots in the two- and three-coupon blocks.
     */
    private void bindSecondCoupon(CouponModel.CouponBean bean) {
        symbol2b.setVisibility(bean.category != 1 ? View.VISIBLE : View.GONE);
        symbol3b.setVisibility(bean.category != 1 ? View.VISIBLE : View.GONE);

        percentSymbol2b.setVisibility(bean.category == 1 ? View.VISIBLE : View.GONE);
        percentSymbol3b.setVisibility(bean.category == 1 ? View.VISIBLE : View.GONE);

        amount2b.setText(String.valueOf(bean.amount));
        amount3b.setText(String.valueOf(bean.amount));

        bindUseCondition(useCondition2b, bean);

        if (StringUtils.isNotBlank(bean.category_name)) {
            couponName2b.setText(bean.category_name);
            couponName3b.setText(bean.category_name);
        }
    }

    /**
     * Only the three-coupon block has a third slot, and it carries no use condition.
     */
    private void bindThirdCoupon(CouponModel.CouponBean bean) {
        symbol3c.setVisibility(bean.category != 1 ? View.VISIBLE : View.GONE);
        percentSymbol3c.setVisibility(bean.category == 1 ? View.VISIBLE : View.GONE);
        amount3c.setText(String.valueOf(bean.amount));
        if (StringUtils.isNotBlank(bean.category_name)) {
            couponName3c.setText(bean.category_name);
        }
    }

    /**
     * Chooses the condition text by category: 2 uses the withdraw labels, 0 the unconditional
     * label, and 1 and 3 the deposit labels. Any other category leaves the view's text unchanged.
     * A positive redemption_limit builds the label, then ">=", then the limit, then the use label;
     * for example, category 3 with a limit of 100 gives the deposit label, ">=", 100 and the use
     * label in that order. Zero or a negative limit selects the page-use label instead.
     */
    private void bindUseCondition(TextView useCondition, CouponModel.CouponBean bean) {
        if (bean.category == 2) {
            if (bean.redemption_limit > 0) {
                useCondition.setText(withdrawText + ">=" + bean.redemption_limit + useText);
            } else {
                useCondition.setText(withdrawPageUseText);
            }
        } else if (bean.category == 0) {
            useCondition.setText(unconditionalText);
        } else if (bean.category == 1 || bean.category == 3) {
            if (bean.redemption_limit > 0) {
                useCondition.setText(depositText + ">=" + bean.redemption_limit + useText);
            } else {
                useCondition.setText(rechargePageUseText);
            }
        }
    }

    /**
     * Caches strings and view references once; every bind method relies on these fields already
     * being set.
     */
    private void initViews() {
        useText = getContext().getString(R.string.use);
        withdrawText = getContext().getString(R.string.withdraw);
        withdrawPageUseText = getContext().getString(R.string.withdrawl_page_use);
        unconditionalText = getContext().getString(R.string.unconditional_to_use);
        depositText = getContext().getString(R.string.deposit);
        rechargePageUseText = getContext().getString(R.string.recharge_page_use);

        sourceType = findViewById(R.id.tv_source_type);
        couponCount = findViewById(R.id.tv_coupon_count);
        sourceDetail = findViewById(R.id.tv_source_detail);

        amount1 = findViewById(R.id.tv_1_amount);
        couponName1 = findViewById(R.id.tv_1_coupon_name);
        useCondition1 = findViewById(R.id.tv_1_use_condition);
        couponView1 = findViewById(R.id.coupon_viwe_1);

        amount2a = findViewById(R.id.tv_2_amount_1);
        couponName2a = findViewById(R.id.tv_2_coupon_name_1);
        useCondition2a = findViewById(R.id.tv_2_use_condition_1);
        amount2b = findViewById(R.id.tv_2_amount_2);
        couponName2b = findViewById(R.id.tv_2_coupon_name_2);
        useCondition2b = findViewById(R.id.tv_2_use_condition_2);
        couponView2 = findViewById(R.id.coupon_viwe_2);

        amount3a = findViewById(R.id.tv_3_amount_1);
        couponName3a = findViewById(R.id.tv_3_coupon_name_1);
        amount3b = findViewById(R.id.tv_3_amount_2);
        couponName3b = findViewById(R.id.tv_3_coupon_name_2);
        amount3c = findViewById(R.id.tv_3_amount_3);
        couponName3c = findViewById(R.id.tv_3_coupon_name_3);
        couponView3 = findViewById(R.id.coupon_viwe_3);

        symbol1 = findViewById(R.id.tv_1_symbol);
        symbol2a = findViewById(R.id.tv_2_symbol_1);
        symbol2b = findViewById(R.id.tv_2_symbol_2);
        symbol3a = findViewById(R.id.tv_3_symbol_1);
        symbol3b = findViewById(R.id.tv_3_symbol_2);
        symbol3c = findViewById(R.id.tv_3_symbol_3);

        percentSymbol1 = findViewById(R.id.tv_1_percent_symbol);
        percentSymbol2a = findViewById(R.id.tv_2_percent_symbol_1);
        percentSymbol2b = findViewById(R.id.tv_2_percent_symbol_2);
        percentSymbol3a = findViewById(R.id.tv_3_percent_symbol_1);
        percentSymbol3b = findViewById(R.id.tv_3_percent_symbol_2);
        percentSymbol3c = findViewById(R.id.tv_3_percent_symbol_3);


        // Both buttons go to onClick, which tells them apart by view id.
        findViewById(R.id.tv_got_it).setOnClickListener(this);
        findViewById(R.id.tv_to_check).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_got_it:
                dismiss();
                break;
            case R.id.tv_to_check:
                getContext().startActivity(new Intent(getContext(), CouponActivity.class));
                dismiss();
                break;
        }

    }

    @Override
    public void show() {
        super.show();
        // AppSettings tracks whether a coupon dialog is on screen; this override and dismiss keep
        // that flag in step with the dialog.
        AppSettings.getInstance().setCouponDialogShowing(true);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        AppSettings.getInstance().setCouponDialogShowing(false);
    }
}
