/*
 * Shows a paged list of trade orders fetched with the stored token, with pull-to-refresh and
 * load-more. onCreate builds the shared response callback before the views, then triggers an
 * automatic refresh whose pull-down handler asks for page 1. The callback keeps the page field,
 * the empty message and the layout's hasMore flag in step with the response header. It replaces
 * the adapter on page 1 and appends on later pages. Each row shows the user, side, product and a
 * price chosen by order type, and a tap opens the user profile or the product page.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbetia.xcfd.Constants;
import com.solbetia.xcfd.R;
import com.solbetia.xcfd.interfaces.PullDownRefreshListener;
import com.solbetia.xcfd.interfaces.PullUpLoadListener;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.OrderModel;
import com.solbetia.xcfd.net.RequestCallback;
import com.solbetia.xcfd.net.requests.UserRequests;
import com.solbetia.xcfd.ui.widget.recyclerview.HeaderFooterRecyclerView;
import com.solbetia.xcfd.ui.widget.recyclerview.RecyclerSwipeLayout;
import com.solbetia.xcfd.util.ImageLoaderUtil;

import java.util.List;

public class DealInfoActivity extends BaseActivity {
    private TextView emptyMsg;
    private RecyclerSwipeLayout swipeLayout;
    private HeaderFooterRecyclerView recyclerList;
    private RequestCallback<ListsModel.OrderList> callback;
    /**
     * Last page successfully loaded, copied from the response header; pull-up requests page + 1.
     */
    private int page;
    private DealInfoAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_layout);
        // initNetwork must run before autoRefresh, because the refresh listener passes the
        // callback field to the request and that field would otherwise still be null.
        initNetwork();
        initView();
        swipeLayout.autoRefresh();
    }

    private void initView() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.ib_top_left);
        TextView title = (TextView) findViewById(R.id.tv_top_name);
        title.setText("交易信息");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.new_dync_in_from_left,R.anim.new_dync_out_to_right);
            }
        });

        swipeLayout = (RecyclerSwipeLayout) findViewById(R.id.swipe_layout);
        recyclerList = swipeLayout.getRecyclerView();
        emptyMsg = (TextView) findViewById(R.id.tv_content);
        swipeLayout.setPullDownRefreshListener(new PullDownRefreshListener() {
            @Override
            public void onPullDown() {
                // A refresh always restarts at page 1, and the callback then builds a fresh
                // adapter because header.page comes back as 1.
                page = 1;
                UserRequests.getFriendDealInfo(Constants.token,page,callback);
            }
        });
        swipeLayout.setPullUpLoadListener(new PullUpLoadListener() {
            @Override
            public void onPullUp() {
                // page is not advanced here; it only changes when a successful response arrives. A
                // failed load-more therefore leaves it unchanged, and the next pull-up retries the
                // same page. Example: after page 2 loads, page is 2 and pull-up requests 3.
                UserRequests.getFriendDealInfo(Constants.token,page + 1,callback);
            }
        });
    }

    private void initNetwork() {
        callback = new RequestCallback<ListsModel.OrderList>() {
            @Override
            public void onResp(ListsModel.OrderList response, HeaderModel header) {
                // Stopped first so the spinner ends even when the header reports failure, in which
                // case nothing else changes.
                swipeLayout.stopRefreshing();
                if(header.success){
                    page = header.page;
                    // The empty message is shown without hiding the list; the list is made visible
                    // only in the non-empty branch.
                    if(header.isEmpty){
                        emptyMsg.setVisibility(View.VISIBLE);
                        emptyMsg.setText("暂时还没有任何消息哦~");
                    }else{
                        emptyMsg.setVisibility(View.GONE);
                        swipeLayout.setVisibility(View.VISIBLE);
                    }
                    // Copied on every successful response so the layout knows whether pull-up may
                    // request another page.
                    swipeLayout.hasMore = header.hasMore;

                    // Page 1 replaces the adapter. Any other page appends to the existing adapter,
                    // which must have been created by an earlier page-1 response.
                    if(header.page == 1){
                        adapter = new DealInfoAdapter(response.orders);
                        recyclerList.setAdapter(adapter);
                    }else{
                        adapter.addList(response.orders);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };
    }

    class DealInfoAdapter extends HeaderFooterRecyclerView.HeaderFooterAdapter<OrderModel> {
        public DealInfoAdapter(List<OrderModel> data) {
            super(data);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(View.inflate(DealInfoActivity.this, R.layout.item_trade_news, null));
        }

        @Override
        public void onBindHolder(RecyclerView.ViewHolder holder, int position, OrderModel data) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // Each view is only written when its source value is present.
            if (data != null) {
                viewHolder.data = data;

                if (data.user != null) {
                    ImageLoaderUtil.displayCircleImage(data.user.avatar_url, viewHolder.ivAvatar);
                }
                if (data.user != null && !TextUtils.isEmpty(data.user.name)) {
                    viewHolder.tvName.setText(data.user.name);
                }
                if (!TextUtils.isEmpty(data.side_name)) {
                    viewHolder.tvSide.setText(data.side_name);
                }
                if (data.product != null && !TextUtils.isEmpty(data.product.name) && !TextUtils.isEmpty(data.product.symbol)) {
                    viewHolder.tvProductInfo.setText(data.product.name+"("+data.product.symbol+")");
                }
                // The divider is hidden on the row whose position equals getItemCount() - 1 and
                // shown on every other row.
                if (position == getItemCount() - 1) {
                    viewHolder.bottomLine.setVisibility(View.GONE);
                } else {
                    viewHolder.bottomLine.setVisibility(View.VISIBLE);
                }
                // Price text depends on ord_type. Type 0 shows stop_px and type 2 shows price,
                // each only when non-zero. Type 1 shows a market-price label, and any other value
                // shows a dash placeholder. For example, ord_type 2 with price 12.5 displays
                // 成交价:12.5.
                switch (data.ord_type){
                    case 0:
                        if(data.stop_px != 0){
                            viewHolder.tvPrice.setText("成交价:"+data.stop_px);
                        }
                        break;
                    case 1:
                        viewHolder.tvPrice.setText("成交价:市价");
                        break;
                    case 2:
                        if(data.price != 0){
                            viewHolder.tvPrice.setText("成交价:"+data.price);
                        }
                        break;
                    default:
                        viewHolder.tvPrice.setText("成交价: - -");
                        break;
                }
            }
        }


        /**
         * Holds the row views plus the bound order that onClick reads; the whole row and the
         * avatar share one click handler.
         */
        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView ivAvatar;
            TextView tvName;
            TextView bargainDate;
            TextView tvSide;
            TextView tvProductInfo;
            TextView tvPrice;
            View bottomLine;
            OrderModel data;

            ViewHolder(View view) {
                super(view);
                ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
                tvName = (TextView) view.findViewById(R.id.tv_name);
                bargainDate = (TextView) view.findViewById(R.id.bargain_date);
                tvSide = (TextView) view.findViewById(R.id.tv_side);
                tvProductInfo = (TextView) view.findViewById(R.id.tv_product_info);
                tvPrice = (TextView) view.findViewById(R.id.tv_price);
                bottomLine = view.findViewById(R.id.bottom_line);

                view.setOnClickListener(this);
                ivAvatar.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Avatar opens the user's profile when known; otherwise the product page opens
                if (v.getId() == R.id.iv_avatar && data.user != null && !TextUtils.isEmpty(data.user.id)) {
                    Intent intent = new Intent(DealInfoActivity.this, UserInfoActivity.class);
                    intent.putExtra("id", data.user.id);
                    startActivity(intent);
                } else if (data.product != null && !TextUtils.isEmpty(data.product.id)) {
                    Intent intent = new Intent(DealInfoActivity.this, ActivityDealPage.class);
                    intent.putExtra("id", data.product.id);
                    startActivityForResult(intent,0);
                }
            }
        }
    }
}
