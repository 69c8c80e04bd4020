/*
 * Shows one fund's asset breakdown: a two-slice ring chart of used margin against free money,
 * totals for profit, overnight fees and trade count, and popups that list open positions, settled
 * orders and explanatory tips. onCreate builds the views and chart first, then loadData starts up
 * to four asynchronous requests keyed by the fund id from the intent. Each response callback
 * stores its result in a field and refreshes whatever view is showing it. Those fields also serve
 * as "already loaded" markers, so later loadData calls fetch only what is still null. The
 * settled-orders list grows page by page as the popup list is scrolled to its end, and onRelease
 * cancels any started request.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.chart.PieChartRenderer2;
import com.solbetia.xcfd.net.api.AppApi;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.model.AssetModel;
import com.solbetia.xcfd.model.AssteOrdersModel;
import com.solbetia.xcfd.model.AsstePositionsModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.OvernightFeeTransactionsModel;
import com.solbetia.xcfd.util.PageParams;
import com.solbetia.xcfd.util.DensityUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.IntentExtras;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 资产明细
 */
public class FundDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 累计收益明细
     */
    private LinearLayout settlementProfitView;
    /**
     * 隔夜费用
     */
    private View overnightFeeView;
    /**
     * 资产饼图
     */
    private PieChart pieChart;

    /**
     * 已使用保证金(美元)
     */
    private TextView usedMarginView;
    /**
     * 可用资金(美元)
     */
    private TextView availableMoneyView;
    /**
     * 总入金(美元)
     */
    private TextView depositView;
    /**
     * 总出金(美元)
     */
    private TextView withdrawView;
    /**
     * 累计收益(美元)
     */
    private TextView totalProfitView;
    /**
     * 累计隔夜费用(美元)
     */
    private TextView overnightFeeTotalView;
    /**
     * 累计交易次数
     */
    private TextView tradeCountView;
    /**
     * 已结算收益(美元)
     */
    private TextView settlementProfitView2;
    /**
     * 未结算收益(美元)
     */
    private TextView unSettlementProfitView;

    /**
     * 收益说明PopupWindow
     */
    private PopupWindow profitInfoPopup;
    /**
     * 收益详情PopupWindow
     */
    private PopupWindow profitDetailPopup;

    /**
     * 隔夜费用记录列表
     */
    private RecyclerView overnightFeeRecycler;

    /**
     * 暂无数据
     */
    private View noFeeDataView;

    /**
     * 收益详情列表
     */
    private RecyclerView dialogRecycler;

    /**
     * 暂无数据
     */
    private View dialogNoDataView;
    /**
     * 收益详情-表头文字
     */
    private TextView costAndPriceView;

    /**
     * 已结算收益点击标记
     */
    private TextView settlementProfitInfoButton;
    /**
     * 未结算收益点击标记
     */
    private TextView unSettlementProfitInfoButton;
    /**
     * 展示提示信息内容
     */
    private TextView infoContentView;

    /**
     * list数据
     */
    private List<AsstePositionsModel.PositionsBean> positions;
    /**
     * Settled orders gathered across pages. A page-1 response replaces this list, and later
     * non-empty pages are appended to it.
     */
    private List<AssteOrdersModel.OrdersBean> orders;
    /**
     * Stays null until a response with a non-null transaction list arrives. loadData treats null
     * as "still to fetch".
     */
    List<OvernightFeeTransactionsModel.TransactionsBean> overnightFeeTransactions;

    /**
     * 绿色
     */
    private int greenColor;
    /**
     * 红色
     */
    private int redColor;
    /**
     * 未结算收益
     */
    private final int UNSETTLED_PROFIT_TYPE = -1;
    /**
     * 已结算收益
     */
    private final int SETTLED_PROFIT_TYPE = 0;
    /**
     * 已结算收益文字提示
     */
    private final int SETTLED_PROFIT_INFO_TYPE = 1;
    /**
     * 未结算收益文字提示
     */
    private final int UNSETTLED_PROFIT_INFO_TYPE = 2;
    /**
     * 买
     */
    private final int SIDE_BUY = 1;
    /**
     * 卖
     */
    private final int SIDE_SELL = 2;
    /**
     * 图表数据
     */
    private List<PieEntry> pieEntries;
    /**
     * 图表颜色
     */
    private List<Integer> pieColors;

    /**
     * 持仓
     */
    private PositionsAdapter positionsAdapter;

    /**
     * 订单
     */
    private OrdersAdapter ordersAdapter;
    /**
     * 买
     */
    private String buyText;
    /**
     * 卖
     */
    private String sellText;
    /**
     * 成本&现价
     */
    private String costCurrentPriceText;
    /**
     * 成本
     */
    private String costText;
    /**
     * 资产
     */
    private String allFundText;

    /**
     * 资产明细
     */
    private AssetModel.AssetBean asset;
    /**
     * 资产id
     */
    private int fundId;
    /**
     * 分页 ： 帮助类
     */
    private PageParams pagingHelper;
    /**
     * 当前页
     */
    private int pageIndex;

    /**
     * Set by the scroll listener when it asks for the next page, and cleared in bindOrders. While
     * it is true, no further page is requested, and loadData fetches orders even though the orders
     * list is non-null.
     */
    private boolean loadingMore;

    /**
     * Copied from the header of each orders response, and false until the first one arrives. The
     * scroll listener asks for another page only while it is true.
     */
    private boolean hasMore;

    /**
     * 隔夜费用列表adapter
     */
    private OvernightFeeAdapter overnightFeeAdapter;

    /**
     * This activity's window, whose attributes are changed to dim the screen while a popup is
     * shown.
     */
    Window window;

    /**
     * Captured once in initViews and reused. setWindowAlpha edits its alpha and writes it back to
     * the window.
     */
    WindowManager.LayoutParams windowParams;

    /**
     * Starts requests for whichever sections are still missing. It does nothing when the fund id
     * is 0 or there is no user with a non-blank token, so a later call can retry once these exist.
     * Results arrive asynchronously through the four callbacks, which fill the cached fields.
     */
    private void loadData() {
        if (fundId == 0) {
            // The id is read from the "data" extra only while the field is still 0, so later calls
            // keep the value already found.
            fundId = IntentExtras.getIntExtra(getIntent(), "data", 0);
        }
        if (fundId == 0 || getCurrentUser() == null || StringUtils.isBlank(getCurrentUser().authentication_token)) {
            return;
        }
        // Each section is fetched only while its cached data is null, so calling this again only
        // refills what is missing. Orders are also fetched for the current pageIndex when a page
        // load is requested.
        if (asset == null) {
            assetCall = AppApi.getAsset(getCurrentUser().authentication_token, fundId, assetCallback);
        }
        if (positions == null) {
            positionsCall = AppApi.getAssetPositions(getCurrentUser().authentication_token, fundId, positionsCallback);
        }
        if (pagingHelper == null) {
            // Paging begins at page 1 on the first call. Later calls keep whatever page the scroll
            // listener has reached.
            pagingHelper = PageParams.create();
            pageIndex = 1;
        }
        // Orders are fetched when none are cached, or when the scroll listener asks for the next
        // page. It sets loadingMore before calling loadData, and it is cleared only in bindOrders.
        if (orders == null || loadingMore) {
            // The page comes from pageIndex; for example, after two scroll-triggered loads it is
            // 3. The call handle is replaced each time, so onRelease cancels the latest orders
            // request.
            ordersCall = AppApi.getAssetOrders(getCurrentUser().authentication_token, fundId, pagingHelper.forPage(pageIndex), ordersCallback);
        }
        if (overnightFeeTransactions == null) {
            overnightFeeCall = AppApi.getOvernightFeeTransactions(getCurrentUser().authentication_token, fundId, overnightFeeCallback);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles every click listener registered in initViews, dispatching on the clicked view's
        // id.
        switch (v.getId()) {
            case R.id.iv_close: //关闭
                finish();
                break;
            case R.id.ll_main_view:
            case R.id.view_top://空白处点击
                // A tap on the background collapses both expandable panels.
                settlementProfitView.setVisibility(View.GONE);
                overnightFeeView.setVisibility(View.GONE);
                break;
            case R.id.all_profit_view://累计收益展开收起
                // The profit panel and the fee panel are never open together: opening one first
                // hides the other.
                if (overnightFeeView.getVisibility() == View.VISIBLE) {
                    overnightFeeView.setVisibility(View.GONE);
                }
                settlementProfitView.setVisibility(settlementProfitView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.overnight_fee_view://费用明细
                if (settlementProfitView.getVisibility() == View.VISIBLE) {
                    settlementProfitView.setVisibility(View.GONE);
                }
                overnightFeeView.setVisibility(overnightFeeView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.tv_settlement_profit_info://已结算收益文字提示
                showProfitInfoPopup(SETTLED_PROFIT_INFO_TYPE, settlementProfitInfoButton);
                break;
            case R.id.tv_un_settlement_profit_info://未结算收益文字提示
                showProfitInfoPopup(UNSETTLED_PROFIT_INFO_TYPE, unSettlementProfitInfoButton);
                break;
            case R.id.fl_un_settlement_profit://未结算收益明细
                // The popup still opens at once with whatever is cached. A positions response that
                // arrives later refreshes it only if the list already holds the positions adapter
                // and the popup is showing.
                if (positions == null) {
                    loadData();
                }
                showProfitDetailPopup(UNSETTLED_PROFIT_TYPE, unSettlementProfitView);
                break;
            case R.id.fl_settlement_profit://已结算收益明细
                // Opening the settled detail restarts from page 1 when no orders are loaded yet.
                if (orders == null) {
                    pageIndex = 1;
                    loadData();
                }
                showProfitDetailPopup(SETTLED_PROFIT_TYPE, settlementProfitView2);
                break;
            default:
                break;
        }
    }

    /**
     * 详情框
     *
     * @param type 类型
     * @param view view
     */
    private void showProfitDetailPopup(int type, TextView view) {

        // The popup and its views are built on first use and then reused. One RecyclerView swaps
        // between the positions and orders adapters depending on type, and any other type value
        // shows nothing.
        if (profitDetailPopup == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.fund_profit_detail_dialog_view, null, false);
            // The fourth argument makes the popup focusable, so it takes touch focus from the
            // activity while shown.
            profitDetailPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            // Setting any background drawable is what lets outside touches dismiss a PopupWindow
            // on older Android versions.
            profitDetailPopup.setBackgroundDrawable(new ColorDrawable());
            // These header strings are loaded here because only this popup uses them.
            costCurrentPriceText = getString(R.string.cost_current_price);
            costText = getString(R.string.cost);

            dialogRecycler = (RecyclerView) contentView.findViewById(R.id.dialog_recycler_view);
            costAndPriceView = (TextView) contentView.findViewById(R.id.tv_cost_and_price);
            dialogNoDataView = contentView.findViewById(R.id.no_data);

            dialogRecycler.setHasFixedSize(true);
            dialogRecycler.setLayoutManager(new LinearLayoutManager(this));

            // Pages in more settled orders when the user scrolls to the end of the orders list. It
            // does nothing while the positions adapter is attached.
            dialogRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // A request is made only when the orders adapter is attached, the server
                    // reported more pages, and no page request is outstanding.
                    if (hasMore && dialogRecycler.getAdapter() instanceof OrdersAdapter && dialogRecycler.getLayoutManager() instanceof LinearLayoutManager && !loadingMore) {
                        // Fires once the last item is visible. For example, with 20 orders loaded,
                        // a last visible position of 19 is at least 20 - 1, so pageIndex goes to 2
                        // and that page is requested.
                        if (((LinearLayoutManager) dialogRecycler.getLayoutManager()).findLastVisibleItemPosition() >= dialogRecycler.getAdapter().getItemCount() - 1) {
                            loadingMore = true;
                            pageIndex++;
                            loadData();
                        }
                    }
                }
            });

            profitDetailPopup.setOutsideTouchable(true);
            profitDetailPopup.setTouchable(true);
            profitDetailPopup.setAnimationStyle(R.style.anim_fade);

            // Dismissal restores full window opacity, undoing the 0.5 alpha set when the popup is
            // shown.
            profitDetailPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public void onDismiss() {
                    setWindowAlpha(1.f);
                }
            });
        }
        if (type == UNSETTLED_PROFIT_TYPE) {
            // If the popup is already showing, tapping again only refreshes its content without
            // reopening or dimming again. The popup is shifted up 8 dp so it overlaps the bottom
            // of the anchor view.
            if (!profitDetailPopup.isShowing()) {
                profitDetailPopup.showAsDropDown(view, 0, -DensityUtils.dp2px(8f));
                setWindowAlpha(0.5f);
            }
            costAndPriceView.setText(costCurrentPriceText);
            if (positions != null && positions.size() > 0) {
                dialogNoDataView.setVisibility(View.GONE);
                dialogRecycler.setVisibility(View.VISIBLE);
                // Limits the list to three and a half rows of 58 dp each when there are more than
                // three positions.
                adjustListHeight(dialogRecycler, positions.size(), 3, DensityUtils.dp2px(58f));
                if (positionsAdapter == null) {
                    positionsAdapter = new PositionsAdapter(this, positions, R.layout.item_fund_detail_dialog_view);
                }
                // If the positions adapter is already attached, a notify is enough. Otherwise its
                // data is reset and it replaces the orders adapter.
                if (dialogRecycler.getAdapter() instanceof PositionsAdapter) {
                    positionsAdapter.notifyDataSetChanged();
                } else {
                    positionsAdapter.setData(positions);
                    dialogRecycler.setAdapter(positionsAdapter);
                }
            } else {
                dialogRecycler.setVisibility(View.GONE);
                dialogNoDataView.setVisibility(View.VISIBLE);
            }
        } else if (type == SETTLED_PROFIT_TYPE) {
            if (!profitDetailPopup.isShowing()) {
                profitDetailPopup.showAsDropDown(view, 0, -DensityUtils.dp2px(8f));
                setWindowAlpha(0.5f);
            }
            // Settled orders use the header without the current-price column, matching
            // OrdersAdapter, which hides that column.
            costAndPriceView.setText(costText);
            if (orders != null && orders.size() > 0) {
                dialogNoDataView.setVisibility(View.GONE);
                dialogRecycler.setVisibility(View.VISIBLE);
                adjustListHeight(dialogRecycler, orders.size(), 3, DensityUtils.dp2px(58f));
                if (ordersAdapter == null) {
                    ordersAdapter = new OrdersAdapter(this, orders, R.layout.item_fund_detail_dialog_view);
                }
                if (dialogRecycler.getAdapter() instanceof OrdersAdapter) {
                    ordersAdapter.notifyDataSetChanged();
                } else {
                    ordersAdapter.setData(orders);
                    dialogRecycler.setAdapter(ordersAdapter);
                }
            } else {
                dialogRecycler.setVisibility(View.GONE);
                dialogNoDataView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 重置recycler高度
     */
    private void adjustListHeight(RecyclerView recyclerView, int itemNum, int visibleMaxNum, int heightItem) {
        // A null view is ignored. With more than visibleMaxNum items, the height becomes
        // visibleMaxNum rows plus half a row; for example, 5 items, a maximum of 3 and heightItem
        // 174 px give 3*174 + 87 = 609 px. Otherwise it wraps content. The value is written into
        // the view's existing LayoutParams object.
        if (recyclerView != null) {
            ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
            params.height = itemNum > visibleMaxNum ? visibleMaxNum * heightItem + heightItem / 2 : ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }


    /**
     * Shows the tip popup below the tapped label, built on first use. Unlike the detail popup, it
     * calls show and dims the window on every call. A type other than the two tip types leaves the
     * previous text in place.
     */
    private void showProfitInfoPopup(int type, TextView view) {
        if (profitInfoPopup == null) {
            View contentView = View.inflate(this, R.layout.fund_profit_info_dialog_view, null);
            profitInfoPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            profitInfoPopup.setBackgroundDrawable(new ColorDrawable());
            infoContentView = (TextView) contentView.findViewById(R.id.tv_info_content);

            profitInfoPopup.setOutsideTouchable(true);
            profitInfoPopup.setTouchable(true);
            profitInfoPopup.setAnimationStyle(R.style.anim_fade);

            profitInfoPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public void onDismiss() {
                    setWindowAlpha(1.f);
                }
            });
        }
        if (type == SETTLED_PROFIT_INFO_TYPE) {
            // The settled tip uses totalSellHoldProfitTip, and the unsettled tip uses
            // totalHoldProfitTip.
            infoContentView.setText(totalSellHoldProfitTip);
        } else if (type == UNSETTLED_PROFIT_INFO_TYPE) {
            infoContentView.setText(totalHoldProfitTip);
        }
        profitInfoPopup.showAsDropDown(view, 0, -DensityUtils.dp2px(8f));
        setWindowAlpha(0.5f);

    }


    /**
     * 设置lp 背景透明度
     */
    private void setWindowAlpha(float alpha) {
        // This has no effect until initViews has captured the window and its attributes.
        if (window != null && windowParams != null) {
            windowParams.alpha = alpha;
            window.setAttributes(windowParams);
        }
    }

    /**
     * Binds open positions into the shared row layout, with the current-price column shown.
     */
    private class PositionsAdapter extends BaseRecyclerAdapter {

        PositionsAdapter(Context context, List<AsstePositionsModel.PositionsBean> list, int layoutId) {
            super(context, list, layoutId);
        }

        public void convertPosition(BaseViewHolder holder, int position, AsstePositionsModel.PositionsBean item, Object payload) {
            // The divider is hidden on the row whose position equals the activity's positions list
            // size minus one.
            holder.getView(R.id.view_divide).setVisibility(position == positions.size() - 1 ? View.GONE : View.VISIBLE);
            TextView currentPriceView = (TextView) holder.getView(R.id.tv_current_price);
            TextView buyOrSellTextView = (TextView) holder.getView(R.id.tv_buy_or_sell);
            View buyOrSellView = holder.getView(R.id.v_buy_or_sell);
            currentPriceView.setVisibility(View.VISIBLE);
            // Side 2 (sell) is shown in green and side 1 (buy) in red. Other side values set
            // nothing here.
            if (item.side == SIDE_SELL) {
                buyOrSellTextView.setText(sellText);
                buyOrSellTextView.setTextColor(greenColor);
                buyOrSellView.setBackgroundColor(greenColor);
            } else if (item.side == SIDE_BUY) {
                buyOrSellTextView.setText(buyText);
                buyOrSellTextView.setTextColor(redColor);
                buyOrSellView.setBackgroundColor(redColor);
            }
            // "- -" stands in when the product or its name is missing.
            holder.setText(R.id.tv_product_name, item.product != null && StringUtils.isNotBlank(item.product.name) ? item.product.name : "- -");
            holder.setText(R.id.tv_qty, item.getRealQtyStr());
            // Prices use the product's precision, or 2 decimals when there is no product.
            int precision = item.product != null ? item.product.precision : 2;
            holder.setText(R.id.tv_principal, NumberFormatUtil.formatDecimal(precision, item.average_price));
            currentPriceView.setText(NumberFormatUtil.formatDecimal(precision, item.price));
            // The color follows pnl, red for zero or more and green below zero, while the text
            // shows usd_pnl signed with 2 decimals.
            holder.setTextColor(R.id.tv_profit_and_loss, item.pnl >= 0 ? redColor : greenColor);
            holder.setText(R.id.tv_profit_and_loss, NumberFormatUtil.formatSigned(true, 2, item.usd_pnl));
            // Parses an ISO 8601 time with zone and reformats it as month-day hour:minute in the
            // device's default time zone. If parsing fails, the time text is left as it was.
            try {
                if (StringUtils.isNotBlank(item.time)) {
                    holder.setText(R.id.tv_time, DateFormatUtils.format(DateFormatUtils.ISO_8601_EXTENDED_DATETIME_TIME_ZONE_FORMAT.parse(item.time), "MM-dd HH:mm"));
                } else {
                    holder.setText(R.id.tv_time, "- -");
                }
            } catch (ParseException e) {
            }
        }

        @Override
        public void onBindHolder(BaseViewHolder holder, int position, Object item, Object payload) {
            convertPosition(holder, position, (AsstePositionsModel.PositionsBean) item, payload);
        }

    }

    /**
     * Binds settled orders into the same row layout as positions, with the current-price column
     * hidden.
     */
    private class OrdersAdapter extends BaseRecyclerAdapter {

        OrdersAdapter(Context context, List<AssteOrdersModel.OrdersBean> list, int layoutId) {
            super(context, list, layoutId);
        }

        public void convertOrder(BaseViewHolder holder, int position, AssteOrdersModel.OrdersBean item, Object payload) {
            // The divider check uses this adapter's own data list, so it follows the list given by
            // the latest setData.
            holder.getView(R.id.view_divide).setVisibility(position == datas.size() - 1 ? View.GONE : View.VISIBLE);
            TextView currentPriceView = (TextView) holder.getView(R.id.tv_current_price);
            TextView buyOrSellTextView = (TextView) holder.getView(R.id.tv_buy_or_sell);
            View buyOrSellView = holder.getView(R.id.v_buy_or_sell);
            currentPriceView.setVisibility(View.GONE);
            if (item.side == SIDE_SELL) {
                buyOrSellTextView.setText(sellText);
                buyOrSellTextView.setTextColor(greenColor);
                buyOrSellView.setBackgroundColor(greenColor);
            } else if (item.side == SIDE_BUY) {
                buyOrSellTextView.setText(buyText);
                buyOrSellTextView.setTextColor(redColor);
                buyOrSellView.setBackgroundColor(redColor);
            }
            holder.setText(R.id.tv_product_name, item.product != null && StringUtils.isNotBlank(item.product.name) ? item.product.name : "- -");
            int precision = item.product != null ? item.product.precision : 2;
            holder.setText(R.id.tv_qty, item.getRealQtyStr());
            holder.setText(R.id.tv_principal, NumberFormatUtil.formatDecimal(precision, item.avg_px));
            holder.setTextColor(R.id.tv_profit_and_loss, item.pnl >= 0 ? redColor : greenColor);
            holder.setText(R.id.tv_profit_and_loss, NumberFormatUtil.formatSigned(true, 2, item.usd_pnl));
            try {
                // The time shown comes from the product's updated_at, with "- -" when the product
                // or that field is missing.
                if (item.product != null && StringUtils.isNotBlank(item.product.updated_at)) {
                    holder.setText(R.id.tv_time, DateFormatUtils.format(DateFormatUtils.ISO_8601_EXTENDED_DATETIME_TIME_ZONE_FORMAT.parse(item.product.updated_at), "MM-dd HH:mm"));
                } else {
                    holder.setText(R.id.tv_time, "- -");
                }
            } catch (ParseException e) {
            }
        }

        @Override
        public void onBindHolder(BaseViewHolder holder, int position, Object item, Object payload) {
            convertOrder(holder, position, (AssteOrdersModel.OrdersBean) item, payload);
        }

    }

    /**
     * Binds overnight-fee transactions for the list inside the fee panel.
     */
    private class OvernightFeeAdapter extends BaseRecyclerAdapter {

        OvernightFeeAdapter(Context context, List<OvernightFeeTransactionsModel.TransactionsBean> list, int layoutId) {
            super(context, list, layoutId);
        }

        public void convertOvernightFee(BaseViewHolder holder, int position, OvernightFeeTransactionsModel.TransactionsBean item, Object payload) {
            holder.getView(R.id.view_divide).setVisibility(position == datas.size() - 1 ? View.GONE : View.VISIBLE);
            // A missing product name shows as an empty string here, not "- -".
            holder.setText(R.id.tv_product_name, item.product != null && StringUtils.isNotBlank(item.product.name) ? item.product.name : "");
            // The fee is shown unsigned with 2 decimals and no color.
            holder.setText(R.id.tv_overnight_fee, NumberFormatUtil.formatDecimal(2, item.usd_pnl));
            try {
                if (StringUtils.isNotBlank(item.time)) {
                    holder.setText(R.id.tv_time, DateFormatUtils.format(DateFormatUtils.ISO_8601_EXTENDED_DATETIME_TIME_ZONE_FORMAT.parse(item.time), "MM-dd HH:mm"));
                } else {
                    holder.setText(R.id.tv_time, "- -");
                }
            } catch (ParseException e) {
            }
        }

        @Override
        public void onBindHolder(BaseViewHolder holder, int position, Object item, Object payload) {
            convertOvernightFee(holder, position, (OvernightFeeTransactionsModel.TransactionsBean) item, payload);
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        // Views and chart lists must exist before loadData, because the callbacks write straight
        // into them.
        super.onCreate(icicle);
        super.setContentView(R.layout.activity_fund_details);
        initViews();
        loadData();
    }

    /**
     * 持仓接口回调
     */
    ResponseCallback<AsstePositionsModel> positionsCallback = new ResponseCallback<AsstePositionsModel>() {
        @Override
        public void onResp(AsstePositionsModel body, HeaderModel headerModel) {
            bindPositions(body, headerModel);
        }
    };
    /**
     * Kept so onRelease can cancel the request if the activity is torn down first.
     */
    private Call<AsstePositionsModel> positionsCall;

    /**
     * Ignores responses once the activity is finishing. Only a non-empty list replaces positions;
     * an empty or missing one leaves the field null, so the next tap on the unsettled row fetches
     * it again.
     */
    private void bindPositions(AsstePositionsModel body, HeaderModel headerModel) {
        if (isFinishing()) {
            return;
        }
        if (body != null && body.positions != null && body.positions.size() > 0) {
            positions = body.positions;
            if (positionsAdapter != null) {
                // The open popup is refreshed only when it is showing the positions adapter.
                if (dialogRecycler.getAdapter() instanceof PositionsAdapter && profitDetailPopup.isShowing()) {
                    dialogNoDataView.setVisibility(View.GONE);
                    dialogRecycler.setVisibility(View.VISIBLE);
                    positionsAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 订单
     */
    ResponseCallback<AssteOrdersModel> ordersCallback = new ResponseCallback<AssteOrdersModel>() {
        @Override
        public void onResp(AssteOrdersModel body, HeaderModel headerModel) {
            bindOrders(body, headerModel);
        }
    };
    private Call<AssteOrdersModel> ordersCall;

    /**
     * Merges one page of settled orders and refreshes the popup if it is showing them.
     */
    private void bindOrders(AssteOrdersModel body, HeaderModel headerModel) {
        if (isFinishing()) {
            return;
        }
        // Cleared before the body check, so a failed or empty page still lets the scroll listener
        // ask again.
        loadingMore = false;
        if (body != null && body.orders != null) {
            hasMore = headerModel.hasMore;
            // Page 1 replaces the list, and later non-empty pages are appended. For example, page
            // 1 with 20 orders then page 2 with 20 gives 40 rows.
            if (headerModel.page == 1) {
                orders = body.orders;
            } else if (body.orders.size() > 0) {
                orders.addAll(body.orders);
            }
            if (ordersAdapter != null) {
                // setData runs before the notify because a page-1 response swaps in a new list
                // object.
                ordersAdapter.setData(orders);
                if (dialogRecycler.getAdapter() instanceof OrdersAdapter && profitDetailPopup.isShowing()) {
                    dialogNoDataView.setVisibility(View.GONE);
                    dialogRecycler.setVisibility(View.VISIBLE);
                    ordersAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 资产
     */
    ResponseCallback<AssetModel> assetCallback = new ResponseCallback<AssetModel>() {
        @Override
        public void onResp(AssetModel body, HeaderModel headerModel) {
            bindAsset(body, headerModel);
        }
    };
    private Call<AssetModel> assetCall;

    /**
     * Fills the totals and the ring chart from the asset response, or shows the chart's no-data
     * text when the asset is missing.
     */
    public void bindAsset(AssetModel body, HeaderModel headerModel) {
        if (isFinishing()) {
            return;
        }
        if (body != null && body.asset != null) {

            asset = body.asset;

            //总获利
            totalProfitView.setTextColor(body.asset.total_pnl >= 0 ? redColor : greenColor);
            //订单获利
            settlementProfitView2.setTextColor(body.asset.orders_pnl >= 0 ? redColor : greenColor);
            //持仓获利
            unSettlementProfitView.setTextColor(body.asset.positions_pnl >= 0 ? redColor : greenColor);

            // Each profit figure is signed with 2 decimals, and its color was set just above from
            // the same value: red for zero or more, green below zero.
            totalProfitView.setText(NumberFormatUtil.formatSigned(true, 2, body.asset.total_pnl));
            settlementProfitView2.setText(NumberFormatUtil.formatSigned(true, 2, body.asset.orders_pnl));
            unSettlementProfitView.setText(NumberFormatUtil.formatSigned(true, 2, body.asset.positions_pnl));

            overnightFeeTotalView.setText(NumberFormatUtil.formatDecimal(2, body.asset.overnight_fees));
            tradeCountView.setText(String.valueOf(body.asset.orders_count));

            usedMarginView.setText(NumberFormatUtil.formatDecimal(2, body.asset.required_margin));
            availableMoneyView.setText(NumberFormatUtil.formatDecimal(2, body.asset.free_money));
            depositView.setText(NumberFormatUtil.formatDecimal(2, body.asset.deposit));
            withdrawView.setText(NumberFormatUtil.formatDecimal(2, body.asset.withdrawal));

            // The entries line up with the colors added in initChart: used margin first, free
            // money second. When both are zero, the free slice is given 1 so the chart draws a
            // full ring instead of nothing.
            pieEntries.add(new PieEntry((float) body.asset.required_margin));
            pieEntries.add(new PieEntry((float) (body.asset.free_money == 0 && body.asset.required_margin == 0 ? 1 : body.asset.free_money)));

            // The center text is the account value followed by a new line and the "all fund"
            // label.
            pieChart.setCenterText(buildValueWithUnit(NumberFormatUtil.formatDecimal(2, body.asset.account_value), "\n" + allFundText));

            PieDataSet pieDataSet = new PieDataSet(pieEntries, "");
            // The slices have no gaps and no value labels.
            pieDataSet.setSliceSpace(0);
            pieDataSet.setDrawValues(false);
            pieDataSet.setColors(pieColors);

            PieData pieData = new PieData(pieDataSet);

            pieChart.setData(pieData);
            // Animates the ring in over 800 ms on both axes.
            pieChart.animateXY(800, 800);

        } else {
            // invalidate redraws the chart so the no-data text appears.
            pieChart.setNoDataText(getString(R.string.no_data));
            pieChart.invalidate();
        }
    }

    /**
     * 隔夜费用
     */
    ResponseCallback<OvernightFeeTransactionsModel> overnightFeeCallback = new ResponseCallback<OvernightFeeTransactionsModel>() {
        @Override
        public void onResp(OvernightFeeTransactionsModel body, HeaderModel headerModel) {
            bindOvernightFees(body, headerModel);
        }
    };
    private Call<OvernightFeeTransactionsModel> overnightFeeCall;

    /**
     * Unlike positions, any non-null list is stored here, even an empty one, so loadData does not
     * fetch the fees again.
     */
    public void bindOvernightFees(OvernightFeeTransactionsModel body, HeaderModel headerModel) {
        if (isFinishing()) {
            return;
        }
        if (body != null && body.transactions != null) {
            overnightFeeTransactions = body.transactions;
            if (body.transactions.size() > 0) {
                // Limits the fee list to four and a half rows of 54 dp each.
                adjustListHeight(overnightFeeRecycler, body.transactions.size(), 4, DensityUtils.dp2px(54f));
                // The adapter is created once with the first list. Later responses call
                // notifyDataSetChanged on that existing adapter.
                if(overnightFeeAdapter==null){
                    overnightFeeAdapter = new OvernightFeeAdapter(FundDetailsActivity.this,body.transactions, R.layout.item_overnight_fee_view);
                    overnightFeeRecycler.setAdapter(overnightFeeAdapter);
                }else{
                    overnightFeeAdapter.notifyDataSetChanged();
                }
                noFeeDataView.setVisibility(View.GONE);
                overnightFeeRecycler.setVisibility(View.VISIBLE);
            } else {
                noFeeDataView.setVisibility(View.VISIBLE);
                overnightFeeRecycler.setVisibility(View.GONE);
            }
        } else {
            noFeeDataView.setVisibility(View.VISIBLE);
            overnightFeeRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * 绘制圆环文字
     *
     * @param mainText 资产数值
     * @param otherText 附加说明文字
     */
    private CharSequence buildValueWithUnit(String mainText, String otherText) {
        // Returns an empty string unless both parts are non-blank.
        if (!StringUtils.isNoneBlank(mainText, otherText)) {
            return "";
        }
        SpannableString s = new SpannableString(mainText + otherText);
        // The value part is drawn 1.5 times larger in its own color. The rest keeps the
        // center-text color and size set in initChart.
        s.setSpan(new RelativeSizeSpan(1.5f), 0, mainText.length(), 0);
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.all_fund_color)), 0, mainText.length(), 0);
        s.setSpan(new RelativeSizeSpan(1f), otherText.length(), otherText.length(), 0);
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_99)), otherText.length(), otherText.length(), 0);
        return s;
    }

    /**
     * Captures the window for dimming, loads the colors and strings, finds the views and registers
     * click listeners, then sets up the chart.
     */
    private void initViews() {

        window = getWindow();
        windowParams = window.getAttributes();


        // Red marks gains and buys, and green marks losses and sells, across this screen and its
        // adapters.
        redColor = getResources().getColor(R.color.all_profit_red_color);
        greenColor = getResources().getColor(R.color.overnight_fee_green_color);
        totalHoldProfitTip = getString(R.string.total_hold_profit_at_statistical_time);
        totalSellHoldProfitTip = getString(R.string.total_sell_hold_profit_at_statistical_time);
        sellText = getString(R.string.sell);
        buyText = getString(R.string.buy);


        View topView = findViewById(R.id.view_top);
        View mainView = findViewById(R.id.ll_main_view);
        ImageButton closeButton = (ImageButton) findViewById(R.id.iv_close);
        TextView titleView = (TextView) findViewById(R.id.title);

        pieChart = (PieChart) findViewById(R.id.pie_chart);
        usedMarginView = (TextView) findViewById(R.id.tv_used_margin_usd);
        availableMoneyView = (TextView) findViewById(R.id.tv_available_money_usd);
        depositView = (TextView) findViewById(R.id.tv_deposit_usd);
        withdrawView = (TextView) findViewById(R.id.tv_withdraw_usd);

        totalProfitView = (TextView) findViewById(R.id.tv_all_profit);
        LinearLayout allProfitLayout = (LinearLayout) findViewById(R.id.all_profit_view);

        overnightFeeTotalView = (TextView) findViewById(R.id.tv_overnight_fee);
        LinearLayout overnightFeeLayout = (LinearLayout) findViewById(R.id.overnight_fee_view);
        tradeCountView = (TextView) findViewById(R.id.tv_trade_count);
        settlementProfitInfoButton = (TextView) findViewById(R.id.tv_settlement_profit_info);
        settlementProfitView2 = (TextView) findViewById(R.id.tv_settlement_profit);
        FrameLayout settlementProfitLayout = (FrameLayout) findViewById(R.id.fl_settlement_profit);
        unSettlementProfitInfoButton = (TextView) findViewById(R.id.tv_un_settlement_profit_info);
        unSettlementProfitView = (TextView) findViewById(R.id.tv_un_settlement_profit);
        FrameLayout unSettlementProfitLayout = (FrameLayout) findViewById(R.id.fl_un_settlement_profit);

        settlementProfitView = (LinearLayout) findViewById(R.id.settlement_profit_view);

        overnightFeeView = findViewById(R.id.fl_fee_view);
        overnightFeeRecycler = (RecyclerView) findViewById(R.id.recycler_view);
        overnightFeeRecycler.setLayoutManager(new LinearLayoutManager(this));
        overnightFeeRecycler.setHasFixedSize(true);
        noFeeDataView = findViewById(R.id.tv_no_fee_data);


        // Every listener here routes to onClick, which tells them apart by view id.
        topView.setOnClickListener(this);
        mainView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        allProfitLayout.setOnClickListener(this);
        overnightFeeLayout.setOnClickListener(this);
        settlementProfitInfoButton.setOnClickListener(this);
        unSettlementProfitInfoButton.setOnClickListener(this);
        settlementProfitLayout.setOnClickListener(this);
        unSettlementProfitLayout.setOnClickListener(this);


        titleView.setText(getString(R.string.fund_detail));

        // initChart runs last because it needs pieChart to be found already.
        initChart();
    }

    /**
     * 收益说明文字
     */
    private String totalHoldProfitTip;
    /**
     * Text of the tip shown for settled profit.
     */
    private String totalSellHoldProfitTip;

    /**
     * Sets up a non-interactive ring chart and its two-slice color scheme. It also creates the
     * entry and color lists that bindAsset fills.
     */
    private void initChart() {
        allFundText = getString(R.string.all_fund);
        pieEntries = new ArrayList<>();
        pieColors = new ArrayList<>();

        pieChart.setTouchEnabled(false);
        pieChart.getDescription().setEnabled(false);
        pieChart.getLegend().setEnabled(false);
        // A 75 percent hole turns the pie into a ring, which leaves room for the center text.
        pieChart.setHoleRadius(75f);
        pieChart.setDrawCenterText(true);
        pieChart.setCenterTextColor(getResources().getColor(R.color.color_99));
        pieChart.setCenterTextSizePixels(getResources().getDimensionPixelSize(R.dimen.text_size_12));
        // Sets the angle, in degrees, at which the first slice (used margin) starts.
        pieChart.setRotationAngle(255f);
        pieChart.setTransparentCircleRadius(0f);
        int usedMarginColor1 = getResources().getColor(R.color.used_margin_color_1);
        int usedMarginColor2 = getResources().getColor(R.color.used_margin_color_2);
        int availableMoneyColor1 = getResources().getColor(R.color.available_money_color_1);
        int availableMoneyColor2 = getResources().getColor(R.color.available_money_color_2);

        // The flat color order must match the entry order used in bindAsset: used margin, then
        // free money.
        pieColors.add(usedMarginColor1);
        pieColors.add(availableMoneyColor1);

        // A custom renderer draws each slice with a two-color gradient, taken from the pairs below
        // in the same slice order.
        PieChartRenderer2 renderer2 = new PieChartRenderer2(pieChart, pieChart.getAnimator(), pieChart
                .getViewPortHandler());

        List<int[]> colors = new ArrayList<>();
        colors.add(new int[]{usedMarginColor1, usedMarginColor2});
        colors.add(new int[]{availableMoneyColor1, availableMoneyColor2});
        renderer2.setGradientColors(colors);
        pieChart.setRenderer(renderer2);

    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if (assetCall != null) {
            assetCall.cancel();
        }
        if (positionsCall != null) {
            positionsCall.cancel();
        }
        if (ordersCall != null) {
            ordersCall.cancel();
        }
        if (overnightFeeCall != null) {
            overnightFeeCall.cancel();
        }
    }
}
