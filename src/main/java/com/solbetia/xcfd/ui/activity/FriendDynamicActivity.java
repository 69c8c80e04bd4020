/*
 * Shows a paged feed of orders placed by users the current user follows. Each row shows the
 * avatar, name, relative time, product, average price and side, plus a holdings count that can
 * open a pager of that user's positions. The base class drives loading: initData sets the request
 * params and starts a refresh, initNet issues the request, and the callback replaces the adapter
 * data on page 1 or appends it on later pages. After page 1 loads, the first row whose user holds
 * positions opens its pager automatically the first time it is bound. The adapter tracks open rows
 * by adapter position.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.net.api.UserApi;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.OrderModel;
import com.solbetia.xcfd.model.ShareOrder;
import com.solbetia.xcfd.ui.view.FriendDynamicHoldPager;
import com.solbetia.xcfd.ui.widget.DividerDecoration;
import com.solbetia.xcfd.ui.widget.skin.SkinManager;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.ImageLoader2;
import com.solbetia.xcfd.util.ListUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.TimeUtils2;
import com.solbetia.xcfd.util.EventTracker;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import retrofit2.Call;

public class FriendDynamicActivity extends SkinBaseRecycleActivity {

    /**
     * The side label is drawn in buyColor only when side_name equals buyLabel, and in sellColor
     * for any other value.
     */
    private int buyColor;
    private int sellColor;
    private String buyLabel;

    /**
     * Row to open automatically once, or -1 for none. Each page-1 load sets it from
     * findFirstHoldIndex, and the adapter resets it to -1 when it binds that row with a non-zero
     * holdings count.
     */
    int expandedPosition = -1;
    private OrderAdapter orderAdapter;
    private Call<ListsModel.OrderList> orderCall;

    @Override protected BaseRecyclerAdapter generateAdapter() {
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.requestFocus();

        // The adapter starts with no data; rows arrive through setData or addData in the response
        // callback.
        orderAdapter = new OrderAdapter(this, null, R.layout.dynamic_activity_item);
        orderAdapter.setOnItemClickListener(this::onOrderClick);
        return orderAdapter;
    }

    private void onOrderClick(BaseViewHolder holder, int position, OrderModel order) {
        // Tapping a row with no user or a blank user id does nothing.
        if (order.user == null || StringUtils.isBlank(order.user.id)) return;

        TradeAnalyzeActivity.start(this, order.user.id, String.valueOf(-1));

    }

    @Override public void initData() {
        EventTracker.trackFriendDynamic(mContext);
        buyLabel = getString(R.string.buy_full);
        buyColor = ContextCompat.getColor(this, R.color.theme_color);
        sellColor = ContextCompat.getColor(this, R.color.hot_sell);
        recyclerView.addItemDecoration(
                new DividerDecoration(DensityUtils.dp2px(5.0f), SkinManager.getSkinColor(mContext,R.color.item_division_skin)));
        // The shared params map is passed to every followee-orders request in initNet, so this
        // flag goes with each page.
        params.put("group", true);
        // A refresh starts only when a user is logged in; initNet also returns early without a
        // user or with a blank token, which leaves the list empty.
        if (getCurrentUser()!=null) {
            autoRefresh();
        }

    }

    @Override public void initNet() {
        if (getCurrentUser() == null || StringUtils.isBlank(getCurrentUser().authentication_token)) return;
        orderCall = UserApi.getFolloweeOrders(getCurrentUser().authentication_token, params, ordersCallback);
    }

    @Override protected void onRelease() {
        super.onRelease();
        if (orderCall != null) {
            orderCall.cancel();
        }
    }

    private ResponseCallback<ListsModel.OrderList> ordersCallback = new ResponseCallback<ListsModel.OrderList>() {
        @Override public void onResp(ListsModel.OrderList orderList, HeaderModel errorModel) {
            onOrdersLoaded(orderList, errorModel);
        }

        public void onOrdersLoaded(ListsModel.OrderList orderList, HeaderModel errorModel) {
            // A response that arrives while the screen is finishing is dropped before any view is
            // touched.
            if (isFinishing()) return;
            stopRefreshing();
            // On failure the refresh indicator is already stopped, but the list, page and has-more
            // flag stay unchanged.
            if (!errorModel.success) return;
            refreshLayout.setEnabled(false);
            // The page number and has-more flag come from the response header, so the next load
            // continues from what the server reports.
            page = errorModel.page;
            orderAdapter.setHasMore(errorModel.hasMore);
            // Page 1 replaces the data and recomputes the row to open; later pages append and
            // leave expandedPosition as it is.
            if (errorModel.page == 1) {
                expandedPosition=findFirstHoldIndex(orderList);
                orderAdapter.setData(orderList.orders);
            } else {
                orderAdapter.addData(orderList.orders);
            }
        }
    };

    /**
     * Returns the index of the first order whose user is present with a non-zero positions_count,
     * or -1 for a null or empty list or no match. For example, counts [0, no user, 3, 5] give 2.
     * The local expandedPosition shadows the field; the caller assigns the result.
     */
    private int findFirstHoldIndex(ListsModel.OrderList orderList) {
        int expandedPosition = -1;
        if(ListUtils.isNotEmpty(orderList.orders)){
            for(int i=0;i<orderList.orders.size();i++){
                OrderModel order=orderList.orders.get(i);
                if(order.user!=null && order.user.positions_count!=0){
                    expandedPosition = i;
                    break;
                }
            }
        }
        return expandedPosition;
    }

    @Override public CharSequence setTitle() {
        return "好友动态";
    }

    @Override protected boolean autoAddDecoration() {
        return false;
    }

    /**
     * Both maps are keyed by adapter position. expandedOrders marks which rows show their holdings
     * pager, and expandedLists is passed to every pager's loadHolds call.
     */
    private class OrderAdapter extends BaseRecyclerAdapter<OrderModel> {
        SparseArray<List<ShareOrder>> expandedLists = new SparseArray<>();
        SparseArray<OrderModel> expandedOrders = new SparseArray<>();

        OrderAdapter(Context context, List<OrderModel> list, int layoutResId) {
            super(context, list, layoutResId);
        }
        

        @Override public void onBindHolder(BaseViewHolder holder, int position, OrderModel order, Object payload) {
            bindOrder(holder, position, order, payload);
        }

        public void bindOrder(BaseViewHolder holder, int position, OrderModel order, Object payload) {
            ImageLoader2.loadAvatar(context, order.user != null ? order.user.avatar_url : null,
                    (ImageView) holder.getView(R.id.iv_avatar));
            holder.setText(R.id.tv_name, order.user != null ? order.user.name : "- -");

            TextView tvTime = holder.getView(R.id.tv_time);
            // The timestamp is parsed as ISO 8601 with a time zone and formatted by TimeUtils2. If
            // parsing fails the view keeps whatever text it already had.
            if (StringUtils.isNotBlank(order.last_updated)) {
                try {
                    Date date = DateFormatUtils.ISO_8601_EXTENDED_DATETIME_TIME_ZONE_FORMAT.parse(order.last_updated);
                    tvTime.setText(TimeUtils2.formatTime(date));
                }catch (ParseException ignored){ }
            }else {
                tvTime.setText("--");
            }

            // 持仓数量
            int holdCount = order.user != null ? order.user.positions_count : 0;
            // 控件
            TextView tvHoldCount = holder.getView(R.id.tv_hold_count);
            TextView tvHold = holder.getView(R.id.tv_hold);
            // The divider shows only when the user has no positions. setFlags replaces all paint
            // flags on both views with underline plus anti-aliasing.
            holder.getView(R.id.dai_v_divider).setVisibility(holdCount == 0 ? View.VISIBLE : View.GONE);
            tvHoldCount.setText(String.valueOf(holdCount));
            tvHoldCount.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            tvHold.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            // 标的名
            holder.setText(R.id.tv_product_name, order.product != null ? order.product.name : "- -");
            // 价格
            holder.setText(R.id.tv_price, NumberFormatUtil.formatDecimal(order.product != null ? order.product.precision : 2, order.avg_px));
            // 买卖
            TextView tvType = holder.getView(R.id.tv_type);
            // Any side_name other than the buy label, including null, gets the sell colour.
            tvType.setTextColor(StringUtils.equals(buyLabel, order.side_name) ? buyColor : sellColor);
            tvType.setText(order.side_name);

            final FriendDynamicHoldPager pagerLayout = (FriendDynamicHoldPager) holder.getView(R.id.pager_layout);
            // 进入页面时首次展开合约
            if (expandedPosition == position && holdCount != 0) {
                // Resetting to -1 makes the automatic opening happen once; the row then stays open
                // through its entry in expandedOrders. If the matched row has no positions, the
                // index is kept.
                expandedPosition = -1;
                expandedOrders.put(position, order);
            }
            tvHoldCount.setVisibility(holdCount != 0 ? View.VISIBLE : View.GONE);
            // Visibility follows expandedOrders, not the view's earlier state, so a recycled view
            // shows the pager only for positions marked open.
            pagerLayout.setVisibility(expandedOrders.get(position) == null ? View.GONE : View.VISIBLE);
            if (expandedOrders.get(position) != null) {
                // Each size the pager reports rewrites the count text through setCountText.
                pagerLayout.loadHolds(tvHoldCount, order, FriendDynamicActivity.this.TAG, position, expandedLists,
                                      size -> onExpandStepChanged(tvHoldCount, size));
            }

            // 展开合约
            View.OnClickListener toggleListener = v -> toggleHoldPager(pagerLayout, position, tvHoldCount, order, v);
            // Tapping either the label or the count toggles the pager.
            tvHold.setOnClickListener(toggleListener);
            tvHoldCount.setOnClickListener(toggleListener);
        }

        private void onExpandStepChanged(TextView tvHoldCount, int size) {
            setCountText(tvHoldCount, size);
        }

        /**
         * isShown is false if the pager or any ancestor is hidden. Closing clears the mark and
         * restores the plain positions count. Opening marks the row and loads its holds before
         * showing the pager.
         */
        private void toggleHoldPager(FriendDynamicHoldPager pagerLayout, int position, TextView tvHoldCount, OrderModel order, View v) {
            if (pagerLayout.isShown()) {
                expandedOrders.remove(position);
                pagerLayout.setVisibility(View.GONE);
                tvHoldCount.setText(String.valueOf(order.user != null ? order.user.positions_count : 0));
            } else {
                expandedOrders.put(position, order);
                pagerLayout.loadHolds(tvHoldCount, order, FriendDynamicActivity.this.TAG, position, expandedLists,
                                      size -> onCollapseStepChanged(tvHoldCount, size));
                pagerLayout.setVisibility(View.VISIBLE);
            }
        }

        private void onCollapseStepChanged(TextView tvHoldCount, int size) {
            setCountText(tvHoldCount, size);
        }

        /**
         * A null view is ignored. Size 3 gives "1/3" and size 1 gives "1", both passed through
         * formatOrDash. Size 0 leaves the text as it is and hides the count view.
         */
        private void setCountText(TextView tvHoldCount, int size) {
            if (tvHoldCount!=null) {
                if (size!=0) {
                    tvHoldCount.setText(NumberFormatUtil.formatOrDash("1" + (size > 1 ? "/" + size : "")));
                }
                tvHoldCount.setVisibility(size != 0 ? View.VISIBLE : View.GONE);
            }
        }

    }

}
