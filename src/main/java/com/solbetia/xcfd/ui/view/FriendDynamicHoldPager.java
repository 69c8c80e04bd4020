/*
 * Shows a user's open positions as a horizontal row of cards that snap one at a time, with a
 * counter such as "2/4" updated when scrolling stops. loadHolds first cancels any pending request,
 * then either shows the list cached in the caller's SparseArray under the given position or
 * fetches the user's public positions over the network. A fetched list is mapped to ShareOrder
 * items tagged with the user id, cached in that SparseArray and reported through
 * HoldCountListener. Tapping a card opens its hold details, and its follow button opens the deal
 * screen; a pending request is cancelled when the view is detached.
 */
package com.solbetia.xcfd.ui.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.OrderMapper;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.HoldPostions;
import com.solbetia.xcfd.model.OrderModel;
import com.solbetia.xcfd.model.ShareOrder;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.UserApi;
import com.solbetia.xcfd.trade.WebSocketConfig;
import com.solbetia.xcfd.ui.activity.DealActivity;
import com.solbetia.xcfd.ui.activity.HoldDetailActivity;
import com.solbetia.xcfd.util.ListUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class FriendDynamicHoldPager extends RecyclerView {
    /**
     * Resolved once in the constructor; buy cards use profitColor and every other direction uses
     * lossColor.
     */
    private int profitColor;
    private int lossColor;
    private String buyFullText;
    private String sellFullText;

    private ShareOrderAdapter holdAdapter;
    private Call<HoldPostions> holdCall;
    private Context context;
    private String noHoldsText;
    /**
     * Replaced on every loadHolds call and passed to DealActivity when a card's follow button is
     * tapped.
     */
    private String sourceId;
    /**
     * Assigned by loadHolds before any data reaches the adapter, so the scroll listener only sees
     * more than one item once this is set.
     */
    TextView countView;

    public FriendDynamicHoldPager(@NonNull Context context) {
        this(context, null);
    }

    public FriendDynamicHoldPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        profitColor = ContextCompat.getColor(context, R.color.theme_color);
        lossColor = ContextCompat.getColor(context, R.color.hot_sell);
        buyFullText = context.getString(R.string.buy_full);
        sellFullText = context.getString(R.string.sell_full);
        noHoldsText = context.getString(R.string.no_holds_now);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        this.setLayoutManager(layoutManager);
        // The adapter starts with no data and shows the loading text until loadHolds supplies a
        // list.
        holdAdapter = new ShareOrderAdapter(getContext(), null, R.layout.dynamic_hold_item);
        holdAdapter.setDefEmptyViewText(R.string.loading);
        setAdapter(holdAdapter);
        // Snapping settles one card in view after a fling, so the first visible position at idle
        // is the card the user landed on.
        new LinearSnapHelper().attachToRecyclerView(this);
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Updating only at idle writes the counter once per settled swipe, e.g. the third
                // of five cards gives "3/5"; with zero or one item the counter is left as it was.
                if (newState == SCROLL_STATE_IDLE && holdAdapter != null) {
                    int poi = layoutManager.findFirstVisibleItemPosition();
                    int count = holdAdapter.getRealItemCount();
                    if (count > 1) {
                        countView.setText(NumberFormatUtil.formatOrDash((poi + 1) + "/" + count));
                    }
                }
            }

        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling keeps a late response from filling the adapter of a view that has left the
        // window.
        if (holdCall != null && !holdCall.isCanceled()) {
            holdCall.cancel();
        }
    }

    /**
     * position is the key into array, which acts as a cache owned by the caller; a null array
     * makes the call do nothing, not even cancel an earlier request.
     */
    public void loadHolds(TextView countView, OrderModel order, String sourceId, int position, SparseArray<List<ShareOrder>> array, HoldCountListener listener) {
        if (array == null) {
            return;
        }
        // Cancelling before reading the cache stops an older response from overwriting the list
        // that is about to be shown.
        if (holdCall != null && !holdCall.isCanceled()) {
            holdCall.cancel();
        }
        this.sourceId = sourceId;
        this.countView = countView;
        // Cache hit: no request is made, and the listener gets the size of the cached list.
        if (array.get(position) != null) {
            holdAdapter.setData(array.get(position));
            if (listener != null) {
                listener.onHoldCount(holdAdapter.getRealItemCount());
            }
        } else if (order != null && order.user != null && !TextUtils.isEmpty(order.user.id)) {
            // Clearing first stops the previous cards from staying on screen while the new request
            // runs.
            holdAdapter.setData(new ArrayList<>());
            holdAdapter.setDefEmptyViewText(R.string.loading);
            holdCall = UserApi.getPublicPositions(order.user.id, null, new ResponseCallback<HoldPostions>() {
                @Override
                public void onResp(HoldPostions holdPostions, HeaderModel headerModel) {
                    // The context is cast to Activity, so this view must live in an Activity; once
                    // it is finishing the response is dropped.
                    if (context == null || ((Activity) context).isFinishing()) {
                        return;
                    }
                    // On failure nothing is cached and the listener is not called, so a later
                    // loadHolds for this position asks again.
                    if (!headerModel.success) {
                        holdAdapter.setDefEmptyViewText("加载失败 请稍后再试");
                        return;
                    }
                    // Only a non-empty result is cached; an empty one shows the no-holds text and
                    // is fetched again next time.
                    if (holdPostions != null && ListUtils.isNotEmpty(holdPostions.positions)) {
                        List<ShareOrder> list = OrderMapper.toShareOrders(holdPostions.positions);
                        for (ShareOrder shareOrder : list) {
                            // The user id lets a card tap open HoldDetailActivity for the right
                            // user.
                            shareOrder.innerUserId = order.user.id;
                        }
                        array.put(position, list);
                        holdAdapter.setData(list);
                    } else {
                        holdAdapter.setDefEmptyViewText(noHoldsText);
                    }
                    // The count comes from the raw positions list and is written back into the
                    // order's user, staying 0 when the response has no list.
                    int count = 0;
                    if (holdPostions != null && holdPostions.positions != null) {
                        count = holdPostions.positions.size();
                    }
                    order.user.positions_count = count;
                    if (listener != null) {
                        listener.onHoldCount(count);
                    }
                }
            });
        }
    }

    private class ShareOrderAdapter extends BaseRecyclerAdapter<ShareOrder> {
        ShareOrderAdapter(Context context, List<ShareOrder> data, int layoutResId) {
            super(context, data, layoutResId);
        }

        @Override
        public void onBindHolder(BaseViewHolder holder, int position, ShareOrder item, Object object) {
            TextView buyTv = holder.getView(R.id.tv_buy);
            TextView percentView = holder.getView(R.id.tv_profit);
            // buy == 1 means buy; any other value is drawn and labelled as sell.
            holder.getView(R.id.vertical_line).setBackgroundColor(item.buy == 1 ? profitColor : lossColor);
            ((TextView) holder.getView(R.id.tv_product_name)).setText(item.symbolzh);
            buyTv.setTextColor(item.buy == 1 ? profitColor : lossColor);
            buyTv.setText(item.buy == 1 ? buyFullText : sellFullText);
            ((TextView) holder.getView(R.id.tv_cost)).setText(NumberFormatUtil.formatDecimal(item.precision, item.price));
            ((TextView) holder.getView(R.id.tv_current_price)).setText(NumberFormatUtil.formatDecimal(item.precision, item.avgPrice));
            ((TextView) holder.getView(R.id.tv_ratio)).setText(NumberFormatUtil.formatPercentFixed(2, (item.holdRatio * 100)));
            // Ratios arrive as fractions and are scaled by 100 first, e.g. a profitRate of 0.0523
            // is formatted from 5.23.
            percentView.setText(NumberFormatUtil.formatPercentFixed(2, (item.profitRate * 100)));

            // A profit rate of exactly zero gets the loss color.
            if (item.profitRate > 0) {
                percentView.setTextColor(getResources().getColor(R.color.theme_color));
            } else {
                percentView.setTextColor(getResources().getColor(R.color.hot_sell));
            }
            // Listeners are set again on every bind because holders are recycled across items.
            holder.itemView.setOnClickListener(v -> onDetailClick(item, v));
            holder.getView(R.id.follow).setOnClickListener(v -> onDealClick(item, v));
        }

        private void onDetailClick(ShareOrder item, View v) {
            HoldDetailActivity.start(context, item.innerUserId, item.symbol);
        }

        private void onDealClick(ShareOrder item, View v) {
            // The extra id is derived from the symbol, and sourceId is the one given to the latest
            // loadHolds call.
            DealActivity.start(context, WebSocketConfig.getExtraId(item.symbol), sourceId, item, 8, 4);
        }

    }

    /**
     * Receives the number of positions after a load, whether it came from the cache or the
     * network.
     */
    public interface HoldCountListener {
        void onHoldCount(int count);
    }

}
