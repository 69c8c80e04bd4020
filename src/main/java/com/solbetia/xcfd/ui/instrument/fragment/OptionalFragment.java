/*
 * Shows the signed-in user's watched products in a paged list, keeps their prices live from a
 * socket feed, and lets the user reorder, sort by percent change and batch-remove them. Page
 * responses reach productsCallback, which copies cached prices into the models, drops back to the
 * NORMAL sort and replaces or extends the adapter data. allProducts keeps the server order so that
 * NORMAL mode can restore it. When the list is empty, a nested adapter inside the empty view shows
 * hot products, with buttons to add one or all of them. Edit mode, set by setEditMode, enables
 * long-press dragging (sent to the server through sortProduct) and a bottom bar whose checks are
 * shared with the adapter through checkedPositions. Once layout settles or scrolling stops, the
 * visible rows' symbols are subscribed on SockConnectManager, and WsPrice events then update the
 * matching visible row.
 */
package com.solbetia.xcfd.ui.instrument.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.jakewharton.rxbinding2.view.RxView;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.event.SymbolIndexEvent;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.ProductModel;
import com.solbetia.xcfd.model.websocket.WsPrice;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.AppApi;
import com.solbetia.xcfd.net.api.ProductApi;
import com.solbetia.xcfd.trade.AccountSummary;
import com.solbetia.xcfd.trade.SockConnectManager;
import com.solbetia.xcfd.ui.activity.DealActivity;
import com.solbetia.xcfd.ui.activity.LoginRegisterActivity;
import com.solbetia.xcfd.ui.activity.MainActivity;
import com.solbetia.xcfd.ui.popup.guide.GuideState;
import com.solbetia.xcfd.ui.popup.guide.OptionalGuidePopup;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.fragment.SkinBaseRecycleFragment;
import com.solbetia.xcfd.ui.instrument.adapter.ProductAdapter;
import com.solbetia.xcfd.util.MathUtils;
import com.solbetia.xcfd.util.RxBus;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.EventTracker;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.ListUtils;
import org.apache.commons.lang3.StringUtils;
import com.solbetia.xcfd.util.SearchLauncher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.functions.Consumer;
import retrofit2.Call;

public class OptionalFragment extends SkinBaseRecycleFragment {

    /**
     * Sort modes that switchSortMode cycles in the order 0, 1, 2, 0. STATUS_UP orders by
     * change_in_percent from high to low, and STATUS_DOWN from low to high.
     */
    private static final int STATUS_NORMAL = 0;
    private static final int STATUS_UP = 1;
    private static final int STATUS_DOWN = 2;


    /**
     * Ids that the remove button collects from the checked rows, then sends in one request through
     * deleteSelected. It is cleared at the start of each removal.
     */
    List<String> removedIds = new ArrayList<>();
    /**
     * Ids of the hot products, refilled from topProducts on each add-all click and sent in one
     * like request.
     */
    List<String> allIds = new ArrayList<>();

    //the models list which will be shown
    private ProductAdapter adapter;

    /**
     * Adapter of the nested hot-product list inside the main adapter's empty view. topListCallback
     * fills it.
     */
    private ProductAdapter emptyAdapter;
    /**
     * Hot products from the last successful topListCallback response. It is null until then.
     */
    private List<ProductModel> topProducts;
    /**
     * Header sort icons. sortIcon loads all three together on its first call.
     */
    private Drawable normalIcon;
    private Drawable topIcon;
    private Drawable upIcon;


    private AppCompatCheckBox allPickBox;
    private AppCompatTextView removeButton;


    private String logTag = getClass().getSimpleName();
    private ImageView typeIcon;
    private TextView titleMiddle;
    private TextView titleRight;


    /**
     * Calls kept so that cancelRequests can cancel them when edit mode starts or the view is
     * destroyed.
     */
    private Call<ListsModel.ProductsList> productsCall;
    private Call<ListsModel.ProductsList> loadCall;
    private Call<BaseModel> addCall;
    private Call<BaseModel> deleteCall;

    //CheckedPositions
    private SparseBooleanArray checkedPositions = new SparseBooleanArray();

    //Sort
    private int sortMode = STATUS_NORMAL;

    //Text
    private String noDataText;
    /**
     * The header titles switch between latestPriceText/rangeText and bumpToTopText/dragText as
     * edit mode toggles. initData reads all of them from resources.
     */
    private String latestPriceText;
    private String rangeText;
    private String dragText;
    private String bumpToTopText;
    private String removeText;

    /**
     * Footer row that opens search. addFooter creates it once, on the first successful page
     * response.
     */
    private View footerView;
    /**
     * Sort header added above the list by initHeader. It stays hidden until a first page with
     * items arrives.
     */
    private View headerView;
    private String sortFailureText;
    private String deleteSuccessText;
    private String deleteFailedText;

    /**
     * Every loaded product in server order, across all pages. The adapter gets this list back when
     * the sort returns to NORMAL.
     */
    List<ProductModel> allProducts = new ArrayList<>();
    /**
     * Separate buffer that holds a copy of the adapter rows for the UP and DOWN modes, so sorting
     * never reorders allProducts itself.
     */
    List<ProductModel> sortedProducts = new ArrayList<>();

    /**
     * Bottom bar with the select-all box and the remove button. It is visible only in edit mode.
     */
    private View bottomEditView;

    /**
     * Handles each page of watched products. Page 1 replaces all data, and later pages append to
     * it.
     */
    ResponseCallback<ListsModel.ProductsList> productsCallback = new ResponseCallback<ListsModel.ProductsList>() {
        @Override
        public void onResp(ListsModel.ProductsList response, HeaderModel header) {
            // The response can arrive after the host has closed, so all UI work is skipped then.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            finishRefresh();

            // createAdapter starts with the empty view off. From the first response on, an empty
            // list may show it.
            adapter.setShowEmpty(true);

            //data should be keep in a safe status if the request failed.
            if (!header.success) {
                // On failure the current rows stay. A redraw is forced only when there are none,
                // so that the empty view appears.
                if (adapter.getRealItemCount() == 0) {
                    adapter.notifyDataSetChanged();
                }

                return;
            }

            // Stores the server's page number in the inherited page field.
            page = header.page;

            if (adapter != null) {
                // The footer is added once. Later responses only update hasMore.
                if (footerView == null) {
                    addFooter();
                }
                adapter.setHasMore(header.hasMore);
            }

            // A null product list is treated as an empty page.
            List<ProductModel> models = response.products != null ? response.products : new ArrayList<>();

            // Prices from the cached socket snapshot go into the models before they reach the
            // adapter, so the rows open with current quotes.
            fillPrices(models);

            if (adapter != null) {
                // Any successful response takes the adapter out of edit mode.
                adapter.editMode = false;
            }

            // resetSort(false) only resets the mode and icon, because setData just below already
            // installs the new rows in server order.
            if (header.page == 1) {

                //show guide
                if (ListUtils.isNotEmpty(response.products)) {
                    showGuide();
                }

                allProducts.clear();
                allProducts.addAll(models);

                resetSort(false);

                if (adapter != null) {
                    adapter.setData(models);
                }

                // models is never null here, so header and footer visibility depends only on
                // whether the page has items.
                boolean showHeaderAndFooter = models != null && !models.isEmpty();
                setHeaderVisible(showHeaderAndFooter);
                setFooterVisible(showHeaderAndFooter);


                if (showHeaderAndFooter && recyclerView != null) {
                    //must to make sure all items are laid out
                    refreshVisiblePrices();
                }


            } else {
                // Later pages extend both allProducts and the adapter data.
                allProducts.addAll(models);
                if (adapter != null) {
                    adapter.addData(models);
                }
            }
        }

    };

    /**
     * Feeds hot products into the empty view's nested list. The main list is left untouched.
     */
    ResponseCallback<ListsModel.ProductsList> topListCallback = new ResponseCallback<ListsModel.ProductsList>() {
        @Override
        public void onResp(ListsModel.ProductsList response, HeaderModel header) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            finishRefresh();

            //data should be remained if the request failed.
            if (!header.success) {
                return;
            }

            topProducts = response.products;
            if (emptyAdapter != null) {
                // The empty view text starts as the loading string set in initEmptyView. After the
                // first success it changes to the no-data text.
                if (!emptyAdapter.defText.equals(noDataText)) {
                    emptyAdapter.setDefEmptyViewText(noDataText);
                }
                emptyAdapter.setData(topProducts);
            }

        }

    };

    /**
     * The drag has already reordered the rows locally, so this callback only reports a failed sort
     * change. A success shows nothing.
     */
    ResponseCallback<BaseModel> sortCallback = new ResponseCallback<BaseModel>() {
        @Override
        public void handleErr(BaseModel response, int statusCode) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            // Error handling goes to the base callback only while the host is still alive.
            super.handleErr(response, statusCode);
        }

        @Override
        public void onResp(BaseModel response, HeaderModel header) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            if (!header.success) {
                StaticToast.showShort(sortFailureText);
            }
        }

    };

    /**
     * Rows are removed locally before the request is sent, so this only shows the outcome. A
     * failure does not put the rows back.
     */
    ResponseCallback<BaseModel> deleteCallback = new ResponseCallback<BaseModel>() {
        @Override
        public void onResp(BaseModel response, HeaderModel header) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            StaticToast.showShort(header.success ? deleteSuccessText : deleteFailedText);
        }

    };

    /**
     * Subscribes to SymbolIndexEvent on RxBus, which passes the event's symbol and index to
     * sortProduct.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxBus.getInstance().subscribe(SymbolIndexEvent.class, this::onSymbolIndexEvent);
    }

    private void onSymbolIndexEvent(SymbolIndexEvent event) throws Exception {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (event != null) {
            sortProduct(event.symbol, event.index);
        }
    }

    /**
     * A row tap toggles its check in edit mode and opens the deal screen otherwise.
     * holder.getAdapterPosition gives the current position after drags, so the checked index
     * matches the row's place in adapter data.
     */
    @Override
    protected BaseRecyclerAdapter createAdapter() {

        adapter = new ProductAdapter(getActivity(), null, R.layout.optional_product_item);
        adapter.setShowEmpty(false);
        adapter.setCheckedArray(checkedPositions);
        adapter.setOnItemClickListener((holder, position, model) -> {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            if (adapter.isEditMode()) {
                adapter.toggleChecked(holder.getAdapterPosition());
                updateBottomEdit();
            } else {
                openProductDetail(model);
            }
        });

        return adapter;
    }

    /**
     * Needs a non-blank id. Without one, it shows an error toast and opens nothing.
     */
    private void openProductDetail(ProductModel model) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (model != null && !StringUtils.isBlank(model.id)) {
            DealActivity.start(hostContext, model.id, model.symbol);
            getActivity().overridePendingTransition(R.anim.new_dync_in_from_right,
                    R.anim.new_dync_out_to_left);
        } else {
            StaticToast.showLong("加载产品出错");
        }
    }


    /**
     * Loads the text resources that setEditMode, updateRemoveText and the callbacks use later.
     * Then it attaches the drag helper, header, bottom bar, empty view and scroll listener to the
     * recycler.
     */
    @Override
    public void initData() {
        super.initData();
        noDataText = getString(R.string.no_data);
        bumpToTopText = getString(R.string.bump_to_top);
        dragText = getString(R.string.drag);
        latestPriceText = getString(R.string.latest_price);
        rangeText = getString(R.string.range);
        sortFailureText = getString(R.string.sort_modify_failure);
        deleteSuccessText = getString(R.string.delete_success);
        deleteFailedText = getString(R.string.delete_failed);
        removeText = getString(R.string.remove_cus_instr);
        setupDragSort();
        initHeader();
        initBottomEdit();
        initEmptyView();
        setupScrollListener();
    }

    /**
     * The visible range is resubscribed only when scrolling stops, so subscriptions change once
     * per scroll rather than on every frame.
     */
    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int first = lm.findFirstVisibleItemPosition();
                    int last = lm.findLastVisibleItemPosition();
                    reportVisiblePrices(first, last);
                }
            }
        });
    }

    /**
     * Long-press drag works only in edit mode. Swiping is turned off, so the END swipe flag never
     * has an effect.
     */
    private void setupDragSort() {
        ItemTouchHelper.Callback cb = new ItemTouchHelper.Callback() {

            @Override
            public boolean isLongPressDragEnabled() {
                return adapter != null && adapter.isEditMode();
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                return makeMovementFlags(dragFlags, ItemTouchHelper.END);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                // Rows of different view types, such as a header or footer, never swap with
                // product rows.
                if (source.getItemViewType() != target.getItemViewType()) {
                    return false;
                }

                // dragItems is set only while a drag is active, so moves outside that window are
                // refused.
                if (dragItems == null || dragItems.isEmpty()) {
                    return false;
                }

                fromPos = source.getAdapterPosition();
                toPos = target.getAdapterPosition();

                if (adapter != null) {
                    // The row moves on screen during the drag. The server hears about the new
                    // order only once, on release.
                    adapter.moveItem(fromPos, toPos);
                }

                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            // Drag state: a snapshot of the adapter rows, the dragged model, and the latest
            // from/to positions. toPos is -1 until the first move.
            List<ProductModel> dragItems;
            ProductModel dragged;
            int fromPos;
            int toPos;

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // On release, the dragged model's id and final target go to sortProduct. For
                // example, dragging row 3 to the top sends position 0. A long press with no move
                // leaves toPos at -1, which sortProduct ignores.
                if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                    if (dragged != null) {
                        sortProduct(dragged.id, toPos);
                    }
                    dragged = null;
                    dragItems = null;
                } else {
                    // Resets toPos at drag start so that a drag without any move reports -1.
                    toPos = -1;
                    if (adapter != null) {
                        dragItems = adapter.getData();
                    }
                    if (viewHolder != null && dragItems != null && !dragItems.isEmpty()) {
                        int pos = viewHolder.getAdapterPosition();
                        // Positions past the data list are skipped, so the dragged model always
                        // comes from the product rows.
                        if (pos < dragItems.size()) {
                            dragged = dragItems.get(pos);
                        }
                    }

                }

                super.onSelectedChanged(viewHolder, actionState);
            }

        };

        ItemTouchHelper touchHelper = new ItemTouchHelper(cb);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Posted so it runs after the pending layout pass. Before that pass the layout manager can
     * report no visible rows (-1), and nothing would be subscribed.
     */
    private void refreshVisiblePrices() {
        if (recyclerView == null || isActivityFinishing()) {
            return;
        }

        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                reportVisibleRange();
            }
        });
    }

    private void reportVisibleRange() {
        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
        int first = lm.findFirstVisibleItemPosition();
        int last = lm.findLastVisibleItemPosition();
        reportVisiblePrices(first, last);
    }

    /**
     * The guide popup appears only when GuideState allows it, anchored to the recycler.
     */
    private void showGuide() {
        if (GuideState.shouldShowOptional()) {
            new OptionalGuidePopup(getContext()).show(recyclerView);
        }
    }

    /**
     * The cache keys have no slash, so a symbol "AB/CD" looks up "ABCD". current_price becomes the
     * mid of bid and ask: bid 10 and ask 12 give 11. Models without a symbol or a cached price
     * keep their own values.
     */
    private void fillPrices(List<ProductModel> models) {
        if (models == null || models.isEmpty()) {
            return;
        }

        for (ProductModel model : models) {
            String symbol = model.symbol;
            if (symbol == null) {
                continue;
            }

            symbol = symbol.replace("/", "") ;
            WsPrice price = AccountSummary.getPrices().get(symbol);

            if (price != null) {
                model.bid_price = price.bidPrice ;
                model.offer_price = price.askPrice ;
                model.current_price = String.valueOf((model.bid_price + model.offer_price) / 2) ;
            }

        }

    }

    /**
     * With a user, it requests the current page of watched products. Without one, it only allows
     * and shows the empty view.
     */
    @Override
    public void requestData() {
        if (getCurrentUser() != null && productsCallback != null) {
            productsCall = ProductApi.getLikedProducts(
                    getCurrentUser().authentication_token, params, productsCallback);
        } else {

            if (adapter != null && adapter.getRealItemCount() == 0) {
                adapter.setShowEmpty(true);
                adapter.notifyDataSetChanged();
            }
        }

        // Hot products are also loaded when signed out or when the list has no rows yet, so the
        // empty view has content. The count here is taken before the products response arrives.
        if (getCurrentUser() == null || adapter.getRealItemCount() == 0) {
            loadTopProducts();
        }
    }

    /**
     * Stored so that cancelRequests can cancel it.
     */
    private void loadTopProducts() {
        loadCall = ProductApi.getHotProducts(topListCallback, 3);
    }

    /**
     * Needs a user, a non-empty id and a position of 0 or more. The call is not stored, so
     * cancelRequests does not cancel it.
     */
    public void sortProduct(String modelId, int pos) {
        if (getCurrentUser() == null || TextUtils.isEmpty(modelId) || pos < 0) {
            return;
        }
        if (sortCallback != null) {
            ProductApi.sortLikedProducts(getCurrentUser().authentication_token,
                    modelId, pos, sortCallback);
        }

    }

    /**
     * Sends all collected ids in a single unlike request. The remove button reaches this only
     * after checking for a user.
     */
    private void deleteSelected() {
        if (deleteCallback == null || removedIds.isEmpty()) {
            return;
        }

        deleteCall = AppApi.unlikeBatch(getCurrentUser().authentication_token,
                "product", removedIds, deleteCallback);
    }


    /**
     * The header starts hidden. Tapping its range area cycles the sort mode.
     */
    private void initHeader() {
        headerView = addTopLayout(R.layout.optional_fragment_header);
        View layHeaderLayout = headerView.findViewById(R.id.ll_range);
        typeIcon = (ImageView) headerView.findViewById(R.id.iv_type);
        titleMiddle = (TextView) headerView.findViewById(R.id.title_middle);
        titleRight = (TextView) headerView.findViewById(R.id.title_right);
        headerView.setVisibility(View.GONE);
        typeIcon.setVisibility(View.VISIBLE);

        updateSortIcon(sortMode);

        layHeaderLayout.setOnClickListener(view -> {
            onRangeClick(view);
        });

    }

    /**
     * Each tap both changes the sort and records a tracking event.
     */
    private void onRangeClick(View view) {
        switchSortMode();

        EventTracker.trackInstrumentRank(hostContext);
    }

    /**
     * Cycles NORMAL, UP, DOWN and back to NORMAL. NORMAL restores allProducts. The other modes
     * sort sortedProducts, and with one row or none they change only the icon. For example,
     * changes 1.2, -0.5 and 3.0 show as 3.0, 1.2, -0.5 in UP and as -0.5, 1.2, 3.0 in DOWN.
     */
    private void switchSortMode() {
        if (sortMode == STATUS_DOWN) {
            sortMode = STATUS_NORMAL;
        } else {
            sortMode++;
        }

        updateSortIcon(sortMode);

        if (sortMode == STATUS_NORMAL) {
            adapter.setData(allProducts);
        } else {
            if (adapter.getRealItemCount() > 1) {
                List<ProductModel> models = adapter.getData();

                // Going from UP to DOWN, the adapter may already hold sortedProducts. Copying the
                // list onto itself would empty it at clear, so it is re-sorted in place instead.
                if (models != sortedProducts) {
                    sortedProducts.clear();
                    sortedProducts.addAll(models);
                }

                models = sortedProducts;
                sortList(models, sortMode);
                adapter.setData(models);
            }
        }

        // A new order changes which symbols are on screen, so the visible range is resubscribed
        // after layout.
        if(adapter.getData() != null && adapter.getRealItemCount() > 0 && recyclerView != null) {
            refreshVisiblePrices();
        }
    }

    /**
     * Sorts the given list in place. STATUS_UP uses descending order, and any other mode uses
     * ascending. Lists with no items are left alone.
     */
    private void sortList(List<ProductModel> models, int sortMode) {
        if (models == null || models.size() < 1) {
            return;
        }

        // change_in_percent values are compared with Double.compare so differences under 1
        // still order correctly. Example: 2.35 sorts above 2.30 in descending order.
        Comparator<ProductModel> desc = (o1, o2) ->
                Double.compare(o2.change_in_percent, o1.change_in_percent);

        Comparator<ProductModel> asc = (o1, o2) ->
                Double.compare(o1.change_in_percent, o2.change_in_percent);

        Collections.sort(models, (sortMode == STATUS_UP ? desc : asc));
    }

    /**
     * Always resets the mode and icon. It installs allProducts in the adapter only when forced and
     * when the adapter does not already hold that list.
     */
    private void resetSort(boolean force) {
        sortMode = STATUS_NORMAL;
        updateSortIcon(sortMode);
        // only update data if forced
        if (force && adapter.getData() != (allProducts)) {
            adapter.setData(allProducts);

            if (allProducts != null && !allProducts.isEmpty() && recyclerView != null) {
                refreshVisiblePrices();
            }

        }
    }

    private void updateSortIcon(int mode) {
        typeIcon.setImageDrawable(sortIcon(mode));
    }

    /**
     * Maps STATUS_UP to topIcon, STATUS_DOWN to upIcon and every other value to normalIcon.
     */
    private Drawable sortIcon(int mode) {
        if (normalIcon == null) {
            normalIcon = getDrawableCompat(R.drawable.market_ico_mr_skin);
            topIcon = getDrawableCompat(R.drawable.market_ico_top_skin);
            upIcon = getDrawableCompat(R.drawable.market_ico_up_skin);
        }

        if (mode == STATUS_UP) {
            return topIcon;
        } else if (mode == STATUS_DOWN) {
            return upIcon;
        } else {
            return normalIcon;
        }
    }

    /**
     * Inflates the bottom edit bar, starts it hidden and wires the remove and select-all actions.
     */
    private void initBottomEdit() {
        bottomEditView = addBottomLayout(R.layout.optional_fragment_bottom_edit);

        removeButton = (AppCompatTextView) bottomEditView.findViewById(R.id.remove);
        allPickBox = (AppCompatCheckBox) bottomEditView.findViewById(R.id.all_pick);

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getCurrentUser() == null) return;

                if (adapter == null || adapter.getRealItemCount() == 0) {
                    return;
                }

                // The copy keeps the indexes fixed while removeItem shrinks the adapter data,
                // because checkedPositions refers to positions from before the removal. Checks at
                // 0 and 2 in [A, B, C] remove A and C.
                List<ProductModel> models = new ArrayList<>(adapter.getData());
                removedIds.clear();

                for (int i = 0; i < models.size(); i++) {
                    if (checkedPositions.get(i, false)) {
                        ProductModel model = models.get(i);
                        removedIds.add(model.id);
                        adapter.removeItem(model);
                    }
                }


                // When every row is removed, the header, footer, bottom bar and edit mode are
                // cleared as on leaving edit mode, pull-to-refresh is re-enabled, and the host
                // MainActivity shows its edit icon again.
                if (models.size() == removedIds.size()) {
                    if (titleMiddle != null) {
                        titleMiddle.setText(latestPriceText);
                    }

                    if (titleRight != null) {
                        titleRight.setText(rangeText);
                    }

                    setHeaderVisible(false);
                    setFooterVisible(false);
                    setBottomVisible(false);
                    refreshLayout.setEnabled(true);

                    if (adapter != null) {
                        adapter.exitEditMode();
                    }
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).showEditIcon();
                    }
                }

                // needsRefresh makes refreshIfNeeded reload the list later.
                if (!removedIds.isEmpty()) {
                    needsRefresh = true;
                    deleteSelected();
                }

                if (allPickBox != null) {
                    allPickBox.setChecked(false);
                }
                // The old checks would point at the wrong rows once removal has shifted positions.
                checkedPositions.clear();

            }
        });

        // Select-all clears the shared checks and lets the adapter check all rows or none. The
        // count shown is then every row or zero.
        allPickBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeButton.setEnabled(allPickBox.isChecked());
                if (adapter != null) {
                    checkedPositions.clear();
                    adapter.setAllChecked(allPickBox.isChecked());
                    updateRemoveText(adapter.getData(),
                            allPickBox.isChecked() ? adapter.getRealItemCount() : 0);
                }
            }
        });

        bottomEditView.setVisibility(View.GONE);
    }

    /**
     * The footer is created once. Its clicks are throttled to one per second and disposed with the
     * fragment's other subscriptions.
     */
    private void addFooter() {


        if (footerView == null) {
            footerView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.optional_fragment_footer, recyclerView, false);

            addDisposable(RxView.clicks(footerView)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(this::onFooterClick)
            );
        }

        if (adapter != null) {
            footerView.setVisibility(View.GONE);
            adapter.addFooterView(footerView);
        }
    }

    /**
     * Opens search from the footer, with a 400 ms delay on Lollipop and later and no delay before.
     */
    private void onFooterClick(Object o) throws Exception {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SearchLauncher.startSearchDelayed(getActivity(), footerView, false,
                    400L, 1);
        } else {
            SearchLauncher.startSearchDelayed(getActivity(), footerView, false,
                    0L, 1);
        }
    }

    /*=========== BEGIN EMPTY VIEW ==============*/

    private void initEmptyView() {
        // The empty view holds its own recycler of hot products plus add-one and add-all buttons,
        // and it becomes the main adapter's empty view.
        View empty = (View) LayoutInflater.from(getActivity())
                .inflate(R.layout.optional_empty_view, recyclerView, false);

        // This local recyclerView shadows the fragment field. The field is still the parent used
        // to inflate the layout above.
        RecyclerView recyclerView = (RecyclerView) empty.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layManager);
        recyclerView.addItemDecoration(divider);

        emptyAdapter = new ProductAdapter(getActivity(), topProducts, R.layout.optional_product_item, true);
        emptyAdapter.setOnItemClickListener(this::onTopItemClick);
        // The loading text shows until topListCallback first succeeds.
        emptyAdapter.setDefEmptyViewText(getString(R.string.loading), DensityUtils.dp2px(162.0F));
        recyclerView.setAdapter(emptyAdapter);

        empty.findViewById(R.id.add_optional).setOnClickListener(
                (View.OnClickListener) arg0 -> {
                    onAddClick(empty, arg0);
                }
        );

        addDisposable(RxView.clicks(empty.findViewById(R.id.add_all))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                               @Override
                               public void accept(Object o) {

                                   // Signed-out users are sent to login instead of adding
                                   // anything.
                                   if (getCurrentUser() == null) {
                                       Intent intent = new Intent(getActivity(), LoginRegisterActivity.class);
                                       intent.putExtra("ORIGIN_PAGE", R.layout.fragment_market);
                                       startActivityForResult(intent, 0);
                                       return;
                                   }

                                   if (topProducts != null && !topProducts.isEmpty()) {
                                       allIds.clear();
                                       for (ProductModel model : topProducts) {
                                           allIds.add(model.id);
                                       }
                                   }

                                   // On success the list refreshes, so the newly watched products
                                   // replace the empty view.
                                   addCall = AppApi.likeBatch(getCurrentUser().authentication_token,
                                           "product", allIds, new ResponseCallback<BaseModel>() {
                                               @Override
                                               public void onResp(BaseModel response, HeaderModel header) {
                                                   if (getActivity() == null || getActivity().isFinishing()) {
                                                       return;
                                                   }
                                                   if (header.success) {
                                                       StaticToast.showShort("添加自选成功");
                                                       autoRefresh();

                                                   } else {
                                                       StaticToast.showShort("添加自选失败");
                                                   }
                                               }

                                           });

                               }
                           }

                ));

        if (adapter != null) {
            adapter.setEmptyView(empty);
        }
    }

    /**
     * A tap on a hot product opens its deal screen, the same as a tap on a watched row.
     */
    private void onTopItemClick(BaseViewHolder holder, int position, ProductModel model) {
        openProductDetail(model);
    }

    /**
     * Search opens only with a user whose token is not blank. Otherwise the login screen opens.
     */
    private void onAddClick(View empty, View arg0) {
        if (getCurrentUser() != null && StringUtils.isNotBlank(getCurrentUser().authentication_token)) {
            SearchLauncher.startSearch(getActivity(), empty, false, 1);

        } else {
            Intent intent = new Intent(getActivity(), LoginRegisterActivity.class);
            intent.putExtra("ORIGIN_PAGE", R.layout.fragment_market);
            startActivityForResult(intent, 0);
        }
    }
    /*=========== END EMPTY VIEW ==============*/

    private void setFooterVisible(boolean visible) {
        if (footerView != null) {
            footerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setHeaderVisible(boolean visible) {
        if (headerView != null) {
            headerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setBottomVisible(boolean visible) {
        if (bottomEditView != null) {
            bottomEditView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Entering edit mode cancels pending requests and turns off pull-to-refresh. Both directions
     * reset the sort to NORMAL, clear checks, swap the header titles and toggle the bottom bar.
     * Leaving asks the host MainActivity to show its edit icon.
     */
    public void setEditMode(boolean editMode) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        typeIcon.setVisibility(editMode ? View.GONE : View.VISIBLE);
        // Forced so that editing starts from server order, which keeps the drag positions sent to
        // sortProduct consistent with allProducts.
        resetSort(true);

        finishRefresh();
        refreshLayout.setEnabled(!editMode);

        if (editMode) {
            cancelRequests();
        }

        checkedPositions.clear();

        if (titleMiddle != null) {

            titleMiddle.setText(editMode ? bumpToTopText : latestPriceText);
        }

        if (titleRight != null) {

            titleRight.setText(editMode ? dragText : rangeText);

        }

        // INVISIBLE hides the footer but keeps its space, while the header and bottom bar use
        // GONE.
        footerView.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);

        setBottomVisible(editMode);

        if (adapter != null) {
            adapter.setEditMode(editMode);
        }

        if (!editMode) {
            ((MainActivity) getActivity()).showEditIcon();
        } else {
            if (removeButton != null) {
                removeButton.setEnabled(false);
                removeButton.setText(removeText);
            }
            if (allPickBox != null) {
                allPickBox.setChecked(false);
            }
        }

    }

    /**
     * Counts only product rows, through getRealItemCount.
     */
    public boolean hasItems() {
        if (adapter != null && adapter.getRealItemCount() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Counts the checks that fall within the current rows and refreshes the remove label and the
     * select-all box. Nothing happens when there are no rows.
     */
    public void updateBottomEdit() {
        if (getActivity() == null || getActivity().isFinishing() || bottomEditView == null) {
            return;
        }

        List<ProductModel> models = adapter.getData();

        if (models.isEmpty()) {
            return;
        }

        int selectedCount = 0;

        for (int i = 0; i < models.size(); i++) {
            if (checkedPositions.get(i, false)) {
                ++selectedCount;
            }
        }
        updateRemoveText(models, selectedCount);

    }

    /**
     * With 3 of 5 rows checked, remove is enabled, select-all is unchecked and the label reads
     * removeText followed by "(3)". With 5 of 5 checked, select-all is also checked. With 0,
     * remove is disabled and the label is plain.
     */
    private void updateRemoveText(List<ProductModel> models, int selected) {
        if (models == null || models.isEmpty()) {
            return;
        }

        removeButton.setEnabled(selected != 0);
        allPickBox.setChecked(selected == models.size());

        String countText = selected > 0 ? (removeText + " (" + selected + ")") : removeText;

        removeButton.setText(countText);

    }

    /*=========== BEGIN WEBSOCKET ==============*/

    CopyOnWriteArraySet<String> symbolSet = new CopyOnWriteArraySet<>();
    /**
     * Symbols currently subscribed on the socket for the visible rows. symbolSet above is a
     * reusable buffer that collectVisibleSymbols refills on each call.
     */
    CopyOnWriteArraySet<String> pendingSymbols = new CopyOnWriteArraySet<>();

    /**
     * Compares the new visible symbols with the last subscribed set. With {A,B,C} before and
     * {B,C,D} visible now, A is removed, all of {B,C,D} are added, and pendingSymbols becomes
     * {B,C,D}.
     */
    private void reportVisiblePrices(int first, int last) {
        if (pendingSymbols == null) {
            return;
        }

        if (first < 0 || last < 0) {
            return;
        }

        // The returned set is the shared symbolSet itself, so pendingSymbols keeps its own copy
        // through addAll below.
        Set<String> visibleSymbols = collectVisibleSymbols(first, last);
        if (visibleSymbols == null) {
            return;
        }

        //unsubscribe the symbols that are no longer visible
        pendingSymbols.removeAll(visibleSymbols);

        if (!pendingSymbols.isEmpty()) {
            SockConnectManager.getInstance().removeSymbols(pendingSymbols);
        }

        pendingSymbols.clear();

        if (!visibleSymbols.isEmpty()) {
            SockConnectManager.getInstance().addSymbols(visibleSymbols);
            pendingSymbols.addAll(visibleSymbols);
        }
    }

    /**
     * Refills and returns the shared symbolSet. last is clamped to the data size, so last 12 with
     * 10 rows becomes 9. Rows without a symbol are skipped, and symbols keep any slash.
     */
    private Set<String> collectVisibleSymbols(int first, int last) {

        if (symbolSet == null) {
            return null;
        }

        symbolSet.clear();

        if (first < 0 || last < 0 || adapter == null || adapter.getRealItemCount() == 0) {
            return symbolSet;
        }

        List<ProductModel> data = adapter.getData();

        if (last >= data.size()) {
            last = data.size() - 1;
        }

        Logger.logError(className, "getSymbolArr: " + first + "," + last);

        for (int i = first; i <= last; i++) {
            ProductModel model = data.get(i);
            if (model != null && !TextUtils.isEmpty(model.symbol)) {
                symbolSet.add(model.symbol);
                Logger.logError(className, "getSymbolArr: " + model.symbol);
            }
        }

        return symbolSet;
    }

    /**
     * Unsubscribes every symbol added for visible rows and forgets them.
     */
    private void clearSubscriptions() {
        if (pendingSymbols == null) {
            return;
        }

        if (!pendingSymbols.isEmpty()) {
            SockConnectManager.getInstance().removeSymbols(pendingSymbols);
        }

        pendingSymbols.clear();
    }

    /**
     * Turns on EventBus delivery, which receiveWsPriceEvent depends on.
     */
    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    /**
     * Runs on the main thread, so the adapter can be changed directly. Ticks without a symbol are
     * dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveWsPriceEvent(WsPrice price) {

        if (price == null || price.symbol == null) {
            return;
        }
        updatePriceRow(price);

    }

    /**
     * Scans only the visible rows, compares symbols with the slash removed, and updates the first
     * match before stopping. For example, prev_close 50 and price 51 give change (51-50)*100/50 =
     * 2.0.
     */
    private void updatePriceRow(WsPrice price) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (adapter == null || adapter.getRealItemCount() == 0) {
            return;
        }

        List<ProductModel> data = adapter.getData();

        int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        int last = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();

        if (first < 0 || last < 0) return;

        for (; first <= last; first++) {
            if (data.size() <= first) break;

            if (data.get(first).symbol.replace("/", "").equals(price.symbol)) {
                // A tick that is not newer than the row's time is ignored, so out-of-order updates
                // cannot roll the price back.
                if (price.lastUpdateTime <= (data.get(first).t)) break;

                double price1 = price.getPrice();
                // A zero price is ignored and leaves the row as it was.
                if (price1 == 0) break;

                ProductModel item = data.get(first);
                item.current_price = String.valueOf(price1);
                item.t = price.lastUpdateTime;

                // With prev_close of 0 or less, the percent change keeps its old value and avoids
                // a division by zero.
                if (item.prev_close > 0) {
                    item.change_in_percent = (price1 - item.prev_close) * 100 / item.prev_close;
                }

                adapter.changePosition(first, 0);

                break;
            }
        }
    }

    /*=========== END WEBSOCKET ==============*/

    @Override
    public void onDestroyView() {
        // Cancels pending requests and leaves edit mode, so the host's edit icon and the list
        // state are restored.
        super.onDestroyView();
        cancelRequests();
        if (isEditMode()) {
            setEditMode(false);
        }
    }

    /**
     * Empties the rows, checks and edit state and hides the header, footer and bottom bar.
     * allProducts is not cleared here.
     */
    public void clearData() {
        if (adapter != null) {
            checkedPositions.clear();
            adapter.exitEditMode();
            refreshLayout.setEnabled(true);
            setFooterVisible(false);
            setHeaderVisible(false);
            setBottomVisible(false);
            adapter.setData(null);
        }
    }

    public boolean isEditMode() {
        return adapter != null && adapter.isEditMode();
    }

    /**
     * Cancels the four stored calls. The sort request is never stored, so it is not among them.
     */
    private void cancelRequests() {

        if (productsCall != null) {
            productsCall.cancel();
        }

        if (loadCall != null) {
            loadCall.cancel();
        }

        if (addCall != null) {
            addCall.cancel();
        }

        if (deleteCall != null) {
            deleteCall.cancel();
        }

    }

    /**
     * Set after a removal. refreshIfNeeded reloads once and then clears it.
     */
    boolean needsRefresh;

    /**
     * On first display, refresh is called with true.
     */
    @Override
    public void onVisibleFirst() {
        super.onVisibleFirst();
        refresh(true);
    }

    /**
     * Forces the refresh only when both the watched list and the hot list are empty.
     */
    @Override
    public void onVisibleResume() {
        super.onVisibleResume();

        boolean forceRefresh = adapter != null && adapter.getRealItemCount() == 0
                && emptyAdapter != null && emptyAdapter.getRealItemCount() == 0;

        refresh(forceRefresh);

    }

    /**
     * With a user signed in, hiding the fragment unsubscribes its visible symbols.
     */
    @Override
    public void onInvisible() {
        super.onInvisible();
        if (getCurrentUser() != null) {
            clearSubscriptions();
        }

    }

    /**
     * The flag is cleared whether or not a refresh ran.
     */
    public void refreshIfNeeded() {

        if (needsRefresh) {
            refresh(false);
        }

        needsRefresh = false;
    }

    /**
     * Reselecting this tab does nothing.
     */
    protected void onReselected() {
    }

    /**
     * Returns true, which opts this fragment into the base class's lazy loading.
     */
    protected boolean isLazyLoad() {
        return true;
    }


}
