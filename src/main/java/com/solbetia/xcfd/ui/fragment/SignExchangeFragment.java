/*
 * Shows a two-column grid of coupon products bought with points, under a header that leads to a
 * lucky-draw page and to the exchange history. initData prepares labels, colours, grid spacing and
 * the header, then calls autoRefresh; requestData issues the list call, and its reply fills
 * couponAdapter and updates page. Tapping a coupon needs a current user: if the ListUtils check on
 * advanced_identity_at reports empty, an authentication prompt appears; otherwise
 * ExchangeCouponActivity opens and the chosen product is posted on RxBus. The pending list call is
 * kept so onRelease can cancel it.
 */
package com.solbetia.xcfd.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.ApiUrls;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.model.CouponProductModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.CouponApi;
import com.solbetia.xcfd.ui.activity.ActivityIntroPage;
import com.solbetia.xcfd.ui.activity.BridgeActivity;
import com.solbetia.xcfd.ui.activity.ExchangeCouponActivity;
import com.solbetia.xcfd.ui.activity.IntegralAndExchangeRecordActivity;
import com.solbetia.xcfd.ui.dialog.SmallAlertDialog;
import com.solbetia.xcfd.ui.widget.DividerGridDecoration;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.EventTracker;
import com.solbetia.xcfd.util.ListUtils;
import com.solbetia.xcfd.util.RxBus;

import java.util.List;

import retrofit2.Call;

/**
 * 签到兑换
 */

public class SignExchangeFragment extends SkinBaseRecycleFragment {

    /**
     * Label strings and colours resolved once in initData, so CouponAdapter does not look up
     * resources for every bound row.
     */
    private String exchangeLabel;
    private String integralLabel;
    private String exchangeRecordText;
    private String depositLabel;
    private String withdrawLabel;
    private String rechargeUseText;
    private String withdrawUseText;
    private String unconditionalText;
    private String jifenReachText;
    private String jifenCanUseText;
    private int bonusColor;
    private int withdrawColor;
    private int percentColor;
    private CouponAdapter couponAdapter;
    /**
     * Latest coupon list request, kept so onRelease can cancel it.
     */
    private Call<CouponProductModel> couponCall;
    /**
     * Authentication prompt, built on first need and reused.
     */
    private SmallAlertDialog authDialog2;

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getActivity(), 2);
    }

    @Override
    protected BaseRecyclerAdapter createAdapter() {
        // Starts with null data, which the list reply fills; the field is set here because
        // initData later adds the header to this adapter.
        couponAdapter = new CouponAdapter(getActivity(), null, R.layout.sign_exchange_fragment_item);
        couponAdapter.setOnItemClickListener(this::onCouponClick);
        return couponAdapter;
    }

    /**
     * Ignores taps without a current user or a live activity, because both are dereferenced below.
     */
    private void onCouponClick(BaseViewHolder helper, int position, CouponProductModel.CouponProduct item) {
        if (getCurrentUser() == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (ListUtils.isEmpty(new String[]{getCurrentUser().advanced_identity_at})) {
            showAuthDialog();
        } else {
            // Request code 1 is used for the exchange screen, and the tapped product is posted on
            // RxBus right after it starts.
            getActivity().startActivityForResult(new Intent(getActivity(), ExchangeCouponActivity.class), 1);
            RxBus.getInstance().post(CouponProductModel.CouponProduct.class, item);
        }
    }

    private void showAuthDialog() {
        if (getActivity() == null) {
            return;
        }
        if (authDialog2 == null) {
            authDialog2 = new SmallAlertDialog(getActivity());
            authDialog2.setTitle(getString(R.string.prompt_message));
            authDialog2.setMessage(getString(R.string.need_authentication_to_exchange_coupon));
            // The positive button is labelled cancel and only closes the dialog; the cancel slot
            // carries the authentication label and opens BridgeActivity with 1.
            authDialog2.setSureText(getString(R.string.cancel));
            authDialog2.setSureColor(getResources().getColor(R.color.charge_i_know_color));
            authDialog2.setCancelColor(getResources().getColor(R.color.charge_i_know_color));
            authDialog2.setCancel(getString(R.string.to_authentication), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BridgeActivity.start(getActivity(), 1);
                    getActivity().overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
                }
            });
        }
        authDialog2.showDialog();

    }

    @Override
    public void initData() {
        super.initData();

        exchangeRecordText = getString(R.string.exchange_record);
        exchangeLabel = getString(R.string.exchange);
        integralLabel = getString(R.string.integral);
        depositLabel = "入金";
        withdrawLabel = "出金";
        rechargeUseText = getString(R.string.recharge_page_use);
        withdrawUseText = getString(R.string.withdrawl_page_use);
        unconditionalText = getString(R.string.unconditional_to_use);
        jifenReachText = getString(R.string.jifen_reach);
        jifenCanUseText = getString(R.string.jifen_canUse);
        bonusColor = getResources().getColor(R.color.bonus_coupon_color);
        withdrawColor = getResources().getColor(R.color.withdraw_coupon_color);
        percentColor = getResources().getColor(R.color.percent_coupon_color);
        // 12dp grid spacing in a transparent colour; useDefaultDivider returns false so only this
        // decoration is drawn.
        DividerGridDecoration gridDecoration = new DividerGridDecoration(DensityUtils.dp2px(12), true);
        gridDecoration.setDividerColor(R.color.transparent_skin);
        recyclerView.addItemDecoration(gridDecoration);

        // couponAdapter already exists here because createAdapter assigned it, so the header can
        // be attached before the first refresh.
        couponAdapter.addHeaderView(createHeaderView());

        autoRefresh();
    }

    private View createHeaderView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.sign_exchange_fragment_head, recyclerView, false);
        view.findViewById(R.id.iv_lottery).setOnClickListener(clickListener);
        view.findViewById(R.id.tv_exchange_record).setOnClickListener(clickListener);
        return view;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Opens the lucky-draw H5 page with request code 3 and records a tracking event.
                case R.id.iv_lottery://抽奖
                    if (getActivity() == null) {
                        return;
                    }
                    Intent intent = new Intent(getContext(), ActivityIntroPage.class);
                    intent.putExtra("url", ApiUrls.mobileH5Url + "#/lucky-draw");
                    intent.putExtra("name", getString(R.string.lucky_draw));
                    getActivity().startActivityForResult(intent, 3);
                    EventTracker.trackLuckyDraw(hostContext);
                    break;
                case R.id.tv_exchange_record:// 兑换记录
                    IntegralAndExchangeRecordActivity.start(getActivity(), exchangeRecordText);
                    break;
            }
        }
    };


    @Override
    public void requestData() {
        // params and the listener go to CouponApi; the returned call replaces any earlier one in
        // couponCall.
        couponCall = CouponApi.listCouponProducts(params, couponListener);
    }

    ResponseCallback<CouponProductModel> couponListener = new ResponseCallback<CouponProductModel>() {
        @Override
        public void onResp(CouponProductModel modelData, HeaderModel headerModel) {
            handleCouponResponse(modelData, headerModel);
        }

        public void handleCouponResponse(CouponProductModel modelData, HeaderModel headerModel) {
            if ((getActivity() == null || getActivity().isFinishing())) {
                return;
            }

            // Refresh finishes before the success check, so the loading indicator stops even when
            // the request fails.
            finishRefresh();
            if (!headerModel.success) {
                return;
            }

            // The assignment inside the argument stores the server page into the inherited page
            // field and passes the same value to setData along with hasMore.
            couponAdapter.setData(modelData.coupon_products, headerModel.hasMore, page = headerModel.page);
        }
    };


    class CouponAdapter extends BaseRecyclerAdapter<CouponProductModel.CouponProduct> {

        CouponAdapter(Context context, List<CouponProductModel.CouponProduct> mData, int layoutResId) {
            super(context, mData, layoutResId);
        }

        @Override
        public void onBindHolder(BaseViewHolder helper, int position, CouponProductModel.CouponProduct item, Object payload) {
            TextView tvCouponName = helper.getView(R.id.tv_category_name);
            TextView tvRemark = helper.getView(R.id.tv_remark);
            tvCouponName.setText(item.category_name);

            if (item.category == 2) {
                tvCouponName.setTextColor(withdrawColor);
                tvRemark.setText(item.redemption_limit > 0 ? withdrawLabel + jifenReachText + "$" + item.redemption_limit + jifenCanUseText : withdrawUseText);
            } else {
                // Category 0 uses the bonus colour, and every category other than 0 and 2 uses the
                // percent colour.
                tvCouponName.setTextColor(item.category == 0 ? bonusColor : percentColor);
                if (item.category == 0) {
                    tvRemark.setText(unconditionalText);
                } else if (item.category == 1 || item.category == 3) {
                    tvRemark.setText(item.redemption_limit > 0 ? depositLabel + jifenReachText + "$" + item.redemption_limit + jifenCanUseText : rechargeUseText);
                }
            }

            // Category 1 shows a percent sign after the amount; every other category shows the
            // dollar sign instead.
            helper.getView(R.id.tv_usd_symbol).setVisibility(item.category == 1 ? View.GONE : View.VISIBLE);
            helper.getView(R.id.tv_percent_symbol).setVisibility(item.category == 1 ? View.VISIBLE : View.GONE);
            helper.setText(R.id.tv_amount, String.valueOf(item.amount));
            helper.setText(R.id.tv_exchange_points, item.points + integralLabel + exchangeLabel);
            // The card background comes from the product's own getExchangeRes.
            helper.itemView.setBackgroundResource(item.getExchangeRes());
        }
    }


    @Override
    protected void onRelease() {
        super.onRelease();
        // Cancels an in-flight list request so couponListener does not run after release.
        if (couponCall != null) {
            couponCall.cancel();
        }
    }

    @Override
    protected boolean useDefaultDivider() {
        return false;
    }
}
