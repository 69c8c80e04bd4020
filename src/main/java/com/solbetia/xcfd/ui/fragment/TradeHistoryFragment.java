/*
 * Shows a user's orders in a pull-to-refresh recycler list, either as the pending-order page
 * (TYPE_ENTRUST) or the trade page (TYPE_TRADE), chosen by the "data" argument. onCreate registers
 * with the Otto bus and builds the request params and callback before any view exists, which
 * initView's pull listeners rely on. onCreateView inflates once and starts a refresh.
 * initDataFromNet sends the request for the page type, and the shared callback replaces the list
 * on page 1 and appends on later pages, creating the adapter on first data. handleDealEvent
 * patches the same list in place, and each row's cancel button asks before sending a delete
 * request.
 */
package com.solbetia.xcfd.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.solbetia.xcfd.Constants;
import com.solbetia.xcfd.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.interfaces.PullDownRefreshListener;
import com.solbetia.xcfd.interfaces.PullUpLoadListener;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.OrderModel;
import com.solbetia.xcfd.net.RequestCallback;
import com.solbetia.xcfd.net.requests.OrderRequests;
import com.solbetia.xcfd.ottoevent.DealEvent;
import com.solbetia.xcfd.ui.widget.FrameTextView;
import com.solbetia.xcfd.ui.widget.recyclerview.HeaderFooterRecyclerView;
import com.solbetia.xcfd.ui.widget.recyclerview.RecyclerSwipeLayout;
import com.solbetia.xcfd.util.MathUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 交易记录页
 */
public class TradeHistoryFragment extends BaseFragment {
    /**
     * Values for the "data" argument; any other value, including the default -1, makes
     * initDataFromNet send nothing.
     */
    public static final int TYPE_ENTRUST = 0; // 委托
    public static final int TYPE_TRADE = 1;  // 成交
    private int type = -1;
    private View rootView;
    private HeaderFooterRecyclerView recyclerView;
    private AdapterDealInfo mAdapter;
    /**
     * Also the adapter's data list; null until the first page-1 response, and event handling skips
     * updates while it is null.
     */
    private List<OrderModel> orders;

    private RequestCallback<ListsModel.OrderList> callback;
    private Map<String, Object> params;
    /**
     * Last page number the server reported; pull-up asks for page + 1.
     */
    private int page;

    private RecyclerSwipeLayout swipeLayout;
    private TextView titSec;
    private TextView titTrd;

    private ImageView backTop;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events still arrive while the view is
        // off screen and the list stays current.
        Constants.bus.register(this);
        // getArguments must be non-null; without a "data" entry, type stays -1.
        type = getArguments().getInt("data", -1);
        initNetwork();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated once and reused, so initView and the first autoRefresh run only on the
            // first view creation.
            rootView = View.inflate(getActivity(), R.layout.trade_history_list_view, null);
            initView();
            autoRefresh();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no logged-in user, the shown orders are cleared on return, so an earlier account's
        // orders do not stay on screen; a non-null adapter implies orders is set, since both are
        // assigned in the same response.
        if (SolbeTiaApplication.getInstance().getUserModel() == null) {
            if (mAdapter != null) {
                orders.clear();
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Constants.bus.unregister(this);
    }

    @Subscribe
    public void handleDealEvent(DealEvent de) {
        if (de.data != null) {
            OrderModel om = de.data;
            if (orders != null) {
                // Orders are matched by id; only the first match is handled, then the method
                // returns.
                for (int i = 0; i < orders.size(); i++) {
                    if (om.id.equals(orders.get(i).id)) {
                        // 当前页是委托单页
                        if (type == TYPE_ENTRUST && !om.is_active) { // 非活跃订单，该事件下移除该项。
                            orders.remove(i);
                            if (mAdapter != null) mAdapter.notifyItemRemoved(i);
                            return;
                        }
                        // 当前页是成交页
                        if (type == TYPE_TRADE && om.ord_type == 2 && om.is_active) { //委托激活订单，该事件下移除该项。
                            orders.remove(i);
                            if (mAdapter != null) mAdapter.notifyItemRemoved(i);
                            return;
                        }
                        // Any other change to a listed order replaces it in place and scrolls to
                        // it.
                        orders.set(i, om);
                        if (mAdapter != null) {
                            mAdapter.notifyItemChanged(i);
                            recyclerView.scrollToPosition(i);
                        }
                        return;
                    }
                }
                // An unlisted order that fails the same rules is ignored rather than added;
                // otherwise it is inserted at the top as the newest entry.
                if ((type == TYPE_ENTRUST && !om.is_active) || (type == TYPE_TRADE && om.ord_type == 2 && om.is_active)) {// 当前页是委托单页,非活跃订单，该事件下不添加该条。
                    return;
                }
                orders.add(0, om);  //添加的位置
                mAdapter.notifyItemInserted(0);
                recyclerView.scrollToPosition(0);
            }
        }
    }

    private void initView() {
        swipeLayout = (RecyclerSwipeLayout) rootView.findViewById(R.id.swipe_layout);
        recyclerView = swipeLayout.getRecyclerView();
        backTop = (ImageView) rootView.findViewById(R.id.iv_to_top);

        titSec = (TextView) rootView.findViewById(R.id.tit_sec);
        titTrd = (TextView) rootView.findViewById(R.id.tit_trd);

        if (type == TYPE_ENTRUST) {
            titSec.setText("数量/委托价");
            titTrd.setText("状态");
        }

        swipeLayout.setPullDownRefreshListener(new PullDownRefreshListener() {
            @Override
            public void onPullDown() {
                // Pull-down resets both the field and the request param to 1, so the response
                // replaces the list.
                params.put("page", page = 1);
                initDataFromNet();
            }
        });

        swipeLayout.setPullUpLoadListener(new PullUpLoadListener() {
            @Override
            public void onPullUp() {
                // Only the param moves ahead; the page field changes when the response's
                // header.page arrives. Example: with page 3 shown, pull-up requests page 4 and the
                // response sets page to 4.
                params.put("page", page + 1);
                initDataFromNet();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast requires a LinearLayoutManager. Once the last visible position passes
                // 11, that is from the 13th row on, the back-to-top button appears; scrolling back
                // above it hides the button.
                if (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() > 11) {
                    backTop.setVisibility(View.VISIBLE);
                } else {
                    backTop.setVisibility(View.GONE);
                }
            }
        });

        backTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.scrollToPosition(0);
            }
        });
    }

    public void autoRefresh() {
        swipeLayout.autoRefresh();
    }

    public void initDataFromNet() {
        // Nothing is sent without a token, so the callback does not run either.
        if (Constants.token != null) {
            if (type == TYPE_TRADE) {// 当前页是成交页
                OrderRequests.getWithoutActiveOrders(Constants.token, params, callback);
            } else if (type == TYPE_ENTRUST) {// 当前页是委托单页
                // This request carries no params, so the page and per_page values only affect the
                // trade page.
                OrderRequests.getActiveOrders(Constants.token, callback);
            }
        }
    }

    private void initNetwork() {
        params = new HashMap<>();
        // Each request asks for 20 orders; page numbering starts at 1.
        params.put("page", page = 1);
        params.put("per_page", 20);
        callback = new RequestCallback<ListsModel.OrderList>() {
            @Override
            public void onResp(ListsModel.OrderList response, HeaderModel header) {
                // Stops the spinner for every response; a null response or null order list leaves
                // the list unchanged.
                swipeLayout.stopRefreshing();
                if (response != null && response.orders != null) {
                    swipeLayout.hasMore = header.hasMore;
                    page = header.page;
                    // Page 1 replaces the list; later pages are appended. On the first response
                    // the adapter is created over the list and attached, which already draws it,
                    // so the notify below is skipped.
                    if (header.page == 1) {
                        orders = response.orders;
                        if (mAdapter == null) {
                            mAdapter = new AdapterDealInfo(orders);
                            recyclerView.setAdapter(mAdapter);
                            return;
                        } else {
                            // The whole list is redrawn, since the response may have brought a new
                            // list object.
                            mAdapter.setData(orders);
                        }
                    } else {
                        orders.addAll(response.orders);
                        mAdapter.setData(orders);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Binds an order to a row, showing "- -" for each missing value; both page types share the row
     * layout, with the pending page switching to an alternate status column.
     */
    private class AdapterDealInfo extends HeaderFooterRecyclerView.HeaderFooterAdapter<OrderModel> {
        AdapterDealInfo(List<OrderModel> d) {
            super(d);
        }

        @Override
        public ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(getActivity().getLayoutInflater().inflate(R.layout.item_deal_info_layout, parent, false));
        }

        @Override
        public void onBindHolder(RecyclerView.ViewHolder holder, int position, OrderModel data) {
            ViewHolder viewHolder = (ViewHolder) holder;
            if (data != null) {
                if (data.product != null && !TextUtils.isEmpty(data.product.name)) {
                    viewHolder.tvName.setText(data.product.name);
                } else {
                    viewHolder.tvName.setText("- -");
                }

                // 买卖标识
                if (!TextUtils.isEmpty(data.side_name)) {
                    // Only the exact side name "买入" counts as buy (theme colour, "买"); any other
                    // non-empty name is shown as sell in green. An empty name leaves these views
                    // as they were last bound.
                    if ("买入".equals(data.side_name)) {
                        viewHolder.viewDirection.setBackgroundColor(getResources().getColor(R.color.theme_color));
                        viewHolder.textDirection.setText("买");
                        viewHolder.textDirection.setTextColor(getResources().getColor(R.color.theme_color));
                    } else {
                        viewHolder.viewDirection.setBackgroundColor(getResources().getColor(R.color.green));
                        viewHolder.textDirection.setText("卖");
                        viewHolder.textDirection.setTextColor(getResources().getColor(R.color.green));
                    }
                }

                // 数量
                if (!TextUtils.isEmpty(String.valueOf(data.qty)) && !String.valueOf(data.qty).equals("null")) {
                    viewHolder.tvQty.setText(String.valueOf(data.qty));
                } else {
                    viewHolder.tvQty.setText("- -");
                }

                // 成交价
                if (!TextUtils.isEmpty(data.avg_px) && !data.avg_px.equals("null")) {
                    viewHolder.dealPrice.setText(data.avg_px);
                } else {
                    viewHolder.dealPrice.setText("- -");
                }

                if (!TextUtils.isEmpty(data.last_updated) && !data.last_updated.equals("null")) {
                    viewHolder.tvDealTime.setText(MathUtil.timeConver(data.last_updated));
                } else {
                    viewHolder.tvDealTime.setText("- -");
                }

                // 成交量
                if (!TextUtils.isEmpty(data.filled) && !data.filled.equals("null")) {
                    viewHolder.tvFilled.setText(data.filled);
                } else {
                    viewHolder.tvFilled.setText("- -");
                }

                // Trade rows use the default status and cancel views; pending rows hide line_trd
                // and line_for and show line_fiv, which holds their own status text and cancel
                // button.
                if (type == TYPE_TRADE) {
                    // 状态
                    if (!TextUtils.isEmpty(data.status_name)) {
                        viewHolder.tvStatus.setText(data.status_name);
                    } else {
                        viewHolder.tvStatus.setText("- -");
                    }

                    // 可取消需要显示，否则隐藏。
                    if (data.can_cancel) {
                        viewHolder.cancelOrder.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.cancelOrder.setVisibility(View.GONE);
                    }
                } else if (type == TYPE_ENTRUST) {
                    viewHolder.lineTrd.setVisibility(View.GONE);
                    viewHolder.lineFor.setVisibility(View.GONE);
                    viewHolder.lineFiv.setVisibility(View.VISIBLE);

                    if (!TextUtils.isEmpty(data.status_name)) {
                        viewHolder.entrustStatus.setText(data.status_name);
                    } else {
                        viewHolder.entrustStatus.setText("- -");
                    }

                    if (data.can_cancel) {
                        viewHolder.entrustCancelOrder.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.entrustCancelOrder.setVisibility(View.GONE);
                    }
                }

                // The price column depends on order type: 1 (immediate) shows none, 2 (pending)
                // shows price and 3 (stop) shows stop_px, each also setting its label and frame
                // colour. Any other type gets colour 0 and a placeholder price.
                switch (data.ord_type) {
                    case 1:// 即时
                        viewHolder.currentPrice.setText("- -");
                        viewHolder.type.setColor(getResources().getColor(R.color.theme_color));
                        viewHolder.type.setText("即时");
                        break;
                    case 2:// 委托
                        if (!TextUtils.isEmpty(String.valueOf(data.price))) {
                            viewHolder.currentPrice.setText(String.valueOf(data.price));
                        } else {
                            viewHolder.currentPrice.setText("- -");
                        }
                        viewHolder.type.setColor(getResources().getColor(R.color.frame_text_yellow));
                        viewHolder.type.setText("委托");
                        break;
                    case 3:// 止损
                        if (!TextUtils.isEmpty(String.valueOf(data.stop_px))) {
                            viewHolder.currentPrice.setText(String.valueOf(data.stop_px));
                        } else {
                            viewHolder.currentPrice.setText("- -");
                        }
                        viewHolder.type.setColor(getResources().getColor(R.color.frame_text_blue));
                        viewHolder.type.setText("止损");
                        break;
                    default:
                        viewHolder.type.setColor(0);
                        viewHolder.currentPrice.setText("- -");
                        break;
                }
                // Kept so the cancel handler knows which order the row shows.
                viewHolder.data = data;
            }
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView tvName, tvQty, tvFilled, dealPrice, tvStatus, tvDealTime, textDirection, currentPrice;
            View viewDirection;
            FrameTextView type;
            ImageView cancelOrder;
            View lineTrd;
            View lineFor;
            View lineFiv;
            TextView entrustStatus;
            ImageView entrustCancelOrder;
            OrderModel data;

            ViewHolder(View view) {
                super(view);
                tvName = (TextView) view.findViewById(R.id.tv_name);
                tvQty = (TextView) view.findViewById(R.id.tv_qty);
                tvFilled = (TextView) view.findViewById(R.id.tv_filled);
                dealPrice = (TextView) view.findViewById(R.id.deal_price);
                tvStatus = (TextView) view.findViewById(R.id.tv_status);
                tvDealTime = (TextView) view.findViewById(R.id.tv_deal_time);
                textDirection = (TextView) view.findViewById(R.id.text_direction);
                currentPrice = (TextView) view.findViewById(R.id.current_price);
                viewDirection = view.findViewById(R.id.view_direction);
                type = (FrameTextView) view.findViewById(R.id.type);
                cancelOrder = (ImageView) view.findViewById(R.id.cancel_order);

                lineTrd = view.findViewById(R.id.line_trd);
                lineFor = view.findViewById(R.id.line_for);
                lineFiv = view.findViewById(R.id.line_fiv);

                entrustStatus = (TextView) view.findViewById(R.id.tv_status_fiv);
                entrustCancelOrder = (ImageView) view.findViewById(R.id.cancel_order_fiv);

                // Both cancel buttons share one handler, so trade and pending rows are cancelled
                // through the same dialog.
                cancelOrder.setOnClickListener(ViewHolder.this);
                entrustCancelOrder.setOnClickListener(ViewHolder.this);

            }

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.cancel_order://取消成交页订单
                    case R.id.cancel_order_fiv://取消委托页订单
                        // Confirming hides the pending-page cancel button and shows "取消中" at once,
                        // then sends the delete with the logged-in user's token and the order id
                        // parsed as an int, so a user model must exist and a non-numeric id throws
                        // NumberFormatException. On a null response or failed header the button
                        // and the order's status text are restored; on success the row stays as
                        // set here.
                        new AlertDialog.Builder(getActivity())
                                .setMessage("您确定删除这个订单吗？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        entrustCancelOrder.setVisibility(View.GONE);
                                        entrustStatus.setText("取消中");
                                        OrderRequests.deleteOrders(SolbeTiaApplication.getInstance().getUserModel().authentication_token, Integer.parseInt(data.id), new RequestCallback<BaseModel>() {
                                            @Override
                                            public void onResp(BaseModel response, HeaderModel header) {
                                                if (response == null || !header.success) {
                                                    entrustCancelOrder.setVisibility(View.VISIBLE);
                                                    entrustStatus.setText(data.status_name);
                                                }
                                            }
                                        });
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .create()
                                .show();
                        break;
                }
            }
        }
    }
}
