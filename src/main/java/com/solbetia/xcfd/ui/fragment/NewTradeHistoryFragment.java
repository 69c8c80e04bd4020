/*
 * Shows one of three paged trade-history lists in a pull-to-refresh RecyclerView: past orders (tab
 * 0), closed-position records (tab 1) or overnight fees (tab 2), chosen by the int argument passed
 * to newInstance. onCreateView builds everything once, in a fixed order: read the tab, find the
 * views, create the list, create the adapter over that list, then attach listeners. onResume and
 * pull-to-refresh call loadFirstPage, and scrolling to the end calls loadNextPage. Both fill the
 * shared orders list through AccountApi callbacks, and the shared pageNumber field decides whether
 * a response replaces or extends the list. Tapping a row opens a reject dialog, a deal screen or a
 * detail dialog, depending on the tab and the row.
 */
package com.solbetia.xcfd.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.MBaseQuickAdapter;
import com.solbetia.xcfd.trade.AccountApi;
import com.solbetia.xcfd.trade.WebSocketConfig;
import com.solbetia.xcfd.trade.WebSocketApi;
import com.solbetia.xcfd.network.ApiCallback;
import com.solbetia.xcfd.im.ui.activity.kt.ServiceListActivity;
import com.solbetia.xcfd.model.MainSkin;
import com.solbetia.xcfd.model.websocket.ApiData;
import com.solbetia.xcfd.model.websocket.ApiOrder;
import com.solbetia.xcfd.model.websocket.ApiOverNightFee;
import com.solbetia.xcfd.model.websocket.ApiRecord;
import com.solbetia.xcfd.ui.activity.DealActivity;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.dialog.SmallAlertDialog;
import com.solbetia.xcfd.ui.dialog.RecordDetailDialog;
import com.solbetia.xcfd.ui.dialog.OrderHistoryDetailDialog;
import com.solbetia.xcfd.ui.widget.BorderTextView;
import com.solbetia.xcfd.ui.widget.def.DefSmartRefreshLayout;
import com.solbetia.xcfd.ui.widget.skin.widget.SkinDividerDecoration;
import com.solbetia.xcfd.util.MathUtils;
import com.solbetia.xcfd.util.RxBus;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.DateTimeHelper;
import com.solbetia.xcfd.util.EventTracker;
import com.solbetia.xcfd.util.ListUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records and overnight fees are wrapped into ApiOrder objects before display, so one adapter and
 * one list type serve all three tabs.
 */
public class NewTradeHistoryFragment extends ExtendBaseFragment {

    /**
     * Bundle key written by newInstance and read back by readArguments; the two must match or the
     * tab stays at its default of 0.
     */
    private static final String ARG_PARAM1 = "param1";

    private DefSmartRefreshLayout refreshLayout;

    private RecyclerView recyclerView;

    /**
     * The tab index goes through the arguments Bundle rather than a field, so the framework keeps
     * it when it recreates the fragment.
     */
    public static NewTradeHistoryFragment newInstance(int param1) {
        NewTradeHistoryFragment fragment = new NewTradeHistoryFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Cached so that onCreateView inflates and initialises only once per fragment instance; later
     * calls return the same view tree.
     */
    private View rootView;
    private int tabType = 0; // in [0, 1, 2]: 历史委托／成交记录／过夜费


    /**
     * Without arguments tabType keeps 0, so the fragment falls back to the order-history tab.
     */
    private void readArguments() {
        if (getArguments() != null) {
            tabType = getArguments().getInt(ARG_PARAM1);
        }
    }

    /**
     * Skin-dependent colours read by bindItem on every bind; loadColors refreshes them when the
     * skin changes.
     */
    private int redColor, greenColor, textColor, grayColor;
    private SkinDividerDecoration itemDecoration;
    private FrameLayout container;
    private TextView titleLeft, titleMiddle, titleRight;
    private View dividerLine;

    /**
     * Must run after readArguments, because the header texts depend on tabType, and before
     * initAdapter, which needs recyclerView. loadColors runs first, while itemDecoration is still
     * null, which is why loadColors checks for null.
     */
    private void initViews() {
        loadColors();
        refreshLayout = rootView.findViewById(R.id.fnth_srl_fresh);
        recyclerView = rootView.findViewById(R.id.asn_rv_listview);
        container = rootView.findViewById(R.id.fnth_fl_container);
        titleLeft = rootView.findViewById(R.id.fnth_tv_title1);
        titleMiddle = rootView.findViewById(R.id.fnth_tv_title2);
        titleRight = rootView.findViewById(R.id.fnth_tv_title3);
        dividerLine = rootView.findViewById(R.id.fnth_v_line);

        // Tab 0 makes the middle header INVISIBLE rather than GONE, so the right header keeps its
        // column position above the two-column rows.
        if (tabType == 0) {
            titleLeft.setText("品种/数量");
            titleMiddle.setVisibility(View.INVISIBLE);
            titleRight.setText("成交价");
        } else if (tabType == 1) {
            titleLeft.setText("品种/数量");
            titleMiddle.setVisibility(View.VISIBLE);
            titleMiddle.setText("成本价/成交价");
            titleRight.setText("盈亏");
        } else if (tabType == 2) {
            titleLeft.setText("品种/数量");
            titleMiddle.setVisibility(View.VISIBLE);
            titleMiddle.setText("成本价/费率");
            titleRight.setText("费用");
        }
    }



    /**
     * Asks the refresh layout to start its refresh animation and puts paging back on page 1; the
     * null check lets it run before the view exists.
     */
    private void resetPage() {
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
        pageNumber = 1;
    }

    /**
     * Must run before initAdapter, which hands this same list instance to the adapter; the loaders
     * later mutate it in place.
     */
    private void initOrders() {
        orders = new ArrayList<>();
    }

    /**
     * Holds the fragment's single adapter, created once in initAdapter; the loaders, listeners and
     * clearAndReload all work through it.
     */
    MBaseQuickAdapter<ApiOrder, BaseViewHolder> adapter;

    private void initAdapter() {
        // Tab 0 uses the history row layout, and tabs 1 and 2 share the other layout, whose middle
        // column holds two prices.
        adapter = new MBaseQuickAdapter<ApiOrder, BaseViewHolder>(tabType==0 ? R.layout.item_new_trade_history_layout : R.layout.item_new_trade_unhistory_layout, orders, hostContext) {

            @Override
            protected void convert(BaseViewHolder helper, ApiOrder item) {
                bindItem(helper, item);
            }

            protected void bindItem(BaseViewHolder helper, ApiOrder item) {
                ApiOrder order = item;
                // Rows are recycled, so every branch below sets each visibility, height and colour
                // it relies on; otherwise a row could keep the tall layout or hidden views of the
                // order it showed before.
                if (tabType == 0) {
                    RelativeLayout container = helper.getView(R.id.inthl_ll_container);

                    View directionView = helper.getView(R.id.view_direction);
                    TextView currencyName = (TextView) helper.getView(R.id.tv_currency_name);
                    BorderTextView type = (BorderTextView) helper.getView(R.id.type);
                    TextView date = (TextView) helper.getView(R.id.tv_deal_time);
                    TextView price = (TextView) helper.getView(R.id.text_direction);
                    TextView lever = (TextView) helper.getView(R.id.tv_qty);
                    LinearLayout more = (LinearLayout) helper.getView(R.id.inthl_ll_rightConatiner);
                    TextView margin = (TextView) helper.getView(R.id.inthl_tv_dealPrice);
                    TextView equity = (TextView) helper.getView(R.id.inthl_tv_dealPrice_status);

                    View bottomDivideLine = helper.getView(R.id.inthl_v_bottomLine);
                    LinearLayout blowContainer = helper.getView(R.id.inthl_ll_blow);
                    TextView datecancel = (TextView) helper.getView(R.id.tv_deal_time2);
                    TextView price2 = (TextView) helper.getView(R.id.text_direction2);
                    TextView lever2 = (TextView) helper.getView(R.id.tv_qty2);
                    TextView equityCancel = (TextView) helper.getView(R.id.inthl_tv_dealPrice_status2);

                    currencyName.setText(WebSocketConfig.getCnName(order.productCode));
                    String t = "";
                    // The tag label is looked up from the first two characters of transId plus the
                    // order type; the plain "即时" label is blanked so that the tag view is hidden.
                    if (order.transId != null && !"".equals(order.transId)) {
                        t = WebSocketApi.getCustomTypeName(order.transId.substring(0, 2), order.type);
                        if (t.equals("即时")) {
                            t = "";
                        }
                    }
                    type.setText(t);
                    type.setVisibility(t.equals("") ? View.GONE : View.VISIBLE);
                    try {
                        // updateTime is formatted to a seconds-precision string and parsed back,
                        // which drops milliseconds; a parse failure shows "- -". Dates in the
                        // current year omit the year, for example "03-05 14:20" rather than
                        // "2023-03-05 14:20".
                        Date date1 = DateUtils.parseDate(DateFormatUtils.format(order.updateTime, "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss");
                        Date today = new Date();
                        boolean sameYear = DateTimeHelper.isSameYear(today, date1);
                        date.setText(DateTimeHelper.formatDate(date1, sameYear ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm"));
                    } catch (ParseException e) {
                        date.setText("- -");
                    }


                    // position 1 is shown as red 买; every other value, including 0, falls to green
                    // 卖.
                    if (order.position == 1) {
                        directionView.setBackgroundColor(redColor);
                        price.setTextColor(redColor);
                        price.setText("买");
                    } else {
                        directionView.setBackgroundColor(greenColor);
                        price.setTextColor(greenColor);
                        price.setText("卖");
                    }

                    // 全部成交 已成交
                    // 部分成交
                    // 已取消 已撤单
                    // 部分成交已取消

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(59.0F));
                    // Each bind starts with the 59dp single-status row and hides the second block;
                    // only the partial-fill branch below switches to the 100dp two-block row.
                    helper.itemView.setLayoutParams(params);
                    bottomDivideLine.setVisibility(View.GONE);
                    blowContainer.setVisibility(View.GONE);
                    datecancel.setVisibility(View.GONE);
                    price2.setVisibility(View.GONE);
                    lever2.setVisibility(View.GONE);
                    equityCancel.setVisibility(View.GONE);

                    // The filled price is the default; the cancel branch and state 13 overwrite it
                    // with the order price, and the reject branch hides it.
                    margin.setVisibility(View.VISIBLE); // 成交价
                    margin.setText(NumberFormatUtil.formatDecimal(WebSocketConfig.getPc(order.productCode), order.filledPrice));
                    equity.setVisibility(View.VISIBLE); // 该块区的第一个状态
                    equity.setTextColor(grayColor);

                    // States 8 and 14 show the cancelled quantity with a gray "已取消" status and the
                    // order price instead of the filled price.
                    if (order.state == 8 || order.state == 14) { // cancel 已取消
                        lever.setText(order.getCancelQtyStr());
                        equity.setText("已取消");
                        margin.setText(NumberFormatUtil.formatDecimal(WebSocketConfig.getPc(order.productCode), order.price)); // 委托价
                    } else if (order.state == 5 || order.state == 13) { // 全部成交
                        if (order.state == 13) {
                            margin.setText(NumberFormatUtil.formatDecimal(WebSocketConfig.getPc(order.productCode), order.price));
                        }
                        lever.setText(order.getFilledQtyStr()); // 成交量
                        equity.setText("已成交");
                        equity.setVisibility(View.GONE);
                    } else if (order.isErr()) { // 拒绝
                        lever.setText(order.getRealQtyStr());
                        equity.setText("已拒绝");
                        equity.setTextColor(redColor);
                        margin.setVisibility(View.GONE);
                    } else {
                        // States 6, 7 and 12 split the row: the top block shows the filled
                        // quantity as "已成交", and the lower block, at 100dp, shows the cancelled
                        // quantity as "已取消" with the same side and time.
                        if (order.state == 6 || order.state == 7 || order.state == 12) {
                            // 展示第二块区域
                            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(100.0F));
                            helper.itemView.setLayoutParams(params);
                            bottomDivideLine.setVisibility(View.VISIBLE);
                            blowContainer.setVisibility(View.VISIBLE);
                            datecancel.setVisibility(View.VISIBLE);
                            price2.setVisibility(View.VISIBLE);
                            lever2.setVisibility(View.VISIBLE);
                            equityCancel.setVisibility(View.VISIBLE);

                            // 第一个展示状态
                            lever.setText(order.getFilledQtyStr()); // 成交量
                            equity.setText("已成交");

                            // 第二个展示状态
                            lever2.setText(order.getCancelQtyStr()); // 取消量
                            equityCancel.setText("已取消");

                            // 第二个买卖
                            if (order.position == 1) {
                                price2.setTextColor(redColor);
                                price2.setText("买");
                            } else {
                                price2.setTextColor(greenColor);
                                price2.setText("卖");
                            }

                            try {
                                Date date1 = DateUtils.parseDate(String.valueOf(DateFormatUtils.format(order.updateTime, "yyyy-MM-dd HH:mm:ss")), "yyyy-MM-dd HH:mm:ss");
                                Date today = new Date();
                                boolean sameYear = DateTimeHelper.isSameYear(today, date1);
                                datecancel.setText(DateTimeHelper.formatDate(date1, sameYear ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm"));
                            } catch (ParseException e) {
                                datecancel.setText("- -");
                            }
                        } else {
                            // Any other state shows the real quantity and the status name that
                            // WebSocketConfig maps from the state code.
                            lever.setText(order.getRealQtyStr());
                            equity.setText(WebSocketConfig.getOrderStatusName(order.state));
                        }
                    }
                } else {
                    // Tabs 1 and 2 share one layout: the left column shows product, tag and
                    // quantity, the middle shows two prices, and the right shows an amount with
                    // the time underneath.
                    final View ivMore = helper.getView(R.id.iv_more);
                    View directionView = helper.getView(R.id.view_direction);
                    TextView currencyName = (TextView) helper.getView(R.id.tv_currency_name);
                    BorderTextView type = (BorderTextView) helper.getView(R.id.type);
                    TextView price = (TextView) helper.getView(R.id.text_direction);
                    TextView lever = (TextView) helper.getView(R.id.tv_qty);

                    View middle = helper.getView(R.id.inthl_middle);
                    TextView avgPrice = (TextView) helper.getView(R.id.inthl_tv_avg);
                    TextView dealPrice = (TextView) helper.getView(R.id.inthl_tv_deal);

                    LinearLayout more = (LinearLayout) helper.getView(R.id.inthl_ll_rightConatiner);
                    TextView margin = (TextView) helper.getView(R.id.inthl_tv_dealPrice);
                    TextView equity = (TextView) helper.getView(R.id.inthl_tv_dealPrice_status);

                    // For tab 1 rows mApiRecord is read without a null check, and for tab 2 rows
                    // mApiOverNightFee is, so each list must contain only wrapped objects of its
                    // own kind.
                    final ApiRecord mApiRecord = order.mApiRecord;
                    ApiOverNightFee mApiOverNightFee = order.mApiOverNightFee;
                    if (tabType == 1) {
                        currencyName.setText(WebSocketConfig.getCnName(mApiRecord.productCode));
                        String t = "";
                        // A netId starting with "n-" always shows "清零" and skips the transId
                        // lookup; otherwise the tag follows the same rule as tab 0.
                        if (mApiRecord.netId != null && mApiRecord.netId.startsWith("n-")) {
                            t = "清零";
                        } else if (mApiRecord.transId != null && !"".equals(mApiRecord.transId)) {
                            t = WebSocketApi.getCustomTypeName(mApiRecord.transId.substring(0, 2), mApiRecord.type);
                            if (t.equals("即时")) {
                                t = "";
                            }
                        }
                        type.setText(t);
                        type.setVisibility(t.equals("") ? View.GONE : View.VISIBLE);
                        try {
                            Date date = DateUtils.parseDate(DateFormatUtils.format(mApiRecord.timestamp, "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss");
                            Date today = new Date();
                            boolean sameYear = DateTimeHelper.isSameYear(today, date);
                            equity.setText(DateTimeHelper.formatDate(date, sameYear ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm"));
                        } catch (ParseException e) {
                            equity.setText("- -");
                        }
                        if (mApiRecord.dir == 1) {
                            directionView.setBackgroundColor(redColor);
                            price.setTextColor(redColor);
                            price.setText("买");
                        } else {
                            directionView.setBackgroundColor(greenColor);
                            price.setTextColor(greenColor);
                            price.setText("卖");
                        }

                        // Only a strictly positive pnlUSD is red; zero and losses are green. The
                        // amount is then written with its sign and two decimals.
                        if (mApiRecord.pnlUSD > 0) {
                            margin.setTextColor(redColor);
                        } else {
                            margin.setTextColor(greenColor);
                        }
                        margin.setText(NumberFormatUtil.formatSigned(true, 2, mApiRecord.pnlUSD));
                        lever.setText(mApiRecord.getRealQtyStr());

                        // 成本价 = 成交价 + 方向 × 盈亏 / 数量
                        double costPrice = mApiRecord.price + MathUtils.divide((mApiRecord.dir == 1 ? 1 : -1) * mApiRecord.pnl, mApiRecord.getRealQty());
                        int pc = WebSocketConfig.getPc(mApiRecord.productCode);
                        avgPrice.setText(NumberFormatUtil.formatDecimal(pc, costPrice));
                        dealPrice.setText(NumberFormatUtil.formatDecimal(pc, mApiRecord.price));

                        // The more icon shows only when the record has two or more order details;
                        // INVISIBLE keeps its space so that the columns do not shift.
                        ivMore.setVisibility((mApiRecord.mWsOrderDetailList != null && mApiRecord.mWsOrderDetailList.size() >= 2) ? View.VISIBLE : View.INVISIBLE);
                        final double finalCostPrice = costPrice;
                        final int finalPc = pc;
                        // The lambda captures this row's record, views and computed values, so
                        // each bind replaces the listener with one for the current record.
                        middle.setOnClickListener(v -> onDetailClick(ivMore, mApiRecord, currencyName, finalCostPrice, lever, finalPc, v));
                    } else if (tabType == 2) {
                        // Overnight-fee rows never show a type tag, and their time comes from
                        // updateTimestamp.
                        currencyName.setText(WebSocketConfig.getCnName(mApiOverNightFee.productCode));
                        type.setVisibility(View.GONE);
                        try {
                            Date date = DateUtils.parseDate(DateFormatUtils.format(mApiOverNightFee.updateTimestamp, "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss");
                            Date today = new Date();
                            boolean sameYear = DateTimeHelper.isSameYear(today, date);
                            equity.setText(DateTimeHelper.formatDate(date, sameYear ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm"));
                        } catch (ParseException e) {
                            equity.setText("- -");
                        }

                        // d equal to 1 picks red 买; any other value gives green 卖.
                        if (mApiOverNightFee.d == 1) {
                            directionView.setBackgroundColor(redColor);
                            price.setTextColor(redColor);
                            price.setText("买");
                        } else {
                            directionView.setBackgroundColor(greenColor);
                            price.setTextColor(greenColor);
                            price.setText("卖");
                        }

                        // Always shows a leading minus on the absolute fee, so a feeUSD of 3.2 and
                        // one of -3.2 render the same.
                        margin.setText("-" + NumberFormatUtil.formatValue(false, 2, Math.abs(mApiOverNightFee.feeUSD)));
                        lever.setText(mApiOverNightFee.getRealQtyStr());

                        // The middle price is cost × leverage ÷ quantity: cost 200, leverage 10
                        // and quantity 20 give 100.
                        avgPrice.setText(NumberFormatUtil.formatValue(false, WebSocketConfig.getPc(mApiOverNightFee.productCode), MathUtils.divide(MathUtils.multiply(mApiOverNightFee.cost, mApiOverNightFee.leverage), mApiOverNightFee.getRealQty())));
                        // The rate is shown with one decimal behind a "万" prefix, so a percentage
                        // of 1.5 reads "万1.5".
                        dealPrice.setText("万" + NumberFormatUtil.formatDecimal(1, mApiOverNightFee.percentage));
                    }
                }
            }

            /**
             * 详情
             */
            private void onDetailClick(View ivMore, ApiRecord mApiRecord, TextView currencyName, double finalCostPrice, TextView lever, int finalPc, View v) {
                // isShown is true only when the more icon is visible on screen, so taps on records
                // with fewer than two details do nothing.
                if (ivMore.isShown()) {
                    showDetailDialog(mApiRecord, currencyName.getText(), String.valueOf(finalCostPrice), lever.getText(), finalPc, mApiRecord.si);
                }
            }
        };
        // The decoration is kept in a field so that loadColors can recolour it on skin changes.
        itemDecoration = new SkinDividerDecoration(hostContext);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(hostContext));
        recyclerView.setAdapter(adapter);
        adapter.bindToRecyclerView(recyclerView);
        // Keeps load-more from firing when the first page does not fill the screen.
        adapter.disableLoadMoreIfNotFullPage();
        // The subscription goes through addDisposable, so it belongs to the fragment's disposables
        // rather than to the adapter.
        addDisposable(RxBus.getInstance().subscribe(MainSkin.class, (skin) -> onSkinChanged(skin)));
    }

    private void onSkinChanged(MainSkin skin) throws Exception {
        loadColors();
    }

    /**
     * Called from initViews and from every skin event. Rows already on screen keep their old
     * colours until they are rebound.
     */
    private void loadColors() {
        redColor = getSkinColor(R.color.red_skin);
        greenColor = getSkinColor(R.color.green_skin);
        textColor = getSkinColor(R.color.txt_333_skin);
        grayColor = getSkinColor(R.color.txt_999_skin);
        if (itemDecoration != null) {
            itemDecoration.applySkinColors(hostContext);
        }
    }

    /**
     * 显示详情
     */
    private void showDetailDialog(ApiRecord mApiRecord, CharSequence title, CharSequence avgPrice, CharSequence dealAmt, int pc, int qtyScale) {
        // A record with an empty product code opens nothing. The dialog is created once and
        // reused, so the old details are cleared before the new list is added.
        if (!TextUtils.isEmpty(mApiRecord.productCode)) {
            if (detailDialog == null) {
                detailDialog = new OrderHistoryDetailDialog(getActivity(), R.style.DialogStyle);
            }
            EventTracker.trackOrderDetailType2(hostContext);
            detailDialog.showProduct(mApiRecord.productCode, title, avgPrice, dealAmt, pc, qtyScale);
            detailDialog.clearDetails();
            detailDialog.addDetails(mApiRecord.mWsOrderDetailList);
            detailDialog.show();
        }
    }


    /**
     * Any pull-to-refresh always restarts from page 1 through loadFirstPage.
     */
    private void onRefresh(RefreshLayout refreshlayout) {
        loadFirstPage();
    }

    /**
     * Must run after initAdapter, because it attaches listeners to the adapter it created.
     */
    private void initListeners() {
        refreshLayout.setOnRefreshListener(refreshlayout -> onRefresh(refreshlayout));

        adapter.setOnLoadMoreListener(() -> loadNextPage(), recyclerView);

        adapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
    }

    /**
     * Increments first, so the loader sends the next page number and its callback sees a value
     * other than 1, which appends rows instead of replacing them. Tab 2 loads nothing here,
     * because its loader already ends paging after a single request.
     */
    private void loadNextPage() {
        pageNumber++;
        if (tabType == 0) {
            loadHistoryOrders();
        } else if (tabType == 1) {
            loadRecordOrders();
        } else if (tabType == 2) {
            // do nothing
        }
    }

    /**
     * item点击
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Uses the position as an index into orders, the list the adapter displays. In tab 0 a
        // rejected order opens the reject dialog, and any other order opens the deal screen for
        // its product.
        ApiOrder apiOrder = orders.get(position);
        if (tabType == 0) {
            if (apiOrder.isErr()) {
                showRejectDialog(apiOrder);
            } else {
                DealActivity.start(hostContext, WebSocketConfig.getExtraId(apiOrder.productCode), apiOrder.productCode);
            }
        } else {
            if (tabType == 1) {
                ApiRecord mApiRecord = orders.get(position).mApiRecord;
                if (mApiRecord == null) {
                    return;
                }
                if (recordDialog == null) {
                    recordDialog = new RecordDetailDialog(getActivity());
                }
                // Any exception from filling or showing the dialog is swallowed, and the tap then
                // does nothing visible.
                try {
                    recordDialog.setRecord(mApiRecord);
                    recordDialog.show();
                } catch (Exception e) {
                }
            } else if (tabType == 2) {
                ApiOverNightFee mApiOverNightFee = orders.get(position).mApiOverNightFee;
                if (mApiOverNightFee == null) {
                    return;
                }
                if (recordDialog == null) {
                    recordDialog = new RecordDetailDialog(getActivity());
                }
                try {
                    recordDialog.setOverNightFee(mApiOverNightFee);
                    recordDialog.show();
                } catch (Exception e) {
                }
            }
        }
    }

    private SmallAlertDialog rejectDialog;

    /**
     * Builds a two-line message: the reject reason, then a summary of time, side, tag, quantity
     * and product.
     */
    private void showRejectDialog(ApiOrder item) {
        String e = item.getErrMsg(true);
        // States 10 and 11 override the returned message with a fixed reason about insufficient
        // funds.
        if (item.state == 10 || item.state == 11) {
            e = "拒绝原因：资金不足";
        }
        // When no reason text exists, the raw error value is shown in parentheses.
        if (e == null) {
            e = "(" + item.error + ")";
        }
        // The dialog and its buttons are built only on first use; later calls change only the
        // message. The contact button starts ServiceListActivity.
        if (rejectDialog == null) {
            rejectDialog = new SmallAlertDialog(getActivity());
            rejectDialog.setTitle(getString(R.string.nthf_reject_title));
            rejectDialog.setCanceledOnTouchOutside(true);
            rejectDialog.setSureText(getString(R.string.i_know));
            rejectDialog.setCancel(getString(R.string.contact_customer_service), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(hostActivity, ServiceListActivity.class));
                }
            });
        }
        // A parse failure leaves the time out and the summary starts directly with the side.
        String s = "";
        try {
            Date date = DateUtils.parseDate(DateFormatUtils.format(item.updateTime, "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss");
            Date today = new Date();
            boolean sameYear = DateTimeHelper.isSameYear(today, date);
            s = (sameYear ? DateTimeHelper.formatDate(date, "MM-dd HH:mm") : DateTimeHelper.formatDate(date, "yyyy-MM-dd HH:mm")) + " ";
        } catch (ParseException e1) {
        }
        s += (item.position == 1 ? "买" : "卖");
        // t starts as "-1" and is replaced only when transId is present, so without a transId the
        // summary contains "(-1)", because "-1" is not blank.
        String t = "-1";
        if (item.transId != null && !"".equals(item.transId)) {
            t = WebSocketApi.getCustomTypeName(item.transId.substring(0, 2), item.type);
        }
        if (StringUtils.isNotBlank(t)) {
            s += "(" + t + ")";
        }

        s += item.getRealQtyStr() + " ";
        if (item.productCode != null) {
            s += " " + item.productCode + "(" + WebSocketConfig.getCnName(item.productCode) + ")";
        }

        // s always holds at least the side character, so the summary line is always appended.
        if (!"".equals(s)) {
            e += "\n" + s;
        }

        rejectDialog.setMessage(e);
        rejectDialog.showDialog();
    }

    /**
     * Returns early while the fragment is not attached, because the callbacks touch views and
     * resources. Load-more is switched off during the request so that it cannot overlap the first
     * page; the callbacks switch it back on.
     */
    public void loadFirstPage() {
        if (!isAdded()) {
            return;
        }
        if (adapter != null) {
            adapter.setEnableLoadMore(false);
        }
        pageNumber = 1;
        if (tabType == 0) {
            loadHistoryOrders();
        } else if (tabType == 1) {
            loadRecordOrders();
        } else if (tabType == 2) {
            loadOverNightFeeOrders();
        }
    }

    private OrderHistoryDetailDialog detailDialog;

    /**
     * Requests pages of 20. pageNumber is read again inside the callback, so its value when the
     * response arrives decides whether the list is replaced.
     */
    private void loadHistoryOrders() {
        adapter.showEmptyText();
        Map<String, Object> params = new HashMap<>();
        params.put("pageSize", 20);
        params.put("pageNumber", pageNumber);
        AccountApi.getHistoryOrders(params, new ApiCallback<ApiData<List<ApiOrder>>>(this) {

            @Override
            public void onSuccess(ApiData<List<ApiOrder>> pApiData) {

                // When the returned sequence equals the stored user token and the key has not
                // changed, the device key is rotated; otherwise the sequence becomes the new user
                // token and the current device key is saved as the previous one. This runs before
                // the success check.
                if (pApiData.sequence != null && AccountApi.getUserToken() != null && !AccountApi.isKeyChanged() && pApiData.sequence.equals(AccountApi.getUserToken())) {
                    AccountApi.rotateDeviceKey();
                } else {
                    AccountApi.setUserToken(pApiData.sequence);
                    AccountApi.setPreviousDeviceKey(AccountApi.getDeviceKey());
                }

                // Refresh and load-more state are reset on every response, whether it succeeded or
                // failed, so the spinner never stays on.
                adapter.showNoDataText();
                refreshLayout.finishRefresh();
                adapter.setEnableLoadMore(true);
                if (pApiData.isSuccess()) {
                    // Page 1 empties the list first, so a refresh that returns no rows leaves the
                    // list empty.
                    if (pageNumber == 1) {
                        orders.clear();
                    }
                    if (ListUtils.isEmpty(pApiData.data)) {
                        adapter.loadMoreEnd(true);
                    } else {
                        orders.addAll(pApiData.data);
                        if (pageNumber == 1) {
                            adapter.setNewData(orders);
                        }
                        // A full page of 20 leaves more to load; 13 rows, for example, means the
                        // last page and ends load-more.
                        if (pApiData.data.size() >= 20) {
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd(true);
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    StaticToast.showShort(pApiData.getErrMsg());
                }
            }
        });
    }

    /**
     * The single list shared by the adapter and all loaders; it is cleared and refilled in place,
     * never replaced, so the adapter keeps seeing it.
     */
    private List<ApiOrder> orders;
    /**
     * Shared paging state: set to 1 by loadFirstPage and resetPage, incremented by loadNextPage,
     * and read by the callbacks.
     */
    private int pageNumber = 1;

    /**
     * One dialog instance serves both record and overnight-fee details and is dismissed in
     * onRelease.
     */
    public RecordDetailDialog recordDialog;

    private void loadRecordOrders() {
        adapter.showEmptyText();
        Map<String, Object> params = new HashMap<>();
        params.put("pageSize", 20);
        params.put("pageNumber", pageNumber);
        AccountApi.getNetRecords(params, new ApiCallback<ApiData<List<ApiRecord>>>(this) {

            @Override
            public void onSuccess(ApiData<List<ApiRecord>> pApiData) {

                if (pApiData.sequence != null && AccountApi.getUserToken() != null && !AccountApi.isKeyChanged() && pApiData.sequence.equals(AccountApi.getUserToken())) {
                    AccountApi.rotateDeviceKey();
                } else {
                    AccountApi.setUserToken(pApiData.sequence);
                    AccountApi.setPreviousDeviceKey(AccountApi.getDeviceKey());
                }

                adapter.showNoDataText();
                refreshLayout.finishRefresh();
                adapter.setEnableLoadMore(true);
                if (pApiData.isSuccess()) {
                    if (pageNumber == 1) {
                        orders.clear();
                    }
                    if (ListUtils.isEmpty(pApiData.data)) {
                        adapter.loadMoreEnd(true);
                    } else {
                        // Records are converted into ApiOrder wrappers so that they fit the shared
                        // list; the page-size check still uses the raw record count.
                        List<ApiOrder> orders1 = WebSocketApi.recordToOrders(pApiData.data);
                        orders.addAll(orders1);
                        if (pageNumber == 1) {
                            adapter.setNewData(orders);
                        }
                        if (pApiData.data.size() >= 20) {
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd(true);
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    StaticToast.showShort(pApiData.getErrMsg());
                }
            }
        });
    }

    /**
     * Fetches every overnight fee in one request without paging parameters, so the list replaces
     * itself on page 1 and load-more ends right away.
     */
    private void loadOverNightFeeOrders() {
        adapter.showEmptyText();
        AccountApi.getOverNightFees(new ApiCallback<ApiData<List<ApiOverNightFee>>>(this) {
            @Override
            public void onSuccess(ApiData<List<ApiOverNightFee>> pApiData) {
                adapter.showNoDataText();
                refreshLayout.finishRefresh();
                adapter.setEnableLoadMore(true);
                if (pApiData.isSuccess()) {
                    if (pageNumber == 1) {
                        orders.clear();
                    }
                    List<ApiOrder> orders1 = WebSocketApi.overNightFeeToOrders(pApiData.data);
                    orders.addAll(orders1);
                    if (pageNumber == 1) {
                        adapter.setNewData(orders);
                    }
                    adapter.loadMoreEnd(true);
                    adapter.notifyDataSetChanged();
                } else {
                    StaticToast.showShort(pApiData.getErrMsg());
                }
            }
        });
    }

    /**
     * Does nothing once the activity is gone or finishing, so it can be called late without
     * touching views of a closing screen.
     */
    public void clearAndReload() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // This clears the rows without fetching. The next loadFirstPage, for example from
        // onResume, reloads page 1.
        resetPage();
        // Both the list and the adapter may still be null if the view was never created, hence the
        // checks.
        if (orders != null) {
            orders.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Only the record dialog is dismissed here; the detail and reject dialogs are not touched.
        if (recordDialog != null && recordDialog.isShowing()) {
            recordDialog.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The guard makes all initialisation run once; a recreated view reuses the cached tree,
        // listeners and adapter.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_new_trade_history, container, false);
            readArguments();
            initViews();
            initOrders();
            initAdapter();
            initListeners();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        // Every resume reloads page 1, so returning to the screen always shows fresh data.
        super.onResume();
        loadFirstPage();
    }
}
