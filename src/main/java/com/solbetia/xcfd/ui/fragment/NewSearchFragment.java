/*
 * Shows a list of saved search history or live search results for products and users, depending on
 * searchType. displayItems is the one list bound to the adapter. showHistory, clearHistory and
 * showSearchResult each clear and refill it in place, so whichever runs last decides what is on
 * screen. searchType comes from the "param1" argument in onCreate: 0 means both kinds, 1 products
 * only, 2 users only. It filters both the history loaded from SearchRecordStore and the rows built
 * from a response. Row taps open detail screens or return text to the host, and they save the
 * tapped item to history. Favorite toggles and TextFlagEvent bus events change the like flag on
 * the same bean objects that the displayed rows hold.
 */
package com.solbetia.xcfd.ui.fragment;

import org.apache.commons.lang3.math.NumberUtils;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solbetia.app.R;
import com.solbetia.xcfd.search.SearchRecordStore;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.event2.TextFlagEvent;
import com.solbetia.xcfd.model.ApiMixSearch;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.model.realm_models.MultiSearchItem;
import com.solbetia.xcfd.model.realm_models.SearchAccount;
import com.solbetia.xcfd.model.realm_models.SearchProduct;
import com.solbetia.xcfd.ui.activity.DealActivity;
import com.solbetia.xcfd.ui.activity.NewSearchActivity;
import com.solbetia.xcfd.ui.activity.SearchMoreActivity;
import com.solbetia.xcfd.ui.activity.TradeAnalyzeActivity;
import com.solbetia.xcfd.ui.adapter.MultipleSearchQuickAdapter;
import com.solbetia.xcfd.ui.dialog.SmallAlertDialog;
import com.solbetia.xcfd.ui.widget.skin.widget.SkinDividerDecoration;
import com.solbetia.xcfd.util.FavoriteHelper;
import com.solbetia.xcfd.util.RxBus;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.ListUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.net.api.ProductApi;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class NewSearchFragment extends ExtendBaseFragment {

    /**
     * Cached so that a repeated onCreateView reuses the existing view and does not inflate or
     * initialise a second time.
     */
    private View rootView;

    /**
     * 最近搜索
     */
    private LinearLayout historyContainer;
    /**
     * Tapping it asks for confirmation and then wipes the stored history.
     */
    private TextView recommendClear;

    private LinearLayout searchContainer;
    private RecyclerView searchList;

    /**
     * historyItems is reloaded from the store on each showHistory. searchItems holds the rows
     * built from the latest response. displayItems is handed to the adapter and is only ever
     * changed in place, never reassigned.
     */
    List<MultiSearchItem> historyItems; //搜索历史
    List<MultiSearchItem> searchItems;
    List<MultiSearchItem> displayItems;

    MultipleSearchQuickAdapter adapter;
    /**
     * The pending search request, kept so it can be cancelled when a new search starts, when
     * history is shown, and in onRelease.
     */
    Call searchCall;

    /**
     * Built on first use and reused after that.
     */
    SmallAlertDialog confirmDialog;
    /**
     * The last keyword passed to search. The "more" rows use it to open the full result screen.
     */
    String keyword;
    /**
     * Set only when the host is a NewSearchActivity. For any other host the host is finished
     * instead and this field stays null.
     */
    NewSearchActivity searchActivity;
    /**
     * 0 means products and users, 1 products only, 2 users only. Any other value makes
     * queryHistory return null and showSearchResult build no rows.
     */
    int searchType =0;

    /**
     * The value stored under "param1" is read back into searchType in onCreate.
     */
    public static NewSearchFragment newInstance(int param1) {
        NewSearchFragment fragment = new NewSearchFragment();
        Bundle args = new Bundle();
        args.putInt("param1", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_new_search, container, false);
            // The order matters: views must exist before the adapter is attached to searchList,
            // and the adapter must exist before listeners are set on it. showHistory runs last
            // because it fills the adapter's list.
            initViews(rootView);
            initData();
            initAdapter();
            initListeners();
            showHistory();
        }
        return rootView;
    }


    private void initViews(View view) {

        /**
         * 搜索前
         */
        historyContainer = view.findViewById(R.id.fns_ll_historyContainer);
        recommendClear = view.findViewById(R.id.fns_tv_recommendClear);

        /**
         * 搜索结果
         */
        searchContainer = view.findViewById(R.id.fns_ll_searchContainer);

        searchList = view.findViewById(R.id.fns_rv_searchList);
    }

    private void initData() {
        historyItems = new ArrayList<>();
        searchItems = new ArrayList<>();
        displayItems = new ArrayList<>();
        // When the host is a different activity, the host is finished rather than letting the
        // fragment run without a NewSearchActivity.
        if(hostActivity instanceof NewSearchActivity){
            searchActivity =  (NewSearchActivity)hostActivity;
        }else{
            hostActivity.finish();
        }
    }

    private void initAdapter() {

        adapter = new MultipleSearchQuickAdapter(displayItems);
        searchList.setLayoutManager(new LinearLayoutManager(hostContext));
        searchList.addItemDecoration(new SkinDividerDecoration(hostContext));
        searchList.setAdapter(adapter);

        // The subscription is passed to addDisposable so its lifetime follows the base fragment's
        // disposables.
        addDisposable(RxBus.getInstance().subscribe(TextFlagEvent.class, event -> onLikeEvent(event)));
    }

    private void initListeners() {

        recommendClear.setOnClickListener(this::showClearDialog);

        adapter.setOnItemClickListener(this::onItemClick);

        adapter.setOnItemChildClickListener(this::onItemChildClick);

    }

    private void showClearDialog(View view) {
        // With no history to delete, no dialog is shown.
        if(ListUtils.isEmpty(historyItems)){
            return;
        }
        if (confirmDialog == null) {
            confirmDialog = new SmallAlertDialog(hostContext);
            confirmDialog.setMessage( "删除搜索历史记录");
            confirmDialog.setSure("确定", this::onClearConfirmed);
            confirmDialog.setCancel("取消", this::onClearCancelled);
        }
        confirmDialog.showDialog();
    }


    /**
     * The dialog is dismissed first, then the store and both lists are cleared.
     */
    private void onClearConfirmed(View view) {
        confirmDialog.dismiss();
        clearHistory();
    }

    private void onClearCancelled(View view) {
        confirmDialog.dismiss();
    }

    // -----------------------------------------------------------------------------

    private void onLikeEvent(TextFlagEvent event) throws Exception {
        // Only searchType 0 and 1 can show product rows, so events are ignored for other types.
        if (event == null || searchItems == null || isActivityFinishing()) return;
        if (searchType != 0 && searchType != 1) {
            return;
        }
        boolean isChange = false;
        // Only the search results are scanned. The first product whose id equals event.text gets
        // its like flag set to event.enabled, and the loop stops there.
        for (int i = 0; i < searchItems.size(); i++) {
            MultiSearchItem item = searchItems.get(i);
            SearchProduct productBean = item.getProductBean();
            if (productBean != null && productBean.realmGet$id().equals(event.text)) {
                productBean.realmSet$like(event.enabled);
                isChange = true;
                break;
            }
        }
        // The list is refreshed once, and only when a row actually changed.
        if (isChange) adapter.notifyDataSetChanged();

    }

    /**
     * 结果点击
     */
    private void onItemClick(BaseQuickAdapter baseAdapter, View view, int position) {
        // View types used here: 1 is a section title, 2 a product, 3 a user account, 4 a "more"
        // row. Taps on titles match no case and do nothing.
        MultiSearchItem item = displayItems.get(position);
        switch (baseAdapter.getItemViewType(position)) {
            case 2: {
                SearchProduct productBean = item.getProductBean();

                // In room mode, the tap returns a text summary of the product to the host instead
                // of opening its detail screen.
                if(this.searchActivity.isRoomMode()){
                    /**
                     *处理结果
                     */
                    if (productBean.realmGet$precision() == 0) {
                        productBean.realmSet$precision(2);
                    }
                    String content = productBean.realmGet$name() + "$ (" + NumberFormatUtil.roundTowardZeroString(productBean.realmGet$precision(), NumberUtils.toDouble(productBean.realmGet$current_price())) + " " + NumberFormatUtil.formatPercentSigned(true, 2, productBean.realmGet$change_in_percent()) + ")";
                        Intent intent = new Intent();
                        intent.putExtra("content", content);
                        // The host gets result code 10001 with the text under "content" and is
                        // then closed.
                        hostActivity.setResult(10001,intent);
                        hostActivity.finish();
                }else{

                    Intent intent = new Intent(hostContext, DealActivity.class);
                    intent.putExtra("id", productBean.realmGet$id());
                    intent.putExtra("class_name", className);
                    startActivity(intent);
                }

                // Runs after either branch, so every product tap is recorded in history.
                saveProductHistory(item.getProductBean());
                break;
            }
            case 3: {
                SearchAccount accountBean = item.getAccountBean();
                TradeAnalyzeActivity.start(hostContext, accountBean.realmGet$id(), "-1");
                saveAccountHistory(item.getAccountBean());
                break;
            }
            case 4: {
                MultiSearchItem.MoreBean moreBean = item.getMoreBean();
                int itemType = moreBean.itemType;
                // A keyword that is blank after trimming stops here, and no more-results screen
                // opens.
                if (ListUtils.isAnyEmpty(new String[]{keyword}) || keyword.trim().length() == 0)
                    return;
                // itemType 2 marks the product "more" row and opens with type "1", the room mode
                // and request code 10001 so a chosen result can flow back. itemType 3 marks the
                // user row and opens with type "2".
                if (itemType == 2) {
                    SearchMoreActivity.startForResult(searchActivity, keyword, "1",searchActivity.isRoomMode(),10001);
                } else if (itemType == 3) {
                    SearchMoreActivity.start(hostContext, keyword, "2");
                } else {
                    Logger.logError(className, ":加载更多逻辑出错 ");
                }
                break;
            }
        }
    }

    /**
     * 子控件点击：切换自选
     */
    private void onItemChildClick(BaseQuickAdapter baseAdapter, View view, int position) {

        MultiSearchItem item = displayItems.get(position);
        switch (baseAdapter.getItemViewType(position)) {
            // Only product rows have a favorite toggle. The favorite store is updated based on the
            // current flag, then the local flag is flipped and the item is saved to history with
            // its new state.
            case 2: {//产品列表
                SearchProduct productBean = item.getProductBean();
                if (productBean.realmGet$like()) {
                    FavoriteHelper.removeFavorite(productBean.realmGet$id());
                } else {
                    FavoriteHelper.addFavorite(productBean.realmGet$id());
                }
                productBean.realmSet$like(!productBean.realmGet$like());
                adapter.notifyDataSetChanged();
                saveProductHistory(productBean);
                break;
            }
        }
    }

    /**
     * 显示搜索历史
     */
    public void showHistory() {
        // Any pending search is cancelled before history replaces the list.
        if (searchCall != null) searchCall.cancel();
        historyContainer.setVisibility(View.VISIBLE);
        displayItems.clear();

        /**
         * 加载搜索历史
         */
        historyItems = queryHistory();
        if (ListUtils.isNotEmpty(historyItems)) {
            displayItems.addAll(historyItems);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 清除历史
     */
    private void clearHistory() {
        // After the store is cleared, historyItems is empty, so the addAll leaves the display
        // empty as well.
        deleteStoredHistory();
        historyItems.clear();
        displayItems.clear();
        displayItems.addAll(historyItems);
        adapter.notifyDataSetChanged();
    }

    private void saveProductHistory(SearchProduct productBean) {
        SearchRecordStore.getInstance().saveProduct(getRealm(), productBean);
    }

    private void saveAccountHistory(SearchAccount accountBean) {
        SearchRecordStore.getInstance().saveAccount(getRealm(), accountBean);
    }

    /**
     * Products are added first, then accounts, each in the store's order. Their types 2 and 3
     * match the view types handled in onItemClick.
     */
    @Nullable
    private List<MultiSearchItem> queryHistory() {
        List<MultiSearchItem> historyItems = new ArrayList<>();
        //0: 产品和用户 1: 产品 2: 用户
        if(searchType==0 ){
            List<SearchProduct> products = SearchRecordStore.getInstance().loadProducts(getRealm());
            if (ListUtils.isNotEmpty(products)) {
                for (SearchProduct productBean : products) {
                    historyItems.add(new MultiSearchItem(2, productBean));
                }
            }
            List<SearchAccount> accounts = SearchRecordStore.getInstance().loadAccounts(getRealm());
            if (ListUtils.isNotEmpty(accounts)) {
                for (SearchAccount accountBean : accounts) {
                    historyItems.add(new MultiSearchItem(3, accountBean));
                }
            }
        }else if(searchType==1 ){
            List<SearchProduct> products = SearchRecordStore.getInstance().loadProducts(getRealm());
            if (ListUtils.isNotEmpty(products)) {
                for (SearchProduct productBean : products) {
                    historyItems.add(new MultiSearchItem(2, productBean));
                }
            }

        }else if(searchType==2 ){

            List<SearchAccount> accounts = SearchRecordStore.getInstance().loadAccounts(getRealm());
            if (ListUtils.isNotEmpty(accounts)) {
                for (SearchAccount accountBean : accounts) {
                    historyItems.add(new MultiSearchItem(3, accountBean));
                }
            }
        }else{
            historyItems = null;
        }
        return historyItems;
    }

    /**
     * Returns whatever the store reports for the clear.
     */
    private boolean deleteStoredHistory() {
        return SearchRecordStore.getInstance().clearSearchRecords(getRealm());
    }

    /**
     * 搜索
     */
    public void search(String keyWord) {
        // The old rows are cleared and history is hidden before the request goes out. The screen
        // stays empty until a response arrives, and stays empty if there is no signed-in user.
        if (searchCall != null) searchCall.cancel();
        this.keyword = keyWord;
        displayItems.clear();
        adapter.notifyDataSetChanged();
        if (historyContainer != null) historyContainer.setVisibility(View.GONE);
        UserModel accountBean = getCurrentUser();
        if (accountBean == null) return;


        String token = accountBean.authentication_token;
        searchCall = ProductApi.searchUsersAndProducts(token, keyWord, 5, new ResponseCallback() {
            @Override
            public void onResp(Object res, HeaderModel headerBean) {
                handleResult((ApiMixSearch) res, headerBean);
            }

            public void handleResult(ApiMixSearch result, HeaderModel resHeader) {
                // A response that arrives after the activity is gone is dropped. A failed header
                // or a null body leaves the list empty.
                if (getActivity() == null || getActivity().isFinishing()) return;
                if(resHeader.success && result!=null){
                    showSearchResult(result);
                }

            }
        });
    }

    /**
     * 搜索结果进行展示
     */
    private void showSearchResult(ApiMixSearch result) {
        // Each section is a title row, one row per item, then a "more" row. An empty product or
        // user list leaves out its whole section, title included. For example, searchType 0 with 2
        // products and 1 user gives 7 rows: title, product, product, more(2), title, user,
        // more(3).
        searchItems.clear();
        List<ApiMixSearch.ProductsBean> products = result.products;
        List<ApiMixSearch.UsersBean> users = result.users;

        if ((searchType == 0||searchType==1) && ListUtils.isNotEmpty(products)) {
            MultiSearchItem.TitleBean titleBean = new MultiSearchItem.TitleBean();
            titleBean.title = "产品名称";
            MultiSearchItem titleItem = new MultiSearchItem(1, titleBean);
            searchItems.add(titleItem);

            for (ApiMixSearch.ProductsBean productsBean : products) {
                // Network beans are converted into the same SearchProduct and SearchAccount types
                // that history uses, so clicks and saving work on both.
                SearchProduct productBean = MultipleSearchQuickAdapter.toSearchProduct(productsBean);

                MultiSearchItem productItem = new MultiSearchItem(2, productBean);
                searchItems.add(productItem);
            }
            MultiSearchItem.MoreBean moreBean = new MultiSearchItem.MoreBean();
            moreBean.more = "点击查看更多";
            // onItemClick reads this to tell a product "more" row from a user one.
            moreBean.itemType = 2;
            MultiSearchItem moreItem = new MultiSearchItem(4, moreBean);
            searchItems.add(moreItem);

        }
        if ((searchType == 0||searchType==2) && ListUtils.isNotEmpty(users)) {
            MultiSearchItem.TitleBean titleBean = new MultiSearchItem.TitleBean();
            titleBean.title = "用户名";
            MultiSearchItem titleItem = new MultiSearchItem(1, titleBean);
            searchItems.add(titleItem);

            for (ApiMixSearch.UsersBean usersBean : users) {
                SearchAccount accountBean = MultipleSearchQuickAdapter.toSearchAccount(usersBean);
                MultiSearchItem accountItem = new MultiSearchItem(3, accountBean);
                searchItems.add(accountItem);
            }
            MultiSearchItem.MoreBean moreBean = new MultiSearchItem.MoreBean();
            moreBean.more = "点击查看更多";
            moreBean.itemType = 3;
            MultiSearchItem moreItem = new MultiSearchItem(4, moreBean);
            searchItems.add(moreItem);
        }
        // The display list is replaced only once all sections are built, so the adapter is
        // refreshed a single time.
        displayItems.clear();
        displayItems.addAll(searchItems);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Cancelled here so the request is not left running after the fragment is released.
        if (searchCall != null) searchCall.cancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so searchType is set by the time showHistory first
        // queries the store.
        if (getArguments() != null) {
            searchType = getArguments().getInt("param1");
        }

    }
}
