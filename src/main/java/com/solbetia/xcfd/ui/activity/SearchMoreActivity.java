/*
 * Shows a full search result list for one keyword, either products when type is "1" or accounts
 * when it is "2", both taken from the starting intent. onCreate runs findViews, loadUser,
 * initAdapter, bindListeners and requestData in that order. The views and the items list must
 * exist before the adapter is built over that list, and the adapter must exist before listeners
 * are attached to it. Each search response rewrites the shared items list that the adapter
 * displays, and every text change cancels the pending searchCall before anything else happens. A
 * row click either returns a formatted product string to the caller or opens DealActivity or
 * TradeAnalyzeActivity, and records the choice in search history.
 */
package com.solbetia.xcfd.ui.activity;

import org.apache.commons.lang3.math.NumberUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.adapter.MBaseQuickAdapter;
import com.solbetia.xcfd.event2.TextFlagEvent;
import com.solbetia.xcfd.model.ApiMixSearch;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.model.realm_models.MultiSearchItem;
import com.solbetia.xcfd.model.realm_models.SearchAccount;
import com.solbetia.xcfd.model.realm_models.SearchProduct;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.ProductApi;
import com.solbetia.xcfd.search.SearchRecordStore;
import com.solbetia.xcfd.ui.adapter.MultipleSearchQuickAdapter;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.SearchView;
import com.solbetia.xcfd.ui.widget.skin.widget.SkinDividerDecoration;
import com.solbetia.xcfd.util.FavoriteHelper;
import com.solbetia.xcfd.util.ListUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.RxBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class SearchMoreActivity extends ExtendBaseActivity {

    /**
     * Stays null when type is neither "1" nor "2", because initAdapter returns before creating it.
     */
    MBaseQuickAdapter<MultiSearchItem, BaseViewHolder> resultAdapter;

    /**
     * Created in loadUser and shared with resultAdapter, which is constructed over it and later
     * given it again through setNewData; the click handlers index into it by adapter position.
     */
    List<MultiSearchItem> items;

    String authToken;

    /**
     * 搜索类型, 1: 商品, 2: 账户
     */
    String type;

    /**
     * 关键字
     */
    String keyword;

    /**
     * 搜索的任务
     */
    Call<ApiMixSearch> searchCall;

    /**
     * 页数
     */
    int page = 1;
    /**
     * Read from the KEY_ROOM extra; only startForResult sets that extra, so start leaves this
     * false.
     */
    boolean selectMode = false; // 是否是话题选金融商品模式, true: 选中商品 回传content,false: 打开交易界面

    public static void start(Context context, String keyword, String type) {
        Intent intent = new Intent(context, SearchMoreActivity.class);
        intent.putExtra("KEY_KEYWORD", keyword);
        intent.putExtra("KEY_TYPE", type);
        context.startActivity(intent);
    }

    /**
     * isRoom is stored as KEY_ROOM and becomes selectMode; in that mode a product click answers
     * with result code 10001 and a content extra.
     */
    public static void startForResult(Activity activity, String keyword, String type, boolean isRoom, int requestCode) {
        Intent intent = new Intent(activity, SearchMoreActivity.class);
        intent.putExtra("KEY_KEYWORD", keyword);
        intent.putExtra("KEY_TYPE", type);
        intent.putExtra("KEY_ROOM", isRoom);
        activity.startActivityForResult(intent, requestCode);
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_more);
        // 初始化
        findViews();
        loadUser();
        initAdapter();

        bindListeners();
        requestData();
    }


    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        keyword = extras.getString("KEY_KEYWORD");
        type = extras.getString("KEY_TYPE");
        // finish() only schedules the close, so when a value is missing the rest of onCreate still
        // runs.
        selectMode = extras.getBoolean("KEY_ROOM");

        if (ListUtils.hasEmpty(new String[]{keyword}) ||
                ListUtils.hasEmpty(new String[]{type})) {
            StaticToast.showShort("参数错误");
            finish();
        }
    }

    private void initAdapter() {

        // A layoutId of 0 means an unknown type; the list is then left without an adapter.
        int layoutId = 0;
        if ("1".equals(type)) {
            layoutId = R.layout.item_fragment_new_search_product;
        } else if ("2".equals(type)) {
            layoutId = R.layout.item_fragment_new_search_account;
        }

        if (layoutId == 0) {
            return;
        }

        // 设置页面的适配器
        resultAdapter = new MBaseQuickAdapter(layoutId, items, mContext) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, Object o) {
                bindItem(baseViewHolder, (MultiSearchItem) o);
            }

            protected void bindItem(BaseViewHolder holder, MultiSearchItem item) {
                if ("1".equals(type)) {//商品
                    SearchProduct bean = item.getProductBean();
                    TextView tvName = (TextView) holder.getView(R.id.product_name);
                    TextView tvSymbol = (TextView) holder.getView(R.id.product_symbol);
                    TextView tvMarket = (TextView) holder.getView(R.id.product_symbol_category);
                    ImageView likeIcon = holder.getView(R.id.icon_optional);
                    // Registers the favorite icon as a child view so that its taps reach
                    // onItemChildClick.
                    holder.addOnClickListener(R.id.icon_optional);

                    tvName.setText(bean.realmGet$name());
                    tvSymbol.setText(bean.realmGet$en_name());
                    tvMarket.setText(MultipleSearchQuickAdapter.getMarketName(bean.realmGet$sub_category()));

                    // The favorite icon is offered only when a user is logged in, and it shows the
                    // remove icon when the product is already liked.
                    if (SolbeTiaApplication.getInstance().getUserModel() != null) {
                        likeIcon.setVisibility(View.VISIBLE);

                        if (bean.realmGet$like()) {
                            likeIcon.setImageResource(R.drawable.seach_ico_minus);
                        } else {
                            likeIcon.setImageResource(R.drawable.seach_ico_add);
                        }
                    } else {
                        likeIcon.setVisibility(View.GONE);
                    }
                } else if ("2".equals(type)) {
                    // 获取到数据
                    SearchAccount bean = item.getAccountBean();

                    TextView avatarView = (TextView) holder.getView(R.id.ifnsa_tv_name);
                    TextView placeView = (TextView) holder.getView(R.id.ifnsa_tv_rate);

                    avatarView.setText(bean.realmGet$name());// 昵称
                    placeView.setText(NumberFormatUtil.formatFixed(2, NumberUtils.toDouble(bean.realmGet$month_profit_rate())));
                }
            }
        };
        resultList.setLayoutManager(new LinearLayoutManager(mContext));
        resultList.addItemDecoration(new SkinDividerDecoration(mContext));
        resultList.setAdapter(resultAdapter);
    }

    /**
     * 设置监听事件
     */
    private void bindListeners() {
        resultAdapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
        resultAdapter.setOnItemChildClickListener((adapter, view, position) -> onItemChildClick(adapter, view, position));

        backButton.setOnClickListener(v -> onBackClick(v));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit is not handled; searches are driven only by text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText.trim().isEmpty()) {
                    // Blank or whitespace-only text clears the keyword, stops any pending search
                    // and empties the list without sending a request.
                    keyword = "";
                    if (searchCall != null) {
                        searchCall.cancel();
                    }
                    items.clear();
                    resultAdapter.notifyDataSetChanged();
                } else {
                    keyword = newText;
                    // Each edit cancels the previous request before starting a new one, so a
                    // slower earlier response cannot change the list.
                    if (searchCall != null) {
                        searchCall.cancel();
                    }
                    requestData();
                }
                return false;
            }
        });
    }


    /**
     * Item type 2 is a product row and 3 is an account row; other types do nothing.
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        MultiSearchItem item = items.get(position);

        switch (item.getItemType()) {
            case 2:
                SearchProduct bean = item.getProductBean();
                if (isSelectMode()) {//选取商品&股票被选中
                    // A precision of 0 is written back to the bean as 2 before formatting, and
                    // saveProductHistory later stores that changed bean.
                    if (bean.realmGet$precision() == 0) {
                        bean.realmSet$precision(2);
                    }
                    // The content reads as the name, a $ sign, then the formatted price and change
                    // inside parentheses; any caller that parses it depends on this shape.
                    String symbol = bean.realmGet$name() + "$ (" + NumberFormatUtil.roundTowardZeroString(bean.realmGet$precision(), NumberUtils.toDouble(bean.realmGet$current_price())) + " " + NumberFormatUtil.formatPercentSigned(true, 2, bean.realmGet$change_in_percent()) + ")";

                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("content", symbol);
                    // finish() does not leave this method, so the history save after the branch
                    // still runs in select mode.
                    mActivity.setResult(10001, resultIntent);
                    mActivity.finish();
                } else {
                    // 打开交易界面
                    Intent resultIntent = new Intent(mContext, DealActivity.class);
                    resultIntent.putExtra("id", bean.realmGet$id());
                    resultIntent.putExtra("class_name", TAG);
                    startActivity(resultIntent);
                }

                saveProductHistory(bean);// 缓存
                break;
            case 3:
                SearchAccount bean2 = item.getAccountBean();
                TradeAnalyzeActivity.start(mContext, bean2.realmGet$id(), "-1");
                saveAccountHistory(bean2);// 缓存
                break;
        }
    }

    /**
     * Only the favorite icon is registered for child clicks. The row is not redrawn here; the like
     * flag and the icon change when a matching TextFlagEvent reaches onFavoriteChanged.
     */
    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        MultiSearchItem item = items.get(position);
        switch (item.getItemType()) {
            case 2:
                SearchProduct bean = item.getProductBean();
                if (bean.realmGet$like()) {
                    FavoriteHelper.removeFavorite(bean.realmGet$id());
                } else {
                    FavoriteHelper.addFavorite(bean.realmGet$id());
                }
                break;
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    private void requestData() {
        if ("1".equals(type)) {
            requestProductSearch();
        } else if ("2".equals(type)) {
            requestAccountSearch();
        }

        addDisposable(RxBus.getInstance().subscribe(TextFlagEvent.class, t -> onFavoriteChanged(t)));
    }

    /**
     * Matches the event's text against product ids, copies its enabled flag into the first
     * matching bean's like, and redraws only if something matched. Account searches ignore the
     * event.
     */
    private void onFavoriteChanged(TextFlagEvent t) throws Exception {
        if (t == null || items == null) {
            return;
        }

        if (!"1".equals(type)) {
            return;
        }

        boolean dirty = false;
        for (int i = 0; i < items.size(); i++) {
            MultiSearchItem addItem = items.get(i);
            SearchProduct productBean = addItem.getProductBean();
            if (productBean != null) {
                if (productBean.realmGet$id().equals(t.text)) {
                    dirty = true;
                    productBean.realmSet$like(t.enabled);
                    break;
                }
            }
        }

        if (dirty) {
            resultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 请求账户的模糊搜索
     */
    private void requestAccountSearch() {
        Map<String, Object> params = new HashMap<>();
        params.put("per_page", 50);
        // page is only ever 1 in this class, so every response is treated as the first page and
        // replaces the list.
        params.put("page", page);
        params.put("keyword", keyword);

        searchCall = ProductApi.searchUsers(authToken, params, new ResponseCallback() {
            @Override
            public void onResp(Object object, HeaderModel header) {
                handleResult((ApiMixSearch) object, header);
            }

            public void handleResult(ApiMixSearch apiSearchProducts, HeaderModel header) {
                // Responses that arrive after the screen started finishing are dropped, so the
                // list is not touched.
                if (mActivity.isFinishing()) {
                    return;
                }

                // An unsuccessful header leaves the list and the load-more state unchanged, and no
                // message is shown.
                if (header.success) {
                    // 请求成功
                    resultAdapter.showNoDataText();
                    resultAdapter.setEnableLoadMore(true);

                    // Clearing before addAll makes the first page replace earlier results instead
                    // of appending to them.
                    if (page == 1) items.clear();
                    // 设置默认的列表数据
                    List<MultiSearchItem> addItems = MultipleSearchQuickAdapter.buildSearchItems(apiSearchProducts);
                    if (ListUtils.isEmpty(addItems)) {
                        // 已经全部加载完
                        resultAdapter.loadMoreEnd(true);
                    } else {
                        items.addAll(addItems);
                        if (page == 1)
                            resultAdapter.setNewData(items);

                        // Fewer than 20 new rows ends paging: 15 rows calls loadMoreEnd, while 20
                        // or more call loadMoreComplete.
                        if (addItems.size() < 20) {
                            // 已经全部加载完
                            resultAdapter.loadMoreEnd(true);
                        } else {
                            resultAdapter.loadMoreComplete();
                        }
                    }

                    // Sorts by name length, shortest first. Collections.sort is stable, so names
                    // of equal length keep response order, and a row without an account compares
                    // equal to everything. For the names Alice and Bob, Bob comes first. The sort
                    // runs even when no rows were added.
                    Collections.sort(items, (o1, o2) -> {
                        if (o1.getAccountBean() == null) {
                            return 0;
                        }

                        if (o2.getAccountBean() == null) {
                            return 0;
                        }

                        if (o1.getAccountBean().realmGet$name().length() == o2.getAccountBean().realmGet$name().length()) {
                            return 0;
                        }

                        return o1.getAccountBean().realmGet$name().length() > o2.getAccountBean().realmGet$name().length() ? 1 : -1;
                    });
                    // Redraws after the sort because reordering items is not otherwise reported to
                    // the adapter.
                    resultAdapter.notifyDataSetChanged();
                }
            }
        });
        addCall(searchCall);
    }


    /**
     * 请求商品或者股票的模糊搜索
     */
    private void requestProductSearch() {
        Map<String, Object> params = new HashMap<>();
        params.put("per_page", 50);
        params.put("page", page);
        params.put("keyword", keyword);

        // Same flow as requestAccountSearch, but it calls the product search endpoint and sorts on
        // product names.
        searchCall = ProductApi.searchProductItems(authToken, params, new ResponseCallback() {
            @Override
            public void onResp(Object object, HeaderModel header) {
                handleResult((ApiMixSearch) object, header);
            }

            public void handleResult(ApiMixSearch apiSearchProducts, HeaderModel header) {
                if (mActivity.isFinishing()) {
                    return;
                }

                if (header.success) {
                    // 请求成功
                    resultAdapter.showNoDataText();
                    resultAdapter.setEnableLoadMore(true);

                    if (page == 1) items.clear();
                    // 设置默认的列表数据
                    List<MultiSearchItem> addItems = MultipleSearchQuickAdapter.buildSearchItems(apiSearchProducts);
                    if (ListUtils.isEmpty(addItems)) {
                        // 已经全部加载完
                        resultAdapter.loadMoreEnd(true);
                    } else {
                        items.addAll(addItems);
                        if (page == 1)
                            resultAdapter.setNewData(items);

                        if (addItems.size() < 20) {
                            // 已经全部加载完
                            resultAdapter.loadMoreEnd(true);
                        } else {
                            resultAdapter.loadMoreComplete();
                        }
                    }

                    // Same length ordering as for accounts, using product names; for example, Gold
                    // sorts before Silver.
                    Collections.sort(items, (o1, o2) -> {
                        if (o1.getProductBean() == null) {
                            return 0;
                        }

                        if (o2.getProductBean() == null) {
                            return 0;
                        }

                        if (o1.getProductBean().realmGet$name().length() == o2.getProductBean().realmGet$name().length()) {
                            return 0;
                        }

                        return o1.getProductBean().realmGet$name().length() > o2.getProductBean().realmGet$name().length() ? 1 : -1;
                    });
                    resultAdapter.notifyDataSetChanged();
                }
            }
        });
        addCall(searchCall);
    }

    private void loadUser() {
        // items is created before the user check so that the adapter built next always has a list,
        // even when the screen is closing because there is no user.
        items = new ArrayList<>();

        UserModel userModel = getCurrentUser();
        if (userModel == null) {
            finish();
            return;
        }
        // authToken is sent with every search request.
        authToken = userModel.authentication_token;
    }


    //搜索输入框
    private SearchView searchView;
    private ImageView backButton;
    private RecyclerView resultList;

    /**
     * Fills the search box with the starting keyword. The query listener is attached later in
     * onCreate, so it cannot react to this text.
     */
    private void findViews() {
        backButton = (ImageView) findViewById(R.id.ans_iv_back);
        searchView = (SearchView) findViewById(R.id.ans_sv_search);
        resultList = (RecyclerView) findViewById(R.id.asm_rv_recycyle);

        if ("1".equals(type)) {
            searchView.getQueryTextView().setText(keyword);
        } else if ("2".equals(type)) {
            searchView.getQueryTextView().setText(keyword);
        }
    }

    /**
     * History goes to SearchRecordStore through this activity's Realm.
     */
    private void saveProductHistory(SearchProduct bean) {
        SearchRecordStore.getInstance().saveProduct(getRealm(), bean);
    }

    private void saveAccountHistory(SearchAccount bean) {
        SearchRecordStore.getInstance().saveAccount(getRealm(), bean);
    }
}
