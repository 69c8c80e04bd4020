/*
 * Shows a two-column grid of redeemable gifts between a fixed header image and a numbered list of
 * rules, and sends a chosen gift on to the order form. The adapter is built in generateAdapter.
 * initData records the user and display strings and starts a refresh, and initNet requests the
 * gift list. The list callback either fills the grid or switches the empty view to a no-data
 * message. Tapping a gift's exchange control opens GiftOrderCommitActivity only if a user was
 * logged in when initData ran.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.model.GiftModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.net.api.GiftApi;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.ImageLoader2;
import com.solbetia.xcfd.util.NumberFormatUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 礼品详情
 */

public class GiftDetailActivity extends BaseRecycleActivity {
    private Call<ListsModel.GiftList> giftCall;
    private UserModel user;

    private String noDataText, marketPriceText, loginHint;
    GiftAdapter adapter;

    @Override
    public CharSequence setTitle() {
        return "礼品详情";
    }

    @Override
    protected BaseRecyclerAdapter generateAdapter() {
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setBackgroundColor(getResources().getColor(R.color.gift_detail_bg));
        // The adapter must exist before addHeader and addFooter run, because both attach their
        // views to it.
        adapter = new GiftAdapter(mActivity, null, R.layout.gift_activity_item);
        // The empty view shows the loading text until the list response replaces it with the
        // no-data text.
        adapter.setDefEmptyViewText(getString(R.string.loading), DensityUtils.dpToPx(300));
        addHeader();
        addFooter();
        return adapter;
    }

    @Override
    public void initData() {
        // The user is read only once here, so onExchangeClick does not see a login that happens
        // after the screen opens.
        user = getCurrentUser();
        noDataText = getString(R.string.no_data);
        marketPriceText = getString(R.string.market_price_2);
        loginHint = getString(R.string.please_login_first);
        autoRefresh();
    }

    private void addHeader() {
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dpToPx(206)));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader2.loadAssetFile(this, "bgs/gift_detail_head.png", imageView);
        adapter.addHeaderView(imageView);
        // Giving the header image focus in touch mode lets it take the initial focus instead of a
        // view lower in the list.
        imageView.setFocusableInTouchMode(true);
        imageView.requestFocus();
    }

    private void addFooter() {
        View footerView = LayoutInflater.from(this).inflate(R.layout.gift_activity_bottom, recyclerView, false);
        RecyclerView rvRule = footerView.findViewById(R.id.rv_gift_rule);
        rvRule.setLayoutManager(new LinearLayoutManager(this));
        rvRule.setHasFixedSize(true);
        // With nested scrolling off, the rules list moves with the outer grid as part of the
        // footer instead of scrolling on its own.
        rvRule.setNestedScrollingEnabled(false);
        List<String> rules = new ArrayList<>();
        rules.add(getString(R.string.gift_rule_1));
        rules.add(getString(R.string.gift_rule_2));
        rules.add(getString(R.string.gift_rule_3));
        rules.add(getString(R.string.gift_rule_4));
        rules.add(getString(R.string.gift_rule_5));
        adapter.addFooterView(footerView);
        rvRule.setAdapter(new BaseRecyclerAdapter<String>(this, rules, R.layout.gift_item_rule) {
            @Override
            public void onBindHolder(BaseViewHolder holder, int position, String item, Object payload) {
                // Positions start at 0, so the first rule is labelled "1." and the fifth "5.".
                holder.setText(R.id.tv_number, (position + 1) + ".");
                holder.setText(R.id.tv_rule, item);
            }
        });
    }

    @Override
    public void initNet() {
        giftCall = GiftApi.listGifts(giftListCallback);
    }

    ResponseCallback<ListsModel.GiftList> giftListCallback = new ResponseCallback<ListsModel.GiftList>() {
        @Override
        public void onResp(ListsModel.GiftList giftList, HeaderModel header) {
            if (isFinishing()) return;
            stopRefreshing();
            // A null response, null gifts or an empty list all leave the grid empty with the
            // no-data text, and pull-to-refresh stays enabled so the user can try again.
            if (giftList == null || giftList.gifts == null || giftList.gifts.isEmpty()) {
                adapter.setDefEmptyViewText(noDataText);
                return;
            }

            adapter.setData(giftList.gifts);
            // Once gifts are shown, pull-to-refresh is turned off.
            refreshLayout.setEnabled(false);
        }
    };


    @Override
    protected void onRelease() {
        super.onRelease();
        if (giftCall != null) giftCall.cancel();
    }

    private class GiftAdapter extends BaseRecyclerAdapter<GiftModel> {

        GiftAdapter(Context context, List<GiftModel> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void onBindHolder(BaseViewHolder holder, int position, final GiftModel model, Object payload) {
            TextView priceText = (TextView) holder.getView(R.id.tv_price);
            priceText.setText(NumberFormatUtil.formatOrDash(marketPriceText + ":  " + NumberFormatUtil.formatDecimal(1, model.price) + "元"));
            // setFlags replaces all of the paint's flags, so the market price is drawn
            // anti-aliased and struck through, and any other flags are cleared.
            priceText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
            ImageLoader2.loadUrl(context, model.image_url, (ImageView) holder.getView(R.id.iv_gift));
            holder.getView(R.id.tv_to_get).setOnClickListener(v -> onExchangeClick(model, v));
        }

        private void onExchangeClick(GiftModel gift, View v) {
            if (user == null) {
                StaticToast.showShort(loginHint);
                return;
            }
            // isCharge is false and the result code is 0, so the order form is opened with a plain
            // startActivity and not for a result.
            GiftOrderCommitActivity.start(mActivity, gift.id, gift.need_address, gift.need_recharge_no, false, 0);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 1 is what the order form sets after a successful submission; this
        // screen passes it on to its own caller and closes.
        if (resultCode == 1) {
            setResult(1);
            finish();
        }
    }
}
