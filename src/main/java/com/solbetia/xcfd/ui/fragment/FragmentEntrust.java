/*
 * Shows the signed-in user's pending orders in a pull-to-refresh list, keeping together orders
 * whose ids match after their first two characters, with "p" or "l" ids shown as child rows.
 * Orders arrive from two paths: the direct AccountApi fetch made when the view is first built, and
 * OrderManager, whose list is delivered to receiveOrdersEvent on the main thread. Both paths go
 * through setOrders, which rebuilds entrustList in place and hands it to the adapter. setOrders
 * groups orders by id suffix, sorts within each group with comparator2, then orders the groups
 * with comparator. EntrustAdapter binds each order, draws child rows differently and sends
 * cancellations to OrderManager.
 */
package com.solbetia.xcfd.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.solbetia.app.AppConfig;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.trade.AccountApi;
import com.solbetia.xcfd.trade.AccountSummary;
import com.solbetia.xcfd.trade.OrderManager;
import com.solbetia.xcfd.trade.WebSocketApi;
import com.solbetia.xcfd.network.ApiCallback;
import com.solbetia.xcfd.model.MainSkin;
import com.solbetia.xcfd.model.OrderModel;
import com.solbetia.xcfd.model.websocket.ApiData;
import com.solbetia.xcfd.model.websocket.ApiOrder;
import com.solbetia.xcfd.ui.activity.DealActivity;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.BorderTextView;
import com.solbetia.xcfd.ui.widget.def.DefSmartRefreshLayout;
import com.solbetia.xcfd.ui.widget.skin.widget.SkinDividerDecoration;
import com.solbetia.xcfd.util.RxBus;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.DateTimeHelper;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentEntrust extends BaseFragment {

    /**
     * Backing list shared with the adapter; setOrders clears and refills this same instance, and
     * each rebuild passes it to the adapter again through setData.
     */
    private List<OrderModel> entrustList =
            new ArrayList<>();
    private EntrustAdapter adapter;
    private SkinDividerDecoration arc;
    private DefSmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ImageView toTopView;
    /**
     * Set by clearOrders and consumed by onResume to trigger a reload after the list was emptied.
     */
    private boolean enterPage;
    /**
     * Row colors that bindItem reads each time a row is bound; red and green come from the skin
     * and are reloaded when the skin changes.
     */
    private int colorRed;
    private int colorGreen;
    private int colorYellow;
    private int colorBlue;
    /**
     * Inflated once and kept across view recreation, so initViews and the first fetch run only on
     * the first onCreateView.
     */
    private View root;
    /**
     * Row heights in pixels for child rows (49dp) and parent rows (59dp), written directly into
     * each bound item's layout params.
     */
    private int childHeight;
    private int parentHeight;
    /**
     * Localized labels: buyFullStr is matched against side_name to choose the direction, and
     * buyStr and saleStr are the text the row shows.
     */
    private String buyStr;
    private String buyFullStr;
    private String saleStr;
    private String entrustStr;


    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Pairs with the register call in onCreate, so the fragment stops receiving order lists
        // after release.
        AppConfig.defaultEventBus.unregister(this);
    }

    private void initViews() {
        // Colors are loaded before the divider is created, which is why loadColors checks arc for
        // null.
        loadColors();
        childHeight = DensityUtils.dpToPx(49.0F);
        parentHeight = DensityUtils.dpToPx(59.0F);
        buyFullStr = getString(R.string.buy_full);
        buyStr = getString(R.string.buy);
        saleStr = getString(R.string.sell);
        entrustStr = getString(R.string.delegate);
        refreshLayout = root.findViewById(R.id.refresh_layout);
        recyclerView = root.findViewById(R.id.recycler_view);
        arc = new SkinDividerDecoration(hostContext);
        recyclerView.addItemDecoration(arc);
        toTopView = root.findViewById(R.id.iv_to_top);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int visibleItemCount = layoutManager.findLastVisibleItemPosition();
                int all = visibleItemCount - layoutManager.findFirstVisibleItemPosition();

                // The back-to-top button shows once the first visible position exceeds last minus
                // first visible position. For example, with rows 10 to 17 visible, all = 7 and 10
                // > 7, so it shows. At the top the first position is 0, so it hides.
                if (layoutManager.findFirstVisibleItemPosition() > all) {
                    toTopView.setVisibility(View.VISIBLE);
                } else {
                    toTopView.setVisibility(View.GONE);
                }
            }
        });
        toTopView.setOnClickListener(this::scrollToTop);

        // The adapter is built over entrustList itself, so the in-place changes made by setOrders
        // are what it displays.
        adapter = new EntrustAdapter(getActivity(), entrustList, R.layout.item_entrust_info_layout);
        recyclerView.setAdapter(adapter);
        // A skin change only calls loadColors, which updates the fields bindItem reads and
        // re-tints the divider.
        addDisposable(RxBus.getInstance().subscribe(MainSkin.class, this::onSkinChanged));
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        requestOrders();
    }

    private void scrollToTop(View view) {
        recyclerView.scrollToPosition(0);
    }

    private void onSkinChanged(MainSkin skin) throws Exception {
        loadColors();
    }

    private void loadColors() {
        colorRed = getSkinColor(R.color.red_skin);
        colorGreen = getSkinColor(R.color.green_skin);
        colorYellow = getColorCompat(R.color.frame_text_yellow);
        colorBlue = getColorCompat(R.color.frame_text_blue);
        if (arc != null) {
            arc.applySkinColors(hostContext);
        }
    }

    public void requestOrders() {
        // Asks OrderManager only when a user is signed in with a non-blank authentication token;
        // otherwise nothing is requested.
        if (getCurrentUser() != null && StringUtils.isNotBlank(getCurrentUser().authentication_token)) {
            OrderManager.getInstance().requestOrders();
        }
    }

    public void clearOrders() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (adapter != null && entrustList != null) {
                // Runs only while the activity is alive and the adapter exists. It marks the page
                // for a reload on the next onResume and pushes the emptied list so old rows vanish
                // at once.
                enterPage = true;
                entrustList.clear();
                adapter.setData(entrustList);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here rather than in onCreateView, so an order list can arrive before the
        // views exist; receiveOrdersEvent returns early while refreshLayout is null.
        AppConfig.defaultEventBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (root == null) {
            root = View.inflate(getActivity(), R.layout.fragment_entrust, null);
            initViews();
            Map<String, Object> params = new HashMap<>();
            // Requests the first page, holding up to 100 orders.
            params.put("pageSize", 100);
            params.put("pageNumber", 1);
            //我的委单
            AccountApi.getTrustOrders(params, new ApiCallback<ApiData<List<ApiOrder>>>(this) {
                @Override
                public void onSuccess(ApiData<List<ApiOrder>> result) {
                    // This token bookkeeping runs on every response, successful or not. If the
                    // returned sequence equals the stored user token and the key has not changed,
                    // the device key is rotated. Otherwise the sequence, null included, becomes
                    // the stored token, and the current device key is saved as the previous one.
                    if(result.sequence != null &&
                            AccountApi.getUserToken() != null &&
                            !AccountApi.isKeyChanged() &&
                            result.sequence.equals(AccountApi.getUserToken())){
                        AccountApi.rotateDeviceKey();
                    } else {
                        AccountApi.setUserToken(result.sequence);
                        AccountApi.setPreviousDeviceKey(AccountApi.getDeviceKey());
                    }

                    // The refresh indicator is stopped before the result is checked, so it ends on
                    // both success and server-side failure.
                    refreshLayout.finishRefresh();
                    if (result.isSuccess()) {
                        // The converted list goes through setOrders for grouping. AccountSummary
                        // then gets that same list in its original order, though setOrders has
                        // already updated each order's isChild flag.
                        List<OrderModel> orders = WebSocketApi.convertApiOrders(result.data);
                        setOrders(orders);
                        adapter.setData(entrustList);
                        AccountSummary.replaceOrders(orders);
                    } else {
                        StaticToast.showShort(result.getErrMsg());
                    }
                }

                @Override
                public void onError(Throwable t) {
                    super.onError(t);
                    // When the direct request fails, the fragment falls back to OrderManager. Its
                    // result comes back through receiveOrdersEvent.
                    OrderManager.getInstance().requestOrders();
                }
            });
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // enterPage is reset before reloading, so one clearOrders causes exactly one reload.
        if (adapter != null && getCurrentUser() != null && enterPage) {
            enterPage = false;
            requestOrders();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends any open refresh header or footer when the view is torn down; root is kept, so
        // onCreateView reuses the same refresh layout.
        if (refreshLayout != null) {
            refreshLayout.closeHeaderOrFooter();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Orders are requested again each time the page becomes visible to a signed-in user;
        // requestOrders itself checks the token.
        if (isVisibleToUser && getCurrentUser() != null) {
            requestOrders();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveOrdersEvent(List<OrderModel> positions) {
        // Ignored when the activity is gone or the views were never built; the incoming list is
        // not stored in that case.
        if (getActivity() == null || getActivity().isFinishing() || refreshLayout == null) {
            return;
        }
        refreshLayout.finishRefresh();
        // A null list only stops the refresh indicator and leaves the current rows as they are.
        if (positions != null) {
            setOrders(positions);
            adapter.setData(entrustList);
            AccountSummary.replaceOrders(positions);
        }
    }

    private class EntrustAdapter extends BaseRecyclerAdapter {
        /**
         * Captured when the adapter is created, so row times are compared against that day rather
         * than the day of binding.
         */
        private Date today = new Date();

        @Override
        public void onBindHolder(BaseViewHolder holder, int position, Object data, Object payloads) {
            bindItem(holder, position, ((OrderModel) data), payloads);
        }

        EntrustAdapter(Context context, List<OrderModel> dataList, int layoutId) {
            super(context, dataList, layoutId);
        }

        public void bindItem(final BaseViewHolder holder, final int position, final OrderModel model, Object payloads) {
            holder.setText(R.id.tv_name, model.product != null && StringUtils.isNotBlank(model.product.name) ? model.product.name : "- -");
            View view_direction = holder.getView(R.id.view_direction);
            TextView tv_direction = holder.getView(R.id.text_direction);
            TextView tv_deal_time = holder.getView(R.id.tv_deal_time);
            TextView current_price = holder.getView(R.id.current_price);
            TextView tv_status_fiv = holder.getView(R.id.tv_status_fiv);

            ImageView iv_cancel = holder.getView(R.id.cancel_order_fiv);
            ImageView iv_limit = holder.getView(R.id.iv_limit_cancel);
            BorderTextView tv_type = holder.getView(R.id.type);
            TextView tv_qty = holder.getView(R.id.tv_qty);


            // Any non-blank side name other than the full buy label is shown as a sell, in green.
            if (StringUtils.isNotBlank(model.side_name)) {
                if (buyFullStr.equals(model.side_name)) {
                    //买入
                    view_direction.setBackgroundColor(colorRed);
                    tv_direction.setTextColor(colorRed);
                    tv_direction.setText(buyStr);
                } else {
                    //卖出
                    view_direction.setBackgroundColor(colorGreen);
                    tv_direction.setTextColor(colorGreen);
                    tv_direction.setText(saleStr);
                }
            }
            // A partly filled order shows "filled/real", with the filled part and the slash in
            // color_33. For example, filled "2" and real "5" give "2/5", with the span over the
            // first two characters.
            if (model.filledQty != 0) {
                SpannableStringBuilder style = null;
                String filledQtyShow = model.getFilledQtyStr() + "/";
                style = new SpannableStringBuilder(filledQtyShow);
                style.append(model.getRealQtyStr());
                style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_33)), 0, filledQtyShow.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                tv_qty.setText(style);
            } else {
                tv_qty.setText(model.getRealQtyStr());
            }
            if (StringUtils.isNotBlank(model.last_updated)) {
                try {
                    // A time on the adapter's day is shown as MM-dd HH:mm:ss, without the year.
                    // Other days show the raw string, and a value that fails to parse shows "- -".
                    Date date = DateUtils.parseDate(model.last_updated, "yyyy-MM-dd HH:mm:ss");
                    boolean sameDay = DateUtils.isSameDay(today, date);
                    tv_deal_time.setText(sameDay ? DateTimeHelper.format(date, "MM-dd HH:mm:ss") : model.last_updated);
                } catch (Exception e) {
                    tv_deal_time.setText("- -");
                }
            } else {
                tv_deal_time.setText("- -");
            }
            tv_status_fiv.setText(StringUtils.isNotBlank(model.status_name) ? model.status_name : "- -");
            // Child rows are selected and shorter, and show the limit icon in place of status,
            // quantity, time and direction. The cancel icon appears only on non-child orders that
            // can be cancelled.
            holder.itemView.setSelected(model.isChild);
            iv_limit.setVisibility(model.isChild ? View.VISIBLE : View.GONE);
            tv_status_fiv.setVisibility(model.isChild ? View.GONE : View.VISIBLE);
            iv_cancel.setVisibility(model.can_cancel && !model.isChild ? View.VISIBLE : View.GONE);
            holder.getView(R.id.tv_qty).setVisibility(model.isChild ? View.GONE : View.VISIBLE);
            tv_deal_time.setVisibility(model.isChild ? View.GONE : View.VISIBLE);
            view_direction.setVisibility(model.isChild ? View.GONE : View.VISIBLE);
            tv_direction.setVisibility(model.isChild ? View.GONE : View.VISIBLE);
            holder.itemView.getLayoutParams().height =
                    model.isChild ? childHeight : parentHeight;
            if (StringUtils.isNotBlank(model.custom_typ_name)) {
                tv_type.setText(model.custom_typ_name);
            }
            // A price of exactly 0.0 shows "- -"; any other price is formatted with model.pc.
            current_price.setText((model.price == 0.0 ? "- -" : NumberFormatUtil.formatDecimal(model.pc, Double.valueOf(model.price))));
            // One listener serves both the cancel and limit icons. It needs a non-blank model id
            // and a signed-in user; otherwise it shows the missing-order toast.
            View.OnClickListener barClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (StringUtils.isNoneBlank(model.id) && getCurrentUser() != null) {
                        (new AlertDialog.Builder(getActivity())).setMessage(getString(R.string.sure_to_delete_order))
                                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The row switches to the canceling state locally before
                                        // the request is sent, without waiting for a response.
                                        iv_cancel.setVisibility(View.GONE);
                                        tv_status_fiv.setText(getString(R.string.canceling));
                                        OrderManager.getInstance().cancelOrder(model.orderId,model.symobl);
                                    }
                                }).setNegativeButton(getString(R.string.cancel), null)
                                .create().show();
                    } else {
                        StaticToast.showShort(getContext().getString(R.string.order_is_inexistence));
                    }
                }
            };
            iv_limit.setOnClickListener(barClickListener);
            iv_cancel.setOnClickListener(barClickListener);

            holder.itemView.setOnClickListener(view -> onItemClick(model, view));

        }

        private void onItemClick(OrderModel model, View view) {
            // Opens the trading screen only when the order carries a product with an id.
            if (model.product != null && model.product.id != null) {
                DealActivity.start(context, model.product.id, model.product.symbol);
            }
        }
    }


    /**
     * Groups are ordered by the updateTime of their first element, newest first, so this must run
     * after sortGroups has sorted each group. The times are compared directly, so large gaps keep
     * their order.
     */
    Comparator<List<OrderModel>> comparator = (list1, list2) -> Long.compare(list2.get(0).updateTime, list1.get(0).updateTime);
    /**
     * When both orders have a "p"/"l" id, or both have the same status, an order whose type name
     * contains "止盈" comes first; if both or neither do, they compare as equal. A null
     * custom_typ_name counts as not containing it.
     */
    Comparator<OrderModel> comparator2 = (o1, o2) -> {
        if (StringUtils.startsWithAny(o1.orderId, "p", "l")
                && StringUtils.startsWithAny(o2.orderId, "p", "l")) {
            return Boolean.compare(StringUtils.contains(o2.custom_typ_name, "止盈"),
                    StringUtils.contains(o1.custom_typ_name, "止盈"));

        }
        if (o2.status == o1.status) {
            return Boolean.compare(StringUtils.contains(o2.custom_typ_name, "止盈"),
                    StringUtils.contains(o1.custom_typ_name, "止盈"));
        }
        // Otherwise the higher status sorts first. For example, with o1 at status 1 and o2 at
        // status 3 this returns 2, so the status-3 order comes ahead.
        return o2.status - o1.status;
    };

    /**
     * Working collections rebuilt by setOrders: groupMap maps an id suffix to its orders, and
     * groupedList holds those groups for sorting before they are flattened into entrustList.
     */
    List<List<OrderModel>> groupedList = new ArrayList<>();
    Map<String, List<OrderModel>> groupMap = new HashMap<>();

    private void sortGroups() {
        for (Map.Entry<String, List<OrderModel>> item : groupMap.entrySet()) {
            List<OrderModel> models = item.getValue();
            // Groups of two or more are sorted with comparator2. If every order in the group has a
            // "p" or "l" id, there is no main order, so all of them are shown as ordinary rows.
            if (models.size() >= 2) {
                Collections.sort(models, comparator2);
                boolean hasParent = hasMainOrder(models);
                if (!hasParent) {
                    for (int j = 0; j < models.size(); j++) {
                        models.get(j).isChild = false;
                    }
                }
            } else {
                // A lone order is never shown as a child, whatever its prefix.
                OrderModel model = models.get(0);
                if (model.isChild)
                    model.isChild = false;
            }
            // Groups are appended in HashMap iteration order, which has no meaning here; setOrders
            // sorts them afterwards.
            groupedList.add(models);
        }
    }

    /**
     * True when at least one order lacks the "p"/"l" prefix; a null orderId counts as such an
     * order, since startsWithAny returns false for null.
     */
    private boolean hasMainOrder(List<OrderModel> models) {
        for (int i = 0; i < models.size(); i++) {
            OrderModel model = models.get(i);
            if (!StringUtils.startsWithAny(model.orderId, "p", "l")) return true;
        }
        return false;
    }


    /**
     * Returns the stored group, or a new empty list that is not yet in the map; setOrders then
     * puts it under the key.
     */
    public List<OrderModel> getGroup(String key) {
        List<OrderModel> lst = groupMap.get(key);
        if (lst == null) {
            lst = new ArrayList<>();
        }
        return lst;
    }

    private void setOrders(List<OrderModel> orders) {
        // The list is cleared in place rather than replaced, keeping the instance the adapter
        // already holds.
        if(entrustList == null) {
            entrustList = new ArrayList<>();
        } else {
            entrustList.clear();
        }
        groupMap.clear();
        groupedList.clear();
        // With null or empty input the map and lists stay empty, and the adapter is left showing
        // no rows.
        if (orders != null && !orders.isEmpty()) {
            for (OrderModel i : orders) {
                // Orders with a "p" or "l" prefix start out as children, and sortGroups may clear
                // the flag later. The substring below needs a non-null orderId of at least two
                // characters, or it throws.
                i.isChild = StringUtils.startsWithAny(i.orderId, "p", "l");
                // orders are grouped by their id without the two-character prefix
                String key = i.orderId.substring(2);
                List<OrderModel> lst = getGroup(key);
                lst.add(i);
                groupMap.put(key, lst);
            }
            sortGroups();
            if (comparator != null) {
                Collections.sort(groupedList, comparator);
            }
            // Flattening appends whole groups, so orders sharing an id suffix stay next to each
            // other in the list.
            for (int i = 0; i < groupedList.size(); i++) {
                entrustList.addAll(groupedList.get(i));
            }
        }
    }
}
