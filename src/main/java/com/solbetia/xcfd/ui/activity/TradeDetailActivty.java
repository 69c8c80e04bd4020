/*
 * Shows one product's trade statistics for a user and a paged list of that user's orders in it.
 * The product (a ProductTradeModel) and the user id arrive as intent extras "data" and "id".
 * initNetwork builds a shared request-parameter map and a single callback, and initView fills the
 * header from the product and installs listeners. Pull-down resets the page to 1 and pull-up
 * increments it. Both send the same map to UserRequests.getTradeDetail, and the callback replaces
 * or appends rows depending on the page reported in the response header. Tapping the product
 * header opens ActivityDealPage for that product.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbetia.xcfd.R;
import com.solbetia.xcfd.adapter.itemlayout.ItemTradeDetailLayout;
import com.solbetia.xcfd.interfaces.PullDownRefreshListener;
import com.solbetia.xcfd.interfaces.PullUpLoadListener;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.ProductTradeModel;
import com.solbetia.xcfd.model.UserOrderModel;
import com.solbetia.xcfd.net.RequestCallback;
import com.solbetia.xcfd.net.requests.UserRequests;
import com.solbetia.xcfd.ui.widget.recyclerview.HeaderFooterRecyclerView;
import com.solbetia.xcfd.ui.widget.recyclerview.RecyclerSwipeLayout;
import com.solbetia.xcfd.util.MathUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeDetailActivty extends BaseActivity {
    private ImageButton ibBack;
    private TextView tvTopName;
    private LinearLayout vProduct;
    private RecyclerSwipeLayout swipeLayout;
    private HeaderFooterRecyclerView recyclerList;
    private TradeDetailAdapter adapter;
    private TextView tvName;
    private TextView tvSymbol;
    private TextView tvNumberOfTransactions;
    private TextView tvTransactionsWinrate;
    private TextView tvAvgProfitRate;
    /**
     * Shared by pull-down and pull-up requests; it decides between replacing and appending from
     * header.page, not from which gesture fired.
     */
    private RequestCallback<ListsModel.UserOrderList> callback;
    /**
     * Mutable request parameters reused by every request: per_page and product_id are set once,
     * and page is overwritten before each call.
     */
    private Map<String, Object> params;
    /**
     * Last page requested: 1 after pull-down, incremented by pull-up, and decremented again when a
     * later page fails.
     */
    private int page;
    private ProductTradeModel detail;
    private String userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transactions_details_layout);
        // initNetwork must run before initView, which reads detail when filling the header; the
        // automatic refresh comes last, once views, parameters, callback and listeners all exist.
        initNetwork();
        initView();
        swipeLayout.autoRefresh();
    }

    private void initNetwork() {
        userId = getIntent().getStringExtra("id");
        // There is no null check here, yet params and the header code both dereference detail, so
        // the caller must supply this extra, as UserInfoActivity's row click does.
        detail = (ProductTradeModel) getIntent().getSerializableExtra("data");
        params = new HashMap<String, Object>();
        params.put("per_page", 25);
        params.put("product_id", detail.id);

        callback = new RequestCallback<ListsModel.UserOrderList>() {
            @Override
            public void onResp(ListsModel.UserOrderList response, HeaderModel header) {
                // Refreshing stops on every response, successful or not, so the spinner does not
                // stay on after a failure.
                swipeLayout.stopRefreshing();
                if (header.success) {
                    // Copied from the response header so the swipe layout knows whether a further
                    // pull-up may load more.
                    swipeLayout.hasMore = header.hasMore;
                    if (header.page == 1) {
                        if (adapter == null) {
                            adapter = new TradeDetailAdapter(response.orders);
                            recyclerList.setAdapter(adapter);
                            // Returning here skips notifyDataSetChanged, because the adapter is
                            // attached with its data already in place.
                            return;
                        } else
                            adapter.setData(response.orders);
                    } else
                        adapter.addList(response.orders);
                    adapter.notifyDataSetChanged();
                } else if (page > 1) {
                    // A failed first page is left alone, since pull-down always resets the counter
                    // to 1 anyway.
                    page--;
                }
            }
        };

    }

    private void initView() {
        swipeLayout = (RecyclerSwipeLayout) findViewById(R.id.swipe_layout);
        recyclerList = swipeLayout.getRecyclerView();
        vProduct = (LinearLayout) findViewById(R.id.v_product);
        tvTopName = (TextView) findViewById(R.id.tv_top_name);
        ibBack = (ImageButton) findViewById(R.id.ib_top_left);
        ibBack.setVisibility(View.VISIBLE);

        tvName = (TextView) findViewById(R.id.tv_name);
        tvSymbol = (TextView) findViewById(R.id.tv_symbol);
        tvNumberOfTransactions = (TextView) findViewById(R.id.tv_number_of_ransactions);
        tvTransactionsWinrate = (TextView) findViewById(R.id.tv_transactions_winrate);
        tvAvgProfitRate = (TextView) findViewById(R.id.tv_avg_profit_rate);

        tvTopName.setText("交易详细记录");
        tvName.setText(detail.name + " ");
        tvSymbol.setText(detail.symbol);
        // Trade count: the regex strips the point and everything after it, so "12.0" becomes "12";
        // otherwise the "- -" placeholder is shown.
        if (String.valueOf(detail.ptrade_count) != null && !"".equals(detail.ptrade_count)) {
            tvNumberOfTransactions.setText(String.valueOf(detail.ptrade_count).replaceAll("[.].+", ""));//去掉小数部分
        } else {
            tvNumberOfTransactions.setText("- -");
        }
        if (String.valueOf(detail.win_rate) != null && !"".equals(detail.win_rate)) {
            // The win rate is parsed to a double by MathUtil and shown with a percent sign, and
            // its sign picks the colour: positive red, negative green, zero the neutral color_33.
            double win = MathUtil.stringParseDouble(String.valueOf(detail.win_rate));
            tvTransactionsWinrate.setText(win + "%");
            if (win > 0) {
                tvTransactionsWinrate.setTextColor(getResources().getColor(R.color.red));
            } else if (win < 0) {
                tvTransactionsWinrate.setTextColor(getResources().getColor(R.color.green));
            } else {
                tvTransactionsWinrate.setTextColor(getResources().getColor(R.color.color_33));
            }
        } else {
            tvTransactionsWinrate.setText("- -");
            tvTransactionsWinrate.setTextColor(getResources().getColor(R.color.color_33));
        }
        if (String.valueOf(detail.avg_rate) != null && !"".equals(detail.avg_rate)) {
            // Same scheme as the win rate: a negative average is green, a positive one red and
            // zero neutral.
            double avg =MathUtil.stringParseDouble(String.valueOf(detail.avg_rate));
            tvAvgProfitRate.setText(avg + "%");
            if (avg < 0) {
                tvAvgProfitRate.setTextColor(getResources().getColor(R.color.green));
            } else if (avg > 0) {
                tvAvgProfitRate.setTextColor(getResources().getColor(R.color.red));
            } else {
                tvAvgProfitRate.setTextColor(getResources().getColor(R.color.color_33));
            }
        } else {
            tvAvgProfitRate.setText("- -");
            tvAvgProfitRate.setTextColor(getResources().getColor(R.color.color_33));
        }
        initListener();
    }

    private void initListener() {
        swipeLayout.setPullDownRefreshListener(new PullDownRefreshListener() {
            @Override
            public void onPullDown() {
                // Assigning page inside the put keeps the field and the map entry in step at 1.
                params.put("page", page = 1);
                UserRequests.getTradeDetail(params, userId, callback);
            }
        });
        swipeLayout.setPullUpLoadListener(new PullUpLoadListener() {
            @Override
            public void onPullUp() {
                // Pull-up advances the page before requesting. If that request fails, the callback
                // rolls it back so the next pull-up asks for the same page again.
                params.put("page", ++page);
                UserRequests.getTradeDetail(params, userId, callback);
            }
        });
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ib_top_left:
                        finish();
                        // Reverse slide animation, mirroring the one used when opening
                        // ActivityDealPage below.
                        overridePendingTransition(R.anim.new_dync_in_from_left, R.anim.new_dync_out_to_right);
                        break;
                    case R.id.v_product:
                        // Only the product id is passed on to ActivityDealPage.
                        Intent intent = new Intent(TradeDetailActivty.this, ActivityDealPage.class);
                        intent.putExtra("id", detail.id);
                        startActivity(intent);
                        overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
                        break;
                    default:
                        break;
                }
            }
        };
        ibBack.setOnClickListener(onClickListener);
        vProduct.setOnClickListener(onClickListener);
    }


    /**
     * Rows are ItemTradeDetailLayout views built in code from the activity context rather than
     * inflated from the parent; binding hands each UserOrderModel to the row's own bind method.
     */
    private class TradeDetailAdapter extends HeaderFooterRecyclerView.HeaderFooterAdapter<UserOrderModel> {

        public TradeDetailAdapter(List<UserOrderModel> data) {
            super(data);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(new ItemTradeDetailLayout(TradeDetailActivty.this));
        }

        @Override
        public void onBindHolder(RecyclerView.ViewHolder holder, int position, UserOrderModel data) {
            ((ItemTradeDetailLayout) holder.itemView).bind(data);
        }

        /**
         * Holds nothing beyond the item view; onBindHolder reaches the row through itemView and
         * casts it.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            public ViewHolder(View itemView) {
                super(itemView);
            }
        }
    }


}
