/*
 * Builds the discovery screen: a swipe-to-refresh page with banner, competition and hot-product
 * sections, shortcut tiles, and a two-tab pager of trader order lists (recommended and current)
 * that load page by page. A swipe refresh reloads the first page of the visible tab, then asks
 * each section to reload and requests notices until one successful notices response has arrived.
 * Notices are sorted into pop-up, bottom-bar and dialog slots, and a pop-up or bottom-bar notice
 * is shown only when its title differs from the one stored in preferences. Each tab keeps its own
 * params map, last-loaded page number and in-flight call, and that call is cancelled before the
 * next request and on release. A sticky user event keeps the current user and the sign-in badge in
 * sync, and rebinds the lists so the follow button is hidden on the user's own orders.
 */
package com.solbetia.xcfd.ui.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.flyco.tablayout.SlidingTabLayout;
import com.meiqia.meiqiasdk.util.MQUtils;
import com.solbetia.xcfd.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.adapter.commonAdapter.ViewPagerAdapter;
import com.solbetia.xcfd.event2.SignedInEvent;
import com.solbetia.xcfd.event2.UserEvent;
import com.solbetia.xcfd.callback.LoadMoreListener;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.NoticesModel;
import com.solbetia.xcfd.model.OrderModel;
import com.solbetia.xcfd.model.ShareOrder;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.AppApi;
import com.solbetia.xcfd.net.requests.OrderRequests;
import com.solbetia.xcfd.trade.WebSocketConfig;
import com.solbetia.xcfd.ui.activity.ActivityAttentionMaster;
import com.solbetia.xcfd.ui.activity.ActivityClassifyRank;
import com.solbetia.xcfd.ui.activity.JinshiActivity;
import com.solbetia.xcfd.ui.activity.LoginRegisterActivity;
import com.solbetia.xcfd.ui.activity.SignInActivity;
import com.solbetia.xcfd.ui.activity.TradeAnalyzeActivity;
import com.solbetia.xcfd.ui.activity.VideoListActivity;
import com.solbetia.xcfd.ui.dialog.FollowOrderDialog;
import com.solbetia.xcfd.ui.dialog.NoticeDialog;
import com.solbetia.xcfd.ui.dialog.PopNoticeDialog;
import com.solbetia.xcfd.ui.view.DiscoveryBannerImageLayout;
import com.solbetia.xcfd.ui.view.DiscoveryCompetitonlayout;
import com.solbetia.xcfd.ui.view.DiscoveryTopImageLayout;
import com.solbetia.xcfd.ui.widget.HotProductLayout;
import com.solbetia.xcfd.ui.widget.RefreshLayout;
import com.solbetia.xcfd.util.RxBus;
import com.solbetia.xcfd.util.MQUtil;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.ImageLoader2;
import com.solbetia.xcfd.util.AppSettings;
import com.solbetia.xcfd.util.PageParams;
import com.solbetia.xcfd.util.PrefUtils;
import com.solbetia.xcfd.util.TimeUtils2;
import com.solbetia.xcfd.util.DateTimeHelper;
import com.solbetia.xcfd.net.RequestCallback;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

import io.reactivex.functions.Consumer;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * 发现首页
 */
public class DiscoveryFragment extends BaseFragment {

    private RefreshLayout refreshLayout;
    public DiscoveryTopImageLayout topImageLayout;
    private DiscoveryBannerImageLayout bannerLayout;
    private DiscoveryCompetitonlayout competitionLayout;
    private HotProductLayout hotProductLayout;

    /**
     * Feeds pager tab index 1 (current masters). recommendMasterAdapter feeds tab index 0,
     * matching the order in which setupViews fills the pager list.
     */
    private MasterAdapter currentMasterAdapter;
    private MasterAdapter recommendMasterAdapter;

    private SlidingTabLayout slidingTabLayout;
    private ViewPager masterViewPager;

    private AppBarLayout appBarLayout;
    private View toSignView;
    private View bottomNoticeLayout;
    private TextView noticeContentText;
    /**
     * Last user delivered by UserEvent, or null when the event carried none. The list binder reads
     * it to hide the follow button on the user's own orders.
     */
    private UserModel currentUser;
    /**
     * Page number taken from the last successful response header for each tab. Load-more asks for
     * this value plus one. Both start at 0, so a load-more before any response asks for page 1.
     */
    protected int currentPage;
    protected int recommendPage;
    /**
     * Per-tab query maps. "per_page" is set once to 10, and "page" is overwritten on every load.
     */
    private Map<String, Object> currentMasterParams;
    private Map<String, Object> recommendMasterParams;
    /**
     * Latest request per tab. Each is cancelled before a new request for the same tab is issued,
     * and again in onRelease.
     */
    private Call<ListsModel.OrderList> currentMasterCall;
    private Call<ListsModel.OrderList> recommendMasterCall;
    private Call<NoticesModel> noticesCall;

    /**
     * Set on the first successful notices response. After that, refreshes skip the notices request
     * entirely.
     */
    private boolean noticesLoaded;
    /**
     * Pop-up notices keyed by pop_type (0 or 1). Only the first notice of each type is kept, and
     * entries are never removed, so later responses cannot replace them.
     */
    SparseArrayCompat<NoticesModel.Notices> popNotices = new SparseArrayCompat<>();
    /**
     * First category 1 and first category 2 notice seen. They are never reset, so they survive
     * later responses.
     */
    NoticesModel.Notices bottomNotice;
    NoticesModel.Notices dialogNotice;

    /**
     * Created on the first follow tap that passes the login check, then reused for every later
     * order.
     */
    private FollowOrderDialog orderDialog;

    /**
     * Cached root view. When the fragment's view is created again the same tree is returned, so
     * binding, setup and bus registration run only once per fragment instance.
     */
    private View rootView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.discovery_fragment_layout, container, false);
            bindViews(rootView);
            setupViews();
            registerBusEvents();
        }
        return rootView;
    }

    /**
     * Looks up the views this fragment drives. The five shortcut tiles and the notice close icon
     * all route to the shared clickListener. toSignView is kept as a field because the sign-in and
     * user events toggle it.
     */
    private void bindViews(View rootView) {
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.app_bar_layout);
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refresh_layout);

        View singInView = rootView.findViewById(R.id.sing_in);
        View masterView = rootView.findViewById(R.id.master);
        View listView = rootView.findViewById(R.id.list);
        View schoolView = rootView.findViewById(R.id.solbetia_school);
        View gameView = rootView.findViewById(R.id.game);
        toSignView = rootView.findViewById(R.id.to_sign);

        topImageLayout = (DiscoveryTopImageLayout) rootView.findViewById(R.id.top_image_layout);
        bannerLayout = (DiscoveryBannerImageLayout) rootView.findViewById(R.id.image_banner_layout);
        competitionLayout = (DiscoveryCompetitonlayout) rootView.findViewById(R.id.discovery_competiton_layout);
        hotProductLayout = (HotProductLayout) rootView.findViewById(R.id.hot_product);

        slidingTabLayout = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tablayout);
        masterViewPager = (ViewPager) rootView.findViewById(R.id.master_view_pager);

        bottomNoticeLayout = rootView.findViewById(R.id.bottom_notice_layout);

        ImageView cancelNoticeView = (ImageView) rootView.findViewById(R.id.iv_notice_cancle);
        noticeContentText = (TextView) rootView.findViewById(R.id.tv_notice_content);
        cancelNoticeView.setOnClickListener(clickListener);

        singInView.setOnClickListener(clickListener);
        masterView.setOnClickListener(clickListener);
        listView.setOnClickListener(clickListener);
        schoolView.setOnClickListener(clickListener);
        gameView.setOnClickListener(clickListener);
    }

    private void setupViews() {
        // Each tab gets its own map from PageParams, so changing one tab's "page" never affects
        // the other tab.
        currentMasterParams = PageParams.getInstance().newParams();
        currentMasterParams.put("per_page", 10);

        recommendMasterParams = PageParams.getInstance().newParams();
        recommendMasterParams.put("per_page", 10);

        //监听AppBarLayout 偏移状态
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Pull-to-refresh is allowed only while the app bar is fully expanded (offset 0).
                // Once it collapses, the offset is negative (for example -120), refresh is
                // disabled, and a downward drag scrolls the content instead.
                refreshLayout.setEnabled(verticalOffset >= 0);
            }
        });

        // The adapters must exist before the lists, the pager and the load-more listeners below
        // reference them.
        initMasterAdapters();

        // 策略交易大师
        String[] masterTitles = new String[]{getString(R.string.recommend_master), getString(R.string.current_master)};

        // Pager index 0 is the recommend list and index 1 is the current list. loadMasters and
        // onPageSelected rely on the same indices.
        List<RecyclerView> recyclerViews = new ArrayList<>();
        recyclerViews.add(createMasterList());
        recyclerViews.add(createMasterList());

        recyclerViews.get(0).setAdapter(recommendMasterAdapter);
        recyclerViews.get(1).setAdapter(currentMasterAdapter);

        ViewPagerAdapter<RecyclerView> masterSectionsPagerAdapter = new ViewPagerAdapter<>(recyclerViews);
        masterViewPager.setAdapter(masterSectionsPagerAdapter);
        slidingTabLayout.setViewPager(masterViewPager, masterTitles);
        masterViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Fetches a tab's first page lazily when it is selected while still empty. A tab
                // that already has items is not refetched on a tab switch.
                if (position == 0 && (recommendMasterAdapter.getRealItemCount() == 0)) {
                    loadMasters(position, false);
                } else if (position == 1 && (currentMasterAdapter.getRealItemCount() == 0)) {
                    loadMasters(position, false);
                }
            }
        });

        refreshLayout.setOnSwipeRefreshListener(new RefreshLayout.SwipeRefreshListener() {
            @Override
            public void onSwipeRefresh() {
                // Reloads only the visible tab's first page; the other tab keeps whatever it has.
                // The remaining page sections are then reloaded.
                loadMasters(masterViewPager.getCurrentItem(), false);
                refreshMasterData();
            }
        });

        // Load-more is wired on both adapters. It loads whichever tab is visible.
        recommendMasterAdapter.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void loadMore() {
                loadMasters(masterViewPager.getCurrentItem(), true);
            }
        });

        currentMasterAdapter.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void loadMore() {
                loadMasters(masterViewPager.getCurrentItem(), true);
            }
        });

        // Called last, so the swipe listener above is already attached when the automatic refresh
        // starts.
        startRefreshing();
    }

    private void registerBusEvents() {
        // A sticky subscription also receives the most recently posted UserEvent on registration,
        // so the badge and current user are set even if the event was posted before this fragment
        // existed. The disposable is handed to the base fragment.
        addDisposable(RxBus.getInstance().subscribeSticky(UserEvent.class, event -> onUserUpdated(event)));

        addDisposable(RxBus.getInstance().subscribe(SignedInEvent.class, new Consumer<SignedInEvent>() {
            @Override
            public void accept(SignedInEvent baseEvent) throws Exception {
                // Ignores the event when the fragment has no live activity.
                if (getActivity() == null || getActivity().isFinishing()) return;
                toSignView.setVisibility(View.GONE);
            }
        }));
    }

    /**
     * Keeps the sign badge in step with the user. It is hidden when the user's last_sign_in_date
     * starts with the string DateTimeHelper gives for today. A null user or any other date shows
     * it. Lists that already hold items are rebound so the follow-button visibility reflects the
     * new user, while empty lists are skipped.
     */
    private void onUserUpdated(UserEvent event) throws Exception {
        currentUser = event.user;
        if (event.user != null && StringUtils.startsWith(event.user.last_sign_in_date, DateTimeHelper.getCurrentDate())) {
            if (toSignView != null) {
                toSignView.setVisibility(View.GONE);
            }
        } else {
            if (toSignView != null) {
                toSignView.setVisibility(View.VISIBLE);
            }
        }

        if (currentMasterAdapter != null && currentMasterAdapter.getRealItemCount() != 0) {
            currentMasterAdapter.notifyDataSetChanged();
        }

        if (recommendMasterAdapter != null && recommendMasterAdapter.getRealItemCount() != 0) {
            recommendMasterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Both adapters start with null data and share one item layout. A tap opens trade analysis for
     * the order's user, and orders without a user ignore the tap.
     */
    protected void initMasterAdapters() {
        currentMasterAdapter = new MasterAdapter(getActivity(), null, R.layout.item_discovery_master);
        currentMasterAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<OrderModel>() {
            @Override
            public void onItemClick(BaseViewHolder holder, int position, OrderModel item) {
                if (item.user == null) return;

                TradeAnalyzeActivity.start(getActivity(), item.user.id, String.valueOf(2), 0);
            }
        });

        recommendMasterAdapter = new MasterAdapter(getActivity(), null, R.layout.item_discovery_master);
        recommendMasterAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<OrderModel>() {
            public void onItemClick(BaseViewHolder holder, int position, OrderModel item) {
                if (item.user == null) return;
                TradeAnalyzeActivity.start(getActivity(), item.user.id, String.valueOf(2), 0);
            }
        });
    }

    /**
     * Creates one RecyclerView per tab. The item decoration puts a 10dp top gap above the item at
     * adapter position 0 only, so later items sit flush.
     */
    private RecyclerView createMasterList() {
        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setBackgroundResource(R.color.white);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        final int margin = DensityUtils.dp2px(10f);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                outRect.top = (position == 0 ? margin : 0);
            }
        });
        return recyclerView;
    }

    /**
     * 刷新策略交易大师列表数据
     */
    public void loadMasters(int currentPageIndex, boolean loadMore) {
        // Index 0 loads the recommend tab and index 1 the current tab; any other index does
        // nothing.
        if (currentPageIndex == 0) {
            // Cancels the tab's previous request before issuing a new one, so a late page from it
            // cannot land on top of the new one.
            if (recommendMasterCall != null) recommendMasterCall.cancel();
            if (loadMore) {
                // Load-more asks for the page after the last one received: with recommendPage at 2
                // it requests page 3. A refresh resets to page 1. The page counter itself changes
                // only in the response callback.
                recommendMasterParams.put("page", recommendPage + 1);
            } else {
                recommendMasterParams.put("page", 1);
            }
            recommendMasterCall = OrderRequests.getRecommendMaster(recommendMasterCallback, recommendMasterParams);
        } else if (currentPageIndex == 1) {
            if (currentMasterCall != null) currentMasterCall.cancel();
            if (loadMore) {
                currentMasterParams.put("page", currentPage + 1);
            } else {
                currentMasterParams.put("page", 1);
            }
            currentMasterCall = OrderRequests.getCurrentMaster(currentMasterCallback, currentMasterParams);
        }
    }

    /**
     * 刷新页面模块数据
     */
    private void refreshMasterData() {
        // Reloads the top images every time. The banner reloads only when it is not currently
        // shown. Notices are requested only until one succeeds, and that request passes the
        // current tab's params map.
        topImageLayout.loadBanners();
        if (!bannerLayout.isShown())
            bannerLayout.loadBanners();
        hotProductLayout.requestData();
        if (!noticesLoaded) noticesCall = AppApi.getNotices(currentMasterParams, noticesCallback);
        competitionLayout.loadCompetitionUsers();
    }

    /**
     * Called by both list callbacks after any response that reaches them while the activity is
     * alive, whether it succeeded or not.
     */
    public void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.finishRefreshing();
        }
    }

    public void startRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stays null for tiles that start their own screen or only hide a view. Only a
            // non-null intent is launched below, with request code 0 and the slide-in transition.
            Intent intent = null;
            switch (v.getId()) {
                case R.id.solbetia_school:
                    VideoListActivity.start(getActivity());
                    break;
                case R.id.sing_in:    // 签到
                    // A signed-out user goes straight to login, started without the custom
                    // transition.
                    if (getCurrentUser() == null) {
                        startActivity(new Intent(getActivity(), LoginRegisterActivity.class));
                    } else {
                        intent = new Intent(getActivity(), SignInActivity.class);
                    }
                    break;
                case R.id.list:
                    intent = new Intent(getActivity(), ActivityClassifyRank.class);
                    break;
                case R.id.master:
                    intent = new Intent(getActivity(), ActivityAttentionMaster.class);
                    break;
                case R.id.game:
                    JinshiActivity.start(getActivity(), 0);
                    break;
                case R.id.iv_notice_cancle:
                    // Hides the bottom notice early; the delayed hide in showBottomNotice then
                    // only sets GONE again.
                    bottomNoticeLayout.setVisibility(View.GONE);
                    break;
            }
            if (intent != null && getActivity() != null) {
                startActivityForResult(intent, 0);
                getActivity().overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
            }
        }
    };

    /**
     * 战略交易大师item
     */
    private class MasterAdapter extends BaseRecyclerAdapter<OrderModel> {

        MasterAdapter(Context context, List<OrderModel> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void onBindHolder(BaseViewHolder holder, int position, OrderModel item, Object payload) {
            // The same variable is reused for price decimals and then for the max-profit decimals.
            int precision;
            TextView winRateText = (TextView) holder.getView(R.id.tv_win_rate);
            TextView maxProfitRateText = (TextView) holder.getView(R.id.tv_max_profit_rate);
            TextView dealTimeText = (TextView) holder.getView(R.id.tv_deal_time);
            View followOrder = holder.getView(R.id.follow_order);

            ImageLoader2.loadAvatar(getActivity(), item.user != null ? item.user.avatar_url : null, (ImageView) holder.getView(R.id.iv_avatar));
            holder.setText(R.id.tv_user_name, item.user != null ? item.user.name : "- -");
            holder.setText(R.id.tv_product_name, item.product != null ? item.product.name : "- -");
            holder.setText(R.id.tv_deal_type, item.side_name);

            // Price decimals come from the product, falling back to 2 when the product is missing
            // or its precision is 0.
            precision = item.product == null || item.product.precision == 0 ? 2 : item.product.precision;
            holder.setText(R.id.tv_deal_price, NumberFormatUtil.formatDecimal(precision, item.avg_px));

            // A max profit of 1000 or more is shown with 0 decimals, and anything lower with 1. A
            // value of exactly 0 is drawn gray, as is a win rate of 0.
            precision = (item.user.max_profit >= 1000) ? 0 : 1;
            maxProfitRateText.setText(NumberFormatUtil.formatPercentFixed(precision, item.user.max_profit));
            maxProfitRateText.setTextColor(item.user.max_profit == 0 ? getResources().getColor(R.color.gray) : getResources().getColor(R.color.theme_color));

            winRateText.setText(NumberFormatUtil.formatPercentFixed(1, item.user.winning_percentage));
            winRateText.setTextColor(item.user.winning_percentage == 0 ? getResources().getColor(R.color.gray) : getResources().getColor(R.color.theme_color));

            holder.setText(R.id.tv_cost_ratio, NumberUtils.toDouble(item.cost_ratio) > 0 ? NumberFormatUtil.formatPercentFixed(2, item.cost_ratio) : "- -");

            // last_updated is parsed as ISO 8601 with a time zone and shown as a span relative to
            // now. A blank or unparsable value shows "- -".
            if (StringUtils.isNotBlank(item.last_updated)) {
                try {
                    Date date = DateFormatUtils.ISO_8601_EXTENDED_DATETIME_TIME_ZONE_FORMAT.parse(item.last_updated);
                    dealTimeText.setText(TimeUtils2.getFriendlyTimeSpanByNow(date));
                } catch (ParseException e) {
                    dealTimeText.setText("- -");
                }
            } else {
                dealTimeText.setText("- -");
            }

            // Hides the follow button on the current user's own orders. INVISIBLE keeps its layout
            // space so rows stay aligned.
            if (item.user != null && currentUser != null && item.user.id.equals(currentUser.id)) {
                followOrder.setVisibility(View.INVISIBLE);
                followOrder.setClickable(false);
            } else {
                followOrder.setVisibility(View.VISIBLE);
                followOrder.setClickable(true);
            }

            // The listener is attached again on every bind so it captures the item currently bound
            // to this recycled holder.
            followOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs when the follow button is tapped. An order without a product has no
                    // symbol to follow, so the tap does nothing.
                    if (item.product == null) return;
                    ShareOrder shareOrder = new ShareOrder();
                    // The slash is stripped from the product symbol, so "AB/CD" becomes "ABCD",
                    // and the Chinese name is looked up by the stripped symbol.
                    shareOrder.symbol = item.product.symbol.replace("/", "");
                    shareOrder.symbolzh = WebSocketConfig.getCnName(shareOrder.symbol);
                    shareOrder.avgPrice = NumberUtils.toDouble(item.avg_px);
                    shareOrder.orderId = item.orderId;
                    // cost_ratio holds a percentage and is converted to a fraction: "25" becomes
                    // 0.25.
                    shareOrder.holdRatio = NumberUtils.toDouble(item.cost_ratio) / 100.0;
                    // side 1 maps to buy = 1, and any other side value maps to 0.
                    shareOrder.buy = item.side == 1 ? 1 : 0;
                    // The orderId that reaches the dialog is extra_ref_id, because it is assigned
                    // after item.orderId.
                    shareOrder.orderId = item.extra_ref_id;
                    if (item.account != null) shareOrder.userId = item.account.account;
                    try {
                        // Parsing is skipped when last_updated is blank. On a ParseException the
                        // timestamp keeps its default and the dialog still opens.
                        if (StringUtils.isNotBlank(item.last_updated))
                            shareOrder.timestamp = DateFormatUtils.ISO_8601_EXTENDED_DATETIME_TIME_ZONE_FORMAT.parse(item.last_updated).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Signed-out users get no dialog, and the tap has no other visible effect.
                    if (getCurrentUser() == null) return;
                    if (orderDialog == null) {
                        orderDialog = new FollowOrderDialog(getActivity());
                    }

                    // Exceptions from filling or showing the dialog are printed and swallowed, so
                    // a bad order cannot crash the screen.
                    try {
                        orderDialog.setOrder(shareOrder, 0);
                        orderDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 请求当前大师交易列表数据
     */
    RequestCallback<ListsModel.OrderList> currentMasterCallback = new RequestCallback<ListsModel.OrderList>() {
        // Ignores the response when the activity is gone. Otherwise it always stops the refresh
        // indicator, keeps the current rows on failure, and on success hands the adapter the
        // orders, the hasMore flag and the page. currentPage is updated in the same expression, so
        // the next load-more asks for header.page + 1.
        @Override
        public void onResp(ListsModel.OrderList orders, HeaderModel header) {
            if (getActivity() == null || getActivity().isFinishing()) return;
            stopRefreshing();

            if (!header.success) return;

            if (currentMasterAdapter != null) {
                currentMasterAdapter.setData(orders.orders, header.hasMore, currentPage = header.page);
            }
        }
    };

    /**
     * Same flow as currentMasterCallback, for the recommend tab and recommendPage.
     */
    RequestCallback<ListsModel.OrderList> recommendMasterCallback = new RequestCallback<ListsModel.OrderList>() {
        @Override
        public void onResp(ListsModel.OrderList orders, HeaderModel header) {
            if (getActivity() == null || getActivity().isFinishing()) return;
            stopRefreshing();

            if (!header.success) return;

            if (recommendMasterAdapter != null) {
                recommendMasterAdapter.setData(orders.orders, header.hasMore, recommendPage = header.page);
            }
        }
    };

    ResponseCallback<NoticesModel> noticesCallback = new ResponseCallback<NoticesModel>() {
        @Override
        public void onResp(NoticesModel data, HeaderModel header) {
            // Returns before noticesLoaded is set when a notice dialog is already showing, so the
            // next refresh requests notices again.
            if (getActivity() == null || getActivity().isFinishing() || AppSettings.getInstance().isNoticeDialogShowing()) return;
            if (!header.success) return;
            noticesLoaded = true;

            if (data != null && data.notices != null && data.notices.size() > 0) {
                for (int i = 0; i < data.notices.size(); i++) {
                    NoticesModel.Notices notices = data.notices.get(i);
                    // Category 0 fills the pop-up slots by pop_type (0 or 1, first of each).
                    // Category 1 fills the bottom notice (first only). Category 2 fills
                    // dialogNotice and stores it in the application. Other categories are ignored.
                    switch (notices.category) {
                        case 0:
                            if (notices.pop_type == 0 && popNotices.get(0) == null) popNotices.put(0, notices);
                            if (notices.pop_type == 1 && popNotices.get(1) == null) popNotices.put(1, notices);
                            break;
                        case 1:
                            if (bottomNotice == null) bottomNotice = notices;
                            break;
                        case 2:
                            if (dialogNotice == null) {
                                dialogNotice = notices;
                            }
                            // Compares the stored preference title with dialogNotice, the first
                            // category 2 notice kept, not with the current loop item. When the
                            // application already holds a notice and the titles match, continue
                            // skips setNotice.
                            if ((SolbeTiaApplication.getInstance().getNotice() != null) && StringUtils.equals(PrefUtils.getString(getString(R.string.notice_type_2)), dialogNotice.title))
                                continue;
                            SolbeTiaApplication.getInstance().setNotice(dialogNotice);
                            break;
                    }
                }
            }
            // Uses the accumulated fields, not just this response. The title checks in both
            // methods keep an already-seen notice from being shown again.
            showPopNotices(popNotices);
            showBottomNotice(bottomNotice);
        }

        // Errors are ignored, and noticesLoaded stays false, so the next refresh retries the
        // request.
        @Override
        public void handleErr(BaseModel data, int code) {
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Hot-product updates run only while the fragment is resumed; onPause turns them off.
        hotProductLayout.setSubscribed(true);   // 看盘刷新
    }

    @Override
    public void onPause() {
        super.onPause();
        hotProductLayout.setSubscribed(false);  // 后台停止刷新
    }

    @Override
    protected void onRelease() {
        // Cancels in-flight requests of every section and both lists. The null checks cover a
        // release that happens before the views were bound or before the first request was made.
        super.onRelease();
        if (competitionLayout != null) {
            competitionLayout.cancelRequest();
        }

        if (currentMasterCall != null) {
            currentMasterCall.cancel();
        }

        if (recommendMasterCall != null) {
            recommendMasterCall.cancel();
        }

        if (topImageLayout != null) {
            topImageLayout.cancelRequest();
        }

        if (bannerLayout != null) {
            bannerLayout.cancelRequest();
        }

        if (hotProductLayout != null) {
            hotProductLayout.cancelRequest();
        }

        if (noticesCall != null) {
            noticesCall.cancel();
        }
    }

    /**
     * The version notice (pop_type 0) takes priority. When its title differs from the stored one,
     * the title is saved, and if the notice is within its date window the dialog is shown and the
     * method returns. Otherwise the test notice (pop_type 1) is checked the same way. The title is
     * saved even for an inactive notice: with "A" stored and an inactive "B" received, the stored
     * title becomes "B", nothing is shown, and "B" is treated as seen on later refreshes.
     */
    private void showPopNotices(final SparseArrayCompat<NoticesModel.Notices> popNotices) {
        if (getActivity() == null || getActivity().isFinishing()) return;

        if (popNotices == null || popNotices.size() == 0) return;

        String versionNameType = getString(R.string.notice_type_0);
        String testNameType = getString(R.string.notice_type_0_1);

        String preVersionTitle = PrefUtils.getString(versionNameType);
        String preTestTitle = PrefUtils.getString(testNameType);

        NoticesModel.Notices versionNotice = popNotices.get(0);
        NoticesModel.Notices testNotice = popNotices.get(1);

        boolean versionUpdate = (versionNotice != null && !StringUtils.equals(versionNotice.title, preVersionTitle));
        if (versionUpdate) {
            PrefUtils.putString(versionNameType, popNotices.get(0).title);
            if (isNoticeActive(versionNotice)) {
                showNoticeDialog(versionNotice);
                return;
            }
        }

        // Also reached when the version notice was new but inactive, so both titles can be saved
        // in one call.
        boolean testUpdate = (testNotice != null && !StringUtils.equals(testNotice.title, preTestTitle));
        if (testUpdate) {
            PrefUtils.putString(testNameType, popNotices.get(1).title);
            if (isNoticeActive(testNotice)) {
                showPopupNotice(testNotice);
            }
            return;
        }
    }

    /**
     * Both dates must be non-blank and parse with the pattern yyyy-MM-dd. The notice is active
     * when now is at or after the parsed begin instant and strictly before the parsed end instant,
     * so the moment the end date parses to is already outside the window. A missing or unparsable
     * date makes it inactive.
     */
    private boolean isNoticeActive(NoticesModel.Notices notice) {
        long now = System.currentTimeMillis();
        if (StringUtils.isNoneBlank(notice.begin_at, notice.end_at)) {
            Date beginDate = DateTimeHelper.parseDate(notice.begin_at, "yyyy-MM-dd");
            Date endDate = DateTimeHelper.parseDate(notice.end_at, "yyyy-MM-dd");
            if (beginDate != null && endDate != null)
                return now >= beginDate.getTime() && now < endDate.getTime();
        }
        return false;
    }

    private void showNoticeDialog(NoticesModel.Notices notice) {
        // Sets the shared flag before showing, so the notices callback skips its work while this
        // dialog is up.
        AppSettings.getInstance().setNoticeDialogShowing(true);
        PopNoticeDialog pop = new PopNoticeDialog(getContext());
        pop.setNotice(notice);
        pop.show();
    }

    private void showPopupNotice(NoticesModel.Notices notice) {
        AppSettings.getInstance().setNoticeDialogShowing(true);
        NoticeDialog dialog = new NoticeDialog(getActivity());
        dialog.showNotice(notice);
        dialog.show();
    }

    /**
     * Shows a bottom notice once per title: the title is saved before the bar appears, so the same
     * title is never shown again. The bar hides itself after 5000 ms unless the activity is gone,
     * and the close icon can hide it sooner.
     */
    private void showBottomNotice(final NoticesModel.Notices bottomNotice) {
        if (getActivity() == null || getActivity().isFinishing()) return;
        String prefKey = getString(R.string.notice_type_1);
        if (bottomNotice == null || StringUtils.equals(PrefUtils.getString(prefKey), bottomNotice.title))
            return;
        PrefUtils.putString(prefKey, bottomNotice.title);
        noticeContentText.setText(bottomNotice.content);
        bottomNoticeLayout.setVisibility(View.VISIBLE);
        // A Handler created with no arguments uses the calling thread's Looper, so the delayed
        // hide runs on that thread.
        Handler handle = new Handler();
        handle.postDelayed(new Runnable() {
            public void run() {
                if (getActivity() == null || getActivity().isFinishing()) return;
                if (bottomNoticeLayout != null) bottomNoticeLayout.setVisibility(View.GONE);
            }
        }, 5000);
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (getActivity() == null || getActivity().isFinishing()) return;
        // Only request code 2 is handled. If the first permission is granted, the conversation is
        // opened; otherwise a no-permission message is shown.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                MQUtil.conversationWrapper(getActivity());    //权限已获取
            } else {
                MQUtils.show(getActivity(), R.string.mq_sdcard_no_permission);
            }
        }
    }
}
