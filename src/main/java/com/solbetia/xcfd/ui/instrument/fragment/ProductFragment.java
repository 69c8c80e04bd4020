/*
 * Shows one category's products in a recycler list, with a sort header and, for two categories, a
 * bar of index quotes above it. requestData fetches the list page and the index set, and the two
 * response callbacks fill in cached socket prices, reset sorting and pass rows to the adapter.
 * When scrolling comes to rest, or a first page arrives, the fragment works out which symbols are
 * on screen and swaps its socket subscriptions so only visible rows and index symbols stay
 * pending. WsPrice events then update matching index views and visible rows in place, and hiding
 * the fragment drops every symbol it subscribed.
 */
package com.solbetia.xcfd.ui.instrument.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.R;
import com.solbetia.xcfd.Constants;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.ProductModel;
import com.solbetia.xcfd.model.websocket.WsPrice;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.ProductApi;
import com.solbetia.xcfd.trade.AccountSummary;
import com.solbetia.xcfd.trade.SockConnectManager;
import com.solbetia.xcfd.ui.activity.DealActivity;
import com.solbetia.xcfd.ui.fragment.SkinBaseRecycleFragment;
import com.solbetia.xcfd.ui.instrument.adapter.ProductAdapter;
import com.solbetia.xcfd.ui.instrument.widget.TopIndexContainer;
import com.solbetia.xcfd.ui.instrument.widget.TopIndexView;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.skin.SkinManager;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.EventTracker;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.MathUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

/**
 * 分类的产品列表fragment
 */
public class ProductFragment extends SkinBaseRecycleFragment {

    private String tag = getClass().getSimpleName();
    private Call<ListsModel.ProductsList> indexCall;
    private Call<ListsModel.ProductsList> listCall;
    private TopIndexContainer indexContainer;
    private ImageView sortIcon;
    private Drawable neutralIcon;
    private Drawable topIcon;
    private Drawable upIcon;
    /**
     * Kept as PAGE_TYPE_FOREX when no arguments are set; it decides whether the index bar appears
     * and is sent as sub_category.
     */
    private int category = Constants.PAGE_TYPE_FOREX;
    private boolean indexEnabled;
    /**
     * One of SORT_DEF, SORT_UP or SORT_DOWN; cycleSortMode steps through them in that order and
     * wraps back to SORT_DEF.
     */
    private int sortMode = SORT_DEF;
    private ProductAdapter adapter;

    /**
     * The category goes into the arguments under "data", so onCreate can read it back even when
     * the fragment is recreated from saved state.
     */
    public static ProductFragment newInstance(int category){
        ProductFragment fragment = new ProductFragment();
        Bundle b = new Bundle();
        b.putInt("data", category);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if (b != null) {
            // Bundle.getInt returns 0 if "data" is missing from a non-null bundle, so that case
            // replaces the forex default with 0.
            category = b.getInt("data");
        }
    }

    @Override
    protected BaseRecyclerAdapter createAdapter() {
        adapter = new ProductAdapter(getActivity(), null, R.layout.optional_product_item);
        // Taps go through onItemClicked, which opens the deal screen only for items that have a
        // non-blank id.
        adapter.setOnItemClickListener((holder, pos, item) -> onItemClicked(holder, pos, item));
        return adapter;
    }

    private void onItemClicked(BaseViewHolder holder, int pos, ProductModel item) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (item != null && !StringUtils.isBlank(item.id)) {
                DealActivity.start(hostContext, item.id, item.symbol);
                // Applies the slide-in-from-right transition to the activity just started.
                getActivity().overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
            }else {
                // Items with no usable id get a long error toast instead of opening the deal
                // screen.
                StaticToast.showLong("加载产品出错");
            }
        }
    }

    @Override
    public void initData() {
        super.initData();
        // indexEnabled must be set before setupHeader runs, because setupHeader uses it to decide
        // whether to build the index bar.
        indexEnabled = shouldShowIndex();
        // Stored in the shared request params, so every getProducts call from requestData is
        // scoped to this category.
        params.put("sub_category", category);

        setupHeader();
        setupScrollListener();
    }

    @Override
    protected void applySkin(){
        super.applySkin();

        updateIndexBackground();
    }

    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Subscriptions are recalculated only when scrolling stops, so a fling doesn't add
                // and remove symbols for every row that passes by. findFirstVisibleItemPosition
                // counts rows that are only partly shown.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int firstCompletelyVisibleItemPosition = manager.findFirstVisibleItemPosition();
                    int lastCompletelyVisibleItemPosition = manager.findLastVisibleItemPosition();
                    updateSubscriptions(firstCompletelyVisibleItemPosition, lastCompletelyVisibleItemPosition);
                }
            }
        });
    }

    private void scheduleVisibleRefresh() {
        if (recyclerView == null || isActivityFinishing()) {
            return;
        }

        // Posting runs the lookup later on the main thread, after the new data has had a chance to
        // be laid out, so the visible positions describe the new rows.
        recyclerView.post(() -> refreshVisibleItems());
    }

    private void refreshVisibleItems() {
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstCompletelyVisibleItemPosition = manager.findFirstVisibleItemPosition();
        int lastCompletelyVisibleItemPosition = manager.findLastVisibleItemPosition();
        updateSubscriptions(firstCompletelyVisibleItemPosition, lastCompletelyVisibleItemPosition);
    }

    private void updatePrices(List<ProductModel> models) {
        if (models == null || models.isEmpty()) {
            return;
        }

        for (ProductModel product : models) {
            String symbol = product.symbol;
            if (symbol == null) {
                continue;
            }

            // The price cache is keyed by the symbol with slashes removed, so "EUR/USD" is looked
            // up as "EURUSD".
            WsPrice cachePrice = AccountSummary.getPrices().get(symbol.replace("/", ""));

            if (cachePrice != null) {
                product.bid_price = cachePrice.bidPrice;
                product.offer_price = cachePrice.askPrice;
                // The displayed price is the bid/ask midpoint. For example, bid 10 and ask 12 give
                // "11.0". Products with no cached quote keep the prices sent by the server.
                product.current_price = String.valueOf((product.bid_price + product.offer_price) / 2d);
            }
        }
    }

    private static final int SORT_DEF = 0;
    private static final int SORT_UP =  1;
    private static final int SORT_DOWN = 2;
    /**
     * Rows in server order, gathered across pages; SORT_DEF brings this order back.
     */
    List<ProductModel> products = new ArrayList<>();
    /**
     * Working copy that gets sorted for SORT_UP and SORT_DOWN, so products itself is never
     * reordered.
     */
    List<ProductModel> backupProducts = new ArrayList<>();

    ResponseCallback<ListsModel.ProductsList> productsListener = new ResponseCallback<ListsModel.ProductsList>() {
        @Override
        public void onResp(ListsModel.ProductsList response, HeaderModel hm) {
            onProducts(response, hm);
        }

        public void onProducts(ListsModel.ProductsList productsList, HeaderModel headerModel) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            // The refresh indicator is stopped before the success check, so a failed response
            // doesn't leave it spinning.
            finishRefresh();

            if (!headerModel.success) {
                return;
            }

            page = headerModel.page;
            if (adapter != null) {
                adapter.setHasMore(headerModel.hasMore);
            }

            List<ProductModel> productArr = productsList.products;
            updatePrices(productArr);

            if (adapter != null) {
                adapter.editMode = false;
            }
            // Page 1 replaces everything and resets sorting to default. Later pages append to both
            // products and the adapter in the order they arrive.
            if (headerModel.page == 1) {

                products.clear();
                if (productArr != null) {
                    products.addAll(productArr);
                }

                resetSort();
                if (adapter != null) {
                    adapter.setData(productArr);
                }

                if (productArr != null) {
                    if (!productArr.isEmpty()) {
                        if (recyclerView != null) {
                            // Subscribes the symbols for the first screen of a new list without
                            // waiting for the user to scroll.
                            scheduleVisibleRefresh();
                        }
                    }
                }
            } else {
                products.addAll(productArr);

                if(adapter != null){
                    adapter.addData(productArr);
                }
            }
        }
    };

    private void onSortClick(View view) {
        cycleSortMode();
        EventTracker.trackInstrumentRank(hostContext);
    }

    private void cycleSortMode() {
        if (sortMode == SORT_DOWN) {
            sortMode = SORT_DEF;
        } else {
            sortMode++;
        }

        updateSortIcon(sortMode);

        List<ProductModel> instruments;
        if (sortMode == SORT_DEF) {
            instruments = products;
            // Passes a new list so products stays a separate object from the list the adapter
            // holds.
            adapter.setData(new ArrayList<>(instruments));
        } else {
                if (adapter.getRealItemCount() > 1) {
                    instruments = adapter.getData();
                    // When the adapter already holds backupProducts, clearing it and then adding
                    // its own elements back would leave it empty. The identity check keeps the
                    // current rows, which are then simply re-sorted.
                    if (instruments != backupProducts) {
                        backupProducts.clear();
                        backupProducts.addAll(instruments);
                    }
                    sortProducts(backupProducts, sortMode);
                    adapter.setData(backupProducts);
                }
        }

            // Re-sorting moves different symbols into view, so subscriptions are recalculated
            // after the reorder.
            if (adapter.getData() != null && adapter.getRealItemCount() > 0 && recyclerView != null) {
                scheduleVisibleRefresh();
            }
    }

    private void sortProducts(List<ProductModel> items, int sortMode) {
        if (items == null || items.size() < 1) {
            return;
        }

        // Percent changes are compared directly as doubles.
        Comparator<ProductModel> comparatorAsc = (o1, o2) -> Double.compare(o1.change_in_percent, o2.change_in_percent);
        Comparator<ProductModel> comparatorDesc = (o1, o2) -> Double.compare(o2.change_in_percent, o1.change_in_percent);
        // SORT_UP puts the largest percent change first. For changes 2.5, -1.0 and 0.3 it gives
        // 2.5, 0.3, -1.0, and SORT_DOWN gives the reverse.
        Collections.sort(items, (sortMode == SORT_UP) ? comparatorDesc : comparatorAsc);
    }

    private void resetSort() {
        sortMode = SORT_DEF;
        updateSortIcon(sortMode);
    }

    private void updateSortIcon(int sortMode) {
        sortIcon.setImageDrawable(iconForSort(sortMode));
    }

    private Drawable iconForSort(int sortMode) {
        // The three drawables are loaded together on first use and reused after that.
        if (neutralIcon == null) {
            neutralIcon = getDrawableCompat(R.drawable.market_ico_mr_skin);
            topIcon = getDrawableCompat(R.drawable.market_ico_top_skin);
            upIcon = getDrawableCompat(R.drawable.market_ico_up_skin);
        }
        if (sortMode == SORT_UP) {
            // SORT_UP, which sorts highest change first, shows the "top" drawable, and SORT_DOWN
            // shows the "up" drawable.
            return  topIcon;
        } else if (sortMode == SORT_DOWN) {
            return  upIcon;
        }
        return  neutralIcon;
    }

    private void updateIndexBackground() {
        if (indexContainer != null) {
            indexContainer.setBackgroundColor(SkinManager.getSkinColor(hostContext, R.color.container_bg_skin));
        }
    }

    /**
     * Only the US-stock and index categories show the index bar.
     */
    private boolean shouldShowIndex() {
        return category == Constants.PAGE_TYPE_STOCK_US
                || category == Constants.PAGE_TYPE_INDEX;
    }

    ResponseCallback<ListsModel.ProductsList> indexListener = new ResponseCallback<ListsModel.ProductsList>() {
        @Override
        public void onResp(ListsModel.ProductsList response, HeaderModel hm) {
            onIndexProducts(response, hm);
        }

        public void onIndexProducts(ListsModel.ProductsList productsList, HeaderModel headerModel) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            if (!headerModel.success) {
                return;
            }

            // An empty or missing index list leaves the bar and indexSymbols as they were.
            if (productsList.products != null && !productsList.products.isEmpty()) {
                updatePrices(productsList.products);
                subscribeSymbols(productsList.products);
                if (indexContainer != null) {
                    indexContainer.setProducts(productsList.products);
                }
            }
        }
    };

    /**
     * visibleSymbols is refilled on each getVisibleSymbols call. subscribedSymbols holds the list
     * symbols this fragment added as pending. indexSymbols holds the index-bar symbols, which
     * scrolling never unsubscribes.
     */
    CopyOnWriteArraySet<String> visibleSymbols = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<String> subscribedSymbols = new CopyOnWriteArraySet<>();
    CopyOnWriteArraySet<String> indexSymbols = new CopyOnWriteArraySet<>();


    private void subscribeSymbols(List<ProductModel> indexProducts) {
        // The earlier index set is replaced, not merged, so symbols that dropped out of the index
        // response stop being tracked here.
        indexSymbols.clear();
        for (ProductModel product : indexProducts) {
            indexSymbols.add(product.symbol);
        }

        if (!indexSymbols.isEmpty()) {
            SockConnectManager.getInstance().addPendingSymbols(indexSymbols);
        }
    }

    private Set<String> getVisibleSymbols(int firstCompletelyVisibleItemPosition, int lastCompletelyVisibleItemPosition) {
        visibleSymbols.clear();

        // Negative positions come from the layout manager when nothing is laid out. In that case
        // the set is returned empty.
        if (firstCompletelyVisibleItemPosition < 0 || lastCompletelyVisibleItemPosition < 0 || adapter == null ||  adapter.getRealItemCount() == 0) {
            return visibleSymbols;
        }

        final List<ProductModel> allItems = adapter.getData();

        if (lastCompletelyVisibleItemPosition >= allItems.size()) {
            // Clamps the range to the data. For example, positions 0..12 over 10 items are scanned
            // as 0..9.
            lastCompletelyVisibleItemPosition = allItems.size() - 1;
        }

        Logger.logVerbose(className, "getSymbolArr: " + firstCompletelyVisibleItemPosition + "," + lastCompletelyVisibleItemPosition);

        for (int i = firstCompletelyVisibleItemPosition; i <= lastCompletelyVisibleItemPosition; i++) {
            ProductModel product = allItems.get(i);
            if (product == null || TextUtils.isEmpty(product.symbol)) {
                continue;
            }
            visibleSymbols.add(product.symbol);
        }

        return visibleSymbols;
    }

    private void updateSubscriptions(int firstVisibleItemPosition, int lastVisibleItemPosition) {
        if (firstVisibleItemPosition < 0 || lastVisibleItemPosition < 0) {
            return;
        }

        Set<String> visibleList = getVisibleSymbols(firstVisibleItemPosition, lastVisibleItemPosition);

        // What remains in subscribedSymbols after these two removals is the list symbols that
        // scrolled off screen. For example, subscribed {A,B,C}, visible {B,C,D} and index {X}
        // leave {A} to unsubscribe, then {B,C,D} becomes the new subscribed set.
        subscribedSymbols.removeAll(visibleList);
        subscribedSymbols.removeAll(indexSymbols);

        if (!subscribedSymbols.isEmpty()) {
            SockConnectManager.getInstance().removePendingSymbols(subscribedSymbols);
        }

        subscribedSymbols.clear();

        if (!visibleList.isEmpty()) {
            // Index symbols are taken out of the visible set so they are only ever tracked in
            // indexSymbols. Otherwise a later scroll could unsubscribe a symbol the index bar
            // still needs.
            visibleList.removeAll(indexSymbols);
            SockConnectManager.getInstance().addPendingSymbols(visibleList);
            subscribedSymbols.addAll(visibleList);
        }
    }

    private void releaseSubscriptions() {
        if (subscribedSymbols == null || indexSymbols == null) {
            return;
        }

        // Index symbols are merged in so one removePendingSymbols call drops both groups. Both
        // sets are then cleared, so the next updateSubscriptions starts from scratch.
        subscribedSymbols.addAll(indexSymbols);

        if (!subscribedSymbols.isEmpty()) {
            SockConnectManager.getInstance().removePendingSymbols(subscribedSymbols);
        }

        subscribedSymbols.clear();
        indexSymbols.clear();
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveWsPriceEvent(WsPrice item) {
        if (item == null || item.symbol == null) {
            return;
        }

        // The same tick can update both an index view and a list row when a symbol appears in
        // both.
        updateIndexPrice(item);
        updateListPrice(item);
    }

    private void updateIndexPrice(WsPrice item) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (indexContainer == null || indexContainer.getIndexes().isEmpty()) {
            return;
        }

        for (TopIndexView indexView : indexContainer.getIndexes()) {
            ProductModel indexModel = indexView.getData();
            // Only the first index view whose symbol matches the tick is considered. The break
            // below ends the loop whether or not that view was updated.
            if (indexModel == null || !StringUtils.equals(indexModel.symbol.replace("/", ""), item.symbol)) {
                continue;
            }

            // Ticks that are not newer than the stored time, including equal times, are ignored,
            // so an out-of-order tick can't roll the price back. A zero price is also skipped.
            if (item.lastUpdateTime > indexModel.t) {
                double newPrice = item.getPrice();
                if (newPrice != 0D) {
                    indexModel.current_price = String.valueOf(newPrice);
                    indexModel.t = item.lastUpdateTime;
                    if (indexModel.prev_close > 0) {
                        // Percent change against the previous close. For example, a close of 200
                        // and a new price of 210 give 5.0. It is skipped when prev_close is not
                        // positive, so there is no division by zero.
                        indexModel.change_in_percent = (newPrice - indexModel.prev_close) * 100 / indexModel.prev_close;
                    }

                    indexView.setData(indexModel);
                    break;
                }
            }
            break;
        }
    }

    private void updateListPrice(WsPrice item) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (adapter == null || adapter.getRealItemCount() == 0) {
            return;
        }

        List<ProductModel> allItems = adapter.getData();
        int firstCompletelyVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        int lastCompletelyVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();

        if (firstCompletelyVisibleItemPosition < 0 || lastCompletelyVisibleItemPosition < 0) {
            return;
        }

        // Only on-screen rows are scanned. Rows off screen keep their last value until the next
        // load fills prices from the cache. The scan stops at the first row whose symbol matches.
        for (int i = firstCompletelyVisibleItemPosition; i <= lastCompletelyVisibleItemPosition; i++) {
            if (allItems.size() <= i) {
                break;
            }

            if (allItems.get(i).symbol.replace("/", "").equals(item.symbol)) {
                if (item.lastUpdateTime > allItems.get(i).t) {
                    double newPrice = item.getPrice();
                    if (newPrice != 0D) {
                        ProductModel outModel = allItems.get(i);
                        outModel.current_price = String.valueOf(newPrice);
                        outModel.t = item.lastUpdateTime;
                        if (outModel.prev_close > 0) {
                            outModel.change_in_percent = (newPrice - outModel.prev_close) * 100 / outModel.prev_close;
                        }
                        adapter.changePosition(i, 0);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void requestData() {
        if (this.productsListener != null) {
            // Any list call still running is cancelled before a new one starts, so only the latest
            // request for this fragment is outstanding.
            if (this.listCall != null) {
                this.listCall.cancel();
            }

            this.listCall = ProductApi.getProducts(this.params, productsListener);
        }

        // The index bar is fetched only for categories that show it, using the category directly
        // rather than the shared params.
        if (this.indexEnabled && this.indexListener != null) {
            if (this.indexCall != null) {
                this.indexCall.cancel();
            }

            this.indexCall = ProductApi.getProductsByCategory(this.indexListener, this.category);
        }
    }

    private void setupHeader() {
        if (getActivity() == null || getActivity().isFinishing()){
            return;
        }

        // Adds a 39dp header row above the list; its ll_range area works as the sort toggle.
        View header = addTopLayoutWithHeight(R.layout.optional_fragment_header, DensityUtils.dp2px(39f));

        View sortButton = header.findViewById(R.id.ll_range);
        sortIcon = (ImageView) header.findViewById(R.id.iv_type);
        sortIcon.setVisibility(View.VISIBLE);
        updateSortIcon(sortMode);
        sortButton.setOnClickListener(v -> onSortClick(v));

        // add index bar on top
        if (indexEnabled) {
            // The null check stops a second index bar from being added if setupHeader runs again.
            if (indexContainer == null) {
                indexContainer = new TopIndexContainer(getActivity());
                updateIndexBackground();
                addTopView(indexContainer);
                // The layout params are read after addTopView because a newly created view only
                // gets them once it is added to a parent. The cast relies on that parent handing
                // out LinearLayout.LayoutParams.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) indexContainer.getLayoutParams();
                lp.height = DensityUtils.dp2px(89f);
                lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
                lp.leftMargin = DensityUtils.dp2px(7f);
                lp.topMargin = DensityUtils.dp2px(9f);
                lp.rightMargin = DensityUtils.dp2px(7f);
                lp.bottomMargin = DensityUtils.dp2px(2f);
            }
        }
    }

    private void cancelRequests() {
        if (this.indexCall != null) {
            this.indexCall.cancel();
        }
        if (this.listCall != null) {
            this.listCall .cancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending requests are cancelled when the view is torn down, so their callbacks can't
        // update views that no longer exist.
        cancelRequests();
    }

    @Override
    public void onVisibleFirst() {
        super.onVisibleFirst();
        refresh(true);
    }

    @Override
    public void onVisibleResume() {
        super.onVisibleResume();
        // Passes true only when the adapter has no rows, so returning to a list that already has
        // content doesn't ask for a full reload.
        refresh(adapter != null && adapter.getRealItemCount() == 0);
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        // Every list and index symbol this fragment made pending is dropped while it is hidden.
        // They are added again when scrolling or the next first-page response recalculates
        // subscriptions.
        releaseSubscriptions();
    }
}
