/*
 * Shows the account's transaction records as a paged list inside a pull-to-refresh recycler.
 * Pulling down asks for page 1 and pulling up asks for the page after currentPage; both go through
 * initDataFromNet, which sends the stored token and page to AccountRequests with the shared
 * callback. The callback takes the page number and the more-pages flag from the response header,
 * rebuilds the adapter for page 1 and appends for later pages. onResume swaps in an empty adapter
 * once no user is logged in.
 */
package com.solbetia.xcfd.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solbetia.xcfd.Constants;
import com.solbetia.xcfd.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.interfaces.PullDownRefreshListener;
import com.solbetia.xcfd.interfaces.PullUpLoadListener;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.TransactionsModel;
import com.solbetia.xcfd.net.RequestCallback;
import com.solbetia.xcfd.net.requests.AccountRequests;
import com.solbetia.xcfd.ui.widget.recyclerview.HeaderFooterRecyclerView;
import com.solbetia.xcfd.ui.widget.recyclerview.RecyclerSwipeLayout;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.MapParamsUtil;
import com.solbetia.xcfd.util.MathUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 资金记录
 */

public class FragmentFund extends BaseFragment {
    /**
     * Cached so the layout is inflated and wired only while this is null; later onCreateView calls
     * return the same view and keep the list and listeners.
     */
    private View rootView;
    private RecyclerSwipeLayout swipeLayout;
    private HeaderFooterRecyclerView recyclerView;
    /**
     * Holds the last page the server confirmed through header.page, not the last page requested.
     */
    private int currentPage;
    private List<TransactionsModel.Transactions> transactions ;
    private AdapterRecharge adapterRecharge;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pull-down listener also resets this to 1, so both paths start from the first page.
        currentPage = 1;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = View.inflate(getActivity(), R.layout.fragment_fund, null);
            initView(rootView);
        }
        return rootView;
    }

    private void initView(View view) {
        swipeLayout = (RecyclerSwipeLayout) view.findViewById(R.id.swipe_layout);
        recyclerView = swipeLayout.getRecyclerView();
        swipeLayout.setPullDownRefreshListener(new PullDownRefreshListener() {
            @Override
            public void onPullDown() {
                currentPage = 1;
                initDataFromNet(currentPage);
            }
        });
        swipeLayout.setPullUpLoadListener(new PullUpLoadListener() {
            @Override
            public void onPullUp() {
                // The next page is requested; currentPage advances only when that page arrives.
                initDataFromNet(currentPage + 1);
            }
        });

        // Starts a refresh as soon as the list is wired, so the first page loads without a user
        // gesture.
        autoRefresh();
    }

    public void autoRefresh() {
        swipeLayout.autoRefresh();
    }

    /**
     * The parameter shadows the field; onResp sets the field from the page that arrives.
     */
    public void initDataFromNet(int currentPage) {
        // The page number is the only input; MapParamsUtil turns it into the request parameters.
        Map<String, Object> params = MapParamsUtil.getInstance().putParams(currentPage);
        // With no token nothing is sent and the callback never runs, so the list keeps whatever it
        // showed before.
        if (!TextUtils.isEmpty(Constants.token) && callback != null) {
            AccountRequests.getAccountsTransactions(Constants.token, params, callback);
        }
    }

    RequestCallback<TransactionsModel> callback = new RequestCallback<TransactionsModel>() {
        @Override
        public void onResp(TransactionsModel response, HeaderModel header) {
            swipeLayout.stopRefreshing();
            if (response != null) {
                // When the response is non-null, header is read without a null check. If page 3
                // arrives, currentPage becomes 3 and the next pull-up asks for page 4.
                swipeLayout.hasMore = header.hasMore;
                currentPage = header.page;
                transactions = response.transactions;
                // A page-1 response drops the old rows by building a new adapter, so a pull-down
                // refresh never duplicates entries.
                if (currentPage == 1) {
                    adapterRecharge = new AdapterRecharge(transactions);
                    recyclerView.setAdapter(adapterRecharge);
                } else {
                    // Appending needs an adapter built by an earlier page-1 response; later pages
                    // are added to that adapter's list.
                    adapterRecharge.addList(transactions);
                    adapterRecharge.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        Logger.logDebug("FragmentFund","onResume: ");
        // On logout the shown list is replaced by an empty adapter; transactions is whatever list
        // the last response held.
        if (SolbeTiaApplication.getInstance().getUserModel() == null && adapterRecharge != null){
            transactions.clear();
            adapterRecharge = new AdapterRecharge(new ArrayList<TransactionsModel.Transactions>());
            recyclerView.setAdapter(adapterRecharge);
            adapterRecharge.notifyDataSetChanged();
        }
    }

    /**
     * 资金记录适配器
     */
    class AdapterRecharge extends HeaderFooterRecyclerView.HeaderFooterAdapter<TransactionsModel.Transactions> {

        /**
         * The list passed here is the list the base adapter shows; addList later appends to it.
         */
        public AdapterRecharge(List<TransactionsModel.Transactions> d) {
            super(d);
        }

        @Override
        public ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(View.inflate(getActivity(), R.layout.item_recharge, null));
        }

        @Override
        public void onBindHolder(final RecyclerView.ViewHolder holder, final int position, final TransactionsModel.Transactions data) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            if (data != null) {
                if (!TextUtils.isEmpty(data.time)) {
                    // The raw time string is converted by MathUtil.timeConversion before it is
                    // shown.
                    viewHolder.tvRechargeTime.setText(MathUtil.timeConversion(data.time));
                }
                if (!TextUtils.isEmpty(data.total_sum) && !TextUtils.isEmpty(data.asset)){
                    // Amount and asset are shown together only when both are present; for example,
                    // total_sum "100" and asset "USDT" become "100(USDT)".
                    viewHolder.tvRechargeQuantity.setText((data.total_sum)+"("+data.asset+")");
                }
                if (!TextUtils.isEmpty(data.transaction_type_name)) {
                    viewHolder.tvRechargeType.setText(data.transaction_type_name);
                }
                if (!TextUtils.isEmpty(data.status_name)) {
                    viewHolder.tvRechargeStatus.setText(data.status_name);
                }
            }
        }


        class ViewHolder extends RecyclerView.ViewHolder{
            TextView tvRechargeQuantity;
            TextView tvRechargeTime;
            TextView tvRechargeType;
            TextView tvRechargeStatus;
            ViewHolder(View view) {
                super(view);
                tvRechargeQuantity = (TextView) view.findViewById(R.id.tv_recharge_quantity);
                tvRechargeTime = (TextView) view.findViewById(R.id.tv_recharge_time);
                tvRechargeType = (TextView) view.findViewById(R.id.tv_recharge_type);
                tvRechargeStatus = (TextView) view.findViewById(R.id.tv_recharge_status);
            }
        }
    }
}
