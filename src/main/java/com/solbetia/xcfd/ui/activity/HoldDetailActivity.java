/*
 * Shows one user's holdings in one symbol: a header with the product's trade count, win rate and
 * average rate, the latest open position, and below it a paged list of that user's orders for the
 * product. getBundleExtras reads userId and symbol, and productId and the price precision are
 * derived from the symbol. onCreate builds the header before the adapter that hosts it. loadAll
 * fires the product and positions requests once, while the orders list loads page by page through
 * the refresh and load-more callbacks, which share the page counter. The follow button acts on the
 * position cached by showShareOrder.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.MBaseQuickAdapter;
import com.solbetia.xcfd.adapter.OrderMapper;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.HoldPostions;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.ShareOrder;
import com.solbetia.xcfd.model.TradeProduct;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.ui.widget.def.DefSmartRefreshLayout;
import com.solbetia.xcfd.ui.widget.skin.widget.SkinDividerDecoration;
import com.solbetia.xcfd.util.ListUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.TimeUtils2;
import com.solbetia.xcfd.net.api.UserApi;
import com.solbetia.xcfd.trade.WebSocketConfig;
import com.solbetia.xcfd.ui.toast.StaticToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class HoldDetailActivity extends ExtendBaseActivity {

    private ImageView backButton;
    private TextView symbolNameText;
    private DefSmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private View headerView;
    private TextView monthRateText;
    private TextView winRateText;
    private TextView profitRateText;
    private View verticalLine;
    private TextView symbolZhText;
    private TextView buyText;
    private TextView timeText;
    private TextView priceHintText;
    private TextView priceText;
    private TextView avgHintText;
    private TextView avgText;
    private TextView holdHintText;
    private TextView holdText;
    private TextView profitHintText;
    private TextView profitText;
    private Button followButton;
    private LinearLayout middleContainer;

    /**
     * Product id derived from symbol in getBundleExtras and sent as product_id with every orders
     * request.
     */
    String productId;
    /**
     * Decimal places for list prices; stays 4 until getBundleExtras replaces it with the symbol's
     * precision.
     */
    int precision = 4;
    private String userId;
    private String symbol;
    /**
     * Resolved from skin-aware resources in bindViews: upColor from the red resource for positive
     * rates, downColor from the green one for negative rates, neutralColor for zero.
     */
    private int neutralColor;
    private int upColor;
    private int downColor;

    Call<TradeProduct> productCall;
    Call<HoldPostions> positionsCall;
    Call<ListsModel.UserOrderList> ordersCall;
    /**
     * Latest position shown in the header; null until the positions response arrives, and
     * onFollowClicked does nothing while it is null.
     */
    ShareOrder shareOrder;
    /**
     * Backing list for the orders adapter; page 1 responses clear it and later pages append to it.
     */
    List<ShareOrder.HoldDetail> holdDetails;
    MBaseQuickAdapter<ShareOrder.HoldDetail, BaseViewHolder> holdDetailAdapter;
    /**
     * 1-based page of the orders request; reload resets it, loadMore raises it, and a failed later
     * page lowers it again.
     */
    int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hold_detail);
        // Order matters: initViews inflates the header and finds the recycler, and initList
        // creates the list, and setupAdapter needs both.
        initViews();
        initList();
        setupAdapter();
        bindListeners();
        loadAll();
    }

    /**
     * 启动
     */
    public static void start(Context context, String userId, String symbol) {
        Intent intent = new Intent(context, HoldDetailActivity.class);
        intent.putExtra("KEY_USERID", userId);
        intent.putExtra("KEY_SYMBOL", symbol);
        context.startActivity(intent);
    }

    private void setupAdapter() {
        holdDetailAdapter = new MBaseQuickAdapter(R.layout.item_activity_hold_detail, holdDetails, mContext) {
            // Rows are bound through convertDetail, with the item cast to a hold detail.
            @Override
            protected void convert(BaseViewHolder helper, Object item) {
                convertDetail(helper, (ShareOrder.HoldDetail) item);
            }

            protected void convertDetail(BaseViewHolder helper, ShareOrder.HoldDetail holdDetail){
                TextView priceText = helper.getView(R.id.iahd_tv_price);
                TextView profitText = helper.getView(R.id.iahd_tv_profit);
                TextView timeText = helper.getView(R.id.iahd_tv_time);
                View verLine = helper.getView(R.id.iahd_v_verline);
                // List prices use the activity-wide precision; profitRate is scaled by 100, so
                // 0.0523 is shown as 5.23 with two decimals.
                priceText.setText(NumberFormatUtil.formatDecimal(precision, holdDetail.finalPrice));
                //收益率
                profitText.setText(NumberFormatUtil.formatPercentFixed(2, holdDetail.profitRate * 100.0));
                //时间
                timeText.setText(TimeUtils2.formatTime(holdDetail.time));
                //盈利
                if(holdDetail.profitRate > 0.0){
                    profitText.setTextColor(getResources().getColor(R.color.theme_color));
                }else if(holdDetail.profitRate < 0.0){
                    profitText.setTextColor(getResources().getColor(R.color.hot_sell));
                }else{
                    profitText.setTextColor(getResources().getColor(R.color.color_66));
                }
                if(holdDetail.buy){
                    verLine.setBackgroundColor(getResources().getColor(R.color.theme_color));
                }else {
                    verLine.setBackgroundColor(getResources().getColor(R.color.hot_sell));
                }
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SkinDividerDecoration(mContext));

        recyclerView.setAdapter(holdDetailAdapter);
        holdDetailAdapter.addHeaderView(headerView);
        // Turns off the adapter's empty view for an order list with no rows.
        holdDetailAdapter.isUseEmpty(false);
    }

    private void bindListeners() {
        backButton.setOnClickListener(v -> onBackClicked(v));
        refreshLayout.setOnRefreshListener(refreshLayout -> onRefresh(refreshLayout));
        holdDetailAdapter.setOnLoadMoreListener(()->loadMore(), recyclerView);
        followButton.setOnClickListener(v -> onFollowClicked(v));
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        reload();
    }

    private void loadMore() {
        // The page is raised before the request; handleOrders lowers it again if this page fails,
        // so a retry asks for the same page.
        page++;
        loadOrders();
    }

    private void onFollowClicked(View v) {
        if(shareOrder == null)
            return;
        // Uses the symbol of the cached position, not the intent's symbol, to get the id passed
        // on.
        DealActivity.start(mContext, WebSocketConfig.getExtraId(shareOrder.symbol), TAG, shareOrder, 6, 3);
    }

    private void reload() {
        // Starting again from page 1 makes handleOrders clear the list and reset the adapter data.
        page = 1;
        loadOrders();
    }

    /**
     * Product and positions load once here. The orders list is loaded by the refresh that
     * refreshLayout.autoRefresh() triggers, which calls reload().
     */
    private void loadAll(){
        loadProduct();
        loadPositions();
        refreshLayout.autoRefresh();
    }

    /**
     * Fetched once per page open; the refresh gesture reloads only the orders.
     */
    private void loadProduct(){
        productCall = UserApi.getTradeProduct(userId, symbol, new ResponseCallback<TradeProduct>() {
            @Override
            public void onResp(TradeProduct tradeProduct, HeaderModel header) {
                handleProduct(tradeProduct, header);
            }

            public void handleProduct(TradeProduct tradeProduct, HeaderModel header) {
                // Responses that arrive after the page started finishing, or that have an
                // unsuccessful header, are dropped, and the header keeps its previous text.
                if (mActivity.isFinishing()) {
                    return;
                }
                if (!header.success) {
                    return;
                }
                showProduct(tradeProduct.product);
            }
        });
    }

    /**
     * 显示商品信息
     */
    private void showProduct(TradeProduct.ProductBean productModel){
        if(productModel == null)
            return;
        symbolNameText.setText(productModel.name);
        // The trade count is shown as a plain integer; win_rate and avg_rate go to the formatter
        // unscaled, unlike the order rates, which are multiplied by 100.
        monthRateText.setText(String.valueOf(productModel.ptrade_count));
        winRateText.setText(NumberFormatUtil.formatPercentFixed(2, productModel.win_rate));
        profitRateText.setText(NumberFormatUtil.formatPercentFixed(2, productModel.avg_rate));
        // Each rate is colored by sign: above zero upColor, below zero downColor, exactly zero
        // neutralColor.
        if(productModel.win_rate > 0.0){
            winRateText.setTextColor(upColor);
        }else if(productModel.win_rate < 0.0){
            winRateText.setTextColor(downColor);
        }else {
            winRateText.setTextColor(neutralColor);
        }

        if(productModel.avg_rate > 0.0){
            profitRateText.setTextColor(upColor);
        }else if(productModel.avg_rate < 0.0){
            profitRateText.setTextColor(downColor);
        }else {
            profitRateText.setTextColor(neutralColor);
        }
    }

    private void loadPositions(){
        positionsCall = UserApi.getPublicPositions(userId, symbol, new ResponseCallback<HoldPostions>() {
            @Override
            public void onResp(HoldPostions holdPostions, HeaderModel header) {
                handlePositions(holdPostions, header);
            }

            public void handlePositions(HoldPostions holdPostions, HeaderModel header){
                if (mActivity.isFinishing()) {
                    return;
                }
                if (!header.success) {
                    return;
                }
                // Only the first mapped position is shown; an empty or missing result leaves
                // middleContainer's visibility unchanged and shareOrder unset.
                List<ShareOrder> orders = OrderMapper.toShareOrders(holdPostions.positions);
                if(ListUtils.isEmpty(orders))
                    return;
                middleContainer.setVisibility(View.VISIBLE);
                ShareOrder shareOrder = orders.get(0);
                showShareOrder(shareOrder);
            }
        });
    }

    private void loadOrders(){
        // Each request sends product_id, a page size of 25 and the current page.
        Map<String, Object> params = new HashMap<>();
        params.put("product_id", productId);
        params.put("per_page", 25);
        params.put("page", page);
        ordersCall = UserApi.getUserOrders(params, userId, new ResponseCallback<ListsModel.UserOrderList>() {
            @Override
            public void onResp(ListsModel.UserOrderList userOrderList, HeaderModel header) {
                handleOrders(userOrderList, header);
            }

            public void handleOrders(ListsModel.UserOrderList userOrderList, HeaderModel header){
                if (mActivity.isFinishing()) {
                    return;
                }
                // On failure the spinner stops; for page 2 or later the page is rolled back and
                // the footer shows a load-more failure, while a failed page 1 leaves the current
                // rows.
                if (!header.success) {
                    refreshLayout.finishRefresh();
                    if(page > 1) {
                        page--;
                        holdDetailAdapter.loadMoreFail();
                    }
                    return;
                }
                holdDetailAdapter.showNoDataText();
                refreshLayout.finishRefresh();
                // Load-more is re-enabled on every success, and page 1 clears the list before the
                // new rows are added.
                holdDetailAdapter.setEnableLoadMore(true);
                if(page == 1)
                    holdDetails.clear();
                List<ShareOrder.HoldDetail> details = OrderMapper.toHoldDetails(userOrderList.orders);
                // An empty page ends paging.
                if(ListUtils.isEmpty(details)){
                    holdDetailAdapter.loadMoreEnd(true);
                }else {
                    holdDetails.addAll(details);
                    if(page == 1)
                        holdDetailAdapter.setNewData(holdDetails);
                    // A page with fewer than 20 rows ends paging: 12 rows stop it, while a full
                    // page of 25 calls loadMoreComplete so the next scroll asks for page+1.
                    if(details.size() < 20)
                        holdDetailAdapter.loadMoreEnd(true);
                    else
                        holdDetailAdapter.loadMoreComplete();
                }
                // Runs after every successful response, including an empty page 1 whose list was
                // just cleared.
                holdDetailAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 显示最新持仓信息
     */
    private void showShareOrder(ShareOrder shareOrder){
        if(shareOrder == null)
            return;
        this.shareOrder = shareOrder;
        symbolZhText.setText(shareOrder.symbolzh);
        // Only buy == 1 counts as a buy; any other value is shown as a sell.
        if(shareOrder.buy == 1){
            buyText.setTextColor(getResources().getColor(R.color.theme_color));
            buyText.setText("买入");
            verticalLine.setBackgroundColor(getResources().getColor(R.color.theme_color));
        }else {
            buyText.setTextColor(getResources().getColor(R.color.hot_sell));
            buyText.setText("卖出");
            verticalLine.setBackgroundColor(getResources().getColor(R.color.hot_sell));
        }
        // Prices below use the precision looked up from the position's own symbol rather than the
        // precision field.
        timeText.setText(TimeUtils2.formatTime(shareOrder.timestamp));
        //最新价
        priceText.setText(NumberFormatUtil.formatDecimal(WebSocketConfig.getPc(shareOrder.symbol), shareOrder.price));
        //平均价格
        avgText.setText(NumberFormatUtil.formatDecimal(WebSocketConfig.getPc(shareOrder.symbol), shareOrder.avgPrice));
        //仓位比
        holdText.setText(NumberFormatUtil.formatPercentFixed(2, shareOrder.holdRatio * 100.0));
        //收益率
        profitText.setText(NumberFormatUtil.formatPercentFixed(2, shareOrder.profitRate * 100.0));
        // Unlike list rows, a zero rate here takes the negative color, since only a rate above
        // zero gets theme_color.
        if(this.shareOrder.profitRate > 0.0){
            profitText.setTextColor(getResources().getColor(R.color.theme_color));
        }else {
            profitText.setTextColor(getResources().getColor(R.color.hot_sell));
        }
    }

    private void initList(){
        holdDetails = new ArrayList<>();
    }

    private void initViews() {
        bindHeader();
        bindViews();
    }

    private void bindViews(){
        backButton = (ImageView) findViewById(R.id.ahd_iv_back);
        symbolNameText = (TextView) findViewById(R.id.ahd_tv_name);
        refreshLayout = (DefSmartRefreshLayout) findViewById(R.id.ahd_rl_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.ahd_rv_recycyle);

        neutralColor = getSkinCompatColor(R.color.txt_666_skin);
        upColor = getSkinCompatColor(R.color.red_skin);
        downColor = getSkinCompatColor(R.color.green_skin);
        refreshLayout.setSkinResources(
                R.color.transparent_skin,
                R.color.txt_999_standard,
                getCompatDrawable(R.drawable.loading_dx_skin));
    }

    private void bindHeader(){
        // Inflated without a parent because setupAdapter later adds it to the adapter as a header
        // view.
        headerView = LayoutInflater.from(mContext).inflate(R.layout.head_activity_hold_detail, null);
        monthRateText = (TextView) headerView.findViewById(R.id.hahd_tv_monthrate);
        winRateText = (TextView) headerView.findViewById(R.id.hahd_tv_winrate);
        profitRateText = (TextView) headerView.findViewById(R.id.hahd_tv_profitrate);
        verticalLine = headerView.findViewById(R.id.hahd_v_verline);
        symbolZhText = (TextView) headerView.findViewById(R.id.hahd_tv_symbolzh);
        buyText = (TextView) headerView.findViewById(R.id.hahd_tv_buy);
        timeText = (TextView) headerView.findViewById(R.id.hahd_tv_time);
        priceHintText = (TextView) headerView.findViewById(R.id.hahd_tv_pricehint);
        priceText = (TextView) headerView.findViewById(R.id.hahd_tv_price);
        avgHintText = (TextView) headerView.findViewById(R.id.hahd_tv_avghint);
        avgText = (TextView) headerView.findViewById(R.id.hahd_tv_avg);
        holdHintText = (TextView) headerView.findViewById(R.id.hahd_tv_holdhint);
        holdText = (TextView) headerView.findViewById(R.id.hahd_tv_hold);
        profitHintText = (TextView) headerView.findViewById(R.id.hahd_tv_profithint);
        profitText = (TextView) headerView.findViewById(R.id.hahd_tv_profit);
        followButton = (Button) headerView.findViewById(R.id.hahd_btn_follow);
        middleContainer = (LinearLayout) headerView.findViewById(R.id.hahd_ll_middleContainer);
        UserModel user = getCurrentUser();
        // The follow button is hidden when the signed-in user is the user whose positions are
        // shown.
        if(user!=null && user.id.equals(userId)){
            followButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        userId = extras.getString("KEY_USERID");
        symbol = extras.getString("KEY_SYMBOL");
        // Missing extras show an error toast and schedule finish, but the method continues and
        // still derives productId and precision from symbol.
        if(userId == null || symbol == null){
            StaticToast.showShort("参数错误");
            finish();
        }
        productId = WebSocketConfig.getExtraId(symbol);
        precision = WebSocketConfig.getPc(symbol);
    }
}
