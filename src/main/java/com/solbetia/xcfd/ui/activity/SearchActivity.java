/*
 * A product search screen. On open it loads hot recommendations into a grid. Tapping the search
 * box loads the logged-in user's search history into a list, while typing, the keyboard search
 * action or the search button run a paged search into that same list. Every response writes the
 * shared listsModel field, and item clicks in both the grid and the list look up products in it by
 * position. Search paging is driven by searchCurrentPage and searchHasMore: page 1 replaces the
 * list adapter, and later pages are requested when the list comes to rest on its last row and are
 * appended to listsModel.products.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonObject;
import com.solbetia.xcfd.Constants;
import com.solbetia.xcfd.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.adapter.AdapterRecomend;
import com.solbetia.xcfd.adapter.commonAdapter.MyBaseAdapter;
import com.solbetia.xcfd.adapter.itemlayout.ItemSearch;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.ProductModel;
import com.solbetia.xcfd.net.RequestCallback;
import com.solbetia.xcfd.net.requests.ProductRequests;
import com.solbetia.xcfd.util.ActivityUtil;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.MapParamsUtil;

import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class SearchActivity extends BaseActivity {

    private View vSearchHistory;//历史记录
    private View rlHotRecomend;//热门推荐

    private GridView gvRecomend;//热门推荐内容
    private ListView mLvContent;//搜索内容  搜索记录

    private AdapterRecomend adapterRecomend;
    private SearchAdapter searchAdapter;

    private TextView tvTopSearch;
    /**
     * Shared by the recommend, history and search callbacks. It is replaced by a recommend,
     * history or page-1 search response and extended in place by later search pages.
     */
    private ListsModel listsModel;
    private EditText mEtSearch;
    private ImageView ibtn_clear;
    private ImageButton ibtn_back;
    private ImageView ivClearSearch;

    //搜索分页
    private int searchCurrentPage = 1;
    /**
     * Set from the search header. The history callback sets it to false, so scrolling the history
     * list never requests more pages.
     */
    boolean searchHasMore;

    //搜索params
    private Map<String ,Object> params;
    /**
     * Kept so that the text watcher can cancel the search still in flight before starting a new
     * one.
     */
    private Call<ListsModel> searchCall;

    /**
     * Created on the first clear-history click and reused after that.
     */
    RequestCallback<BaseModel> cleanSearchCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initFind();
        // Recommendations are requested each time the activity is created; history and search
        // start only on user action.
        initRecommendNet();
    }

    //初始化控件
    private void initFind() {
        ivClearSearch = (ImageView) findViewById(R.id.iv_clear_search);
        vSearchHistory = findViewById(R.id.v_search_history);
        rlHotRecomend = findViewById(R.id.rl_hot_recomend);
        gvRecomend = (GridView) findViewById(R.id.gv_recomend);
        mLvContent = (ListView) findViewById(R.id.lv_content);
        mEtSearch = (EditText) findViewById(R.id.et_search);
        ibtn_clear = (ImageView) findViewById(R.id.ibtn_clear);
        ibtn_back = (ImageButton) findViewById(R.id.ib_top_left);

        tvTopSearch = (TextView) findViewById(R.id.tv_top_search);

        mEtSearch.setOnEditorActionListener(onEditorActionListener);

        mEtSearch.addTextChangedListener(textWatcher);
        ibtn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with empty text, which only hides this
                // button.
                mEtSearch.setText("");
            }
        });

        //顶部的返回按钮
        ibtn_back.setVisibility(View.VISIBLE);
        ibtn_back.setOnClickListener(onClickListener);

        // Tapping the edit text loads the search history rather than running a search.
        mEtSearch.setOnClickListener(onClickListener);
        ivClearSearch.setOnClickListener(onClickListener);
        tvTopSearch.setOnClickListener(onClickListener);

        mLvContent.setOnScrollListener(onScrollListener);
        mLvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Intent intent = new Intent(SearchActivity.this, ActivityDealPage.class);
                // The row position indexes listsModel.products directly; this works because
                // SearchAdapter is built on that same list object.
                intent.putExtra("id",listsModel.products.get(position).id);
                startActivity(intent);
                overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
            }
        });
        gvRecomend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Intent intent = new Intent(SearchActivity.this, ActivityDealPage.class);
                // The grid adapter received listsModel.products when recommendations loaded, but
                // this lookup reads whatever listsModel holds at the time of the click.
                intent.putExtra("id",listsModel.products.get(position).id);
                startActivity(intent);
                overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
            }
        });
    }

    //热门推荐数据接口
    RequestCallback<JsonObject> recomendCallback;
    /**
     * 初始化热门推荐数据
     */
    private void initRecommendNet() {
        // The callback is built once and reused if this method runs again.
        if(recomendCallback == null){
            recomendCallback = new RequestCallback<JsonObject>() {
                @Override
                public void onResp(JsonObject response, HeaderModel headerModel) {
                    if (response != null) {
                        // The raw JsonObject is parsed into ListsModel with the shared Gson
                        // instance; the recommendation block is then shown and the history and
                        // result views are hidden.
                        listsModel = Constants.gson.fromJson(response, ListsModel.class);
                        rlHotRecomend.setVisibility(View.VISIBLE);
                        vSearchHistory.setVisibility(View.GONE);
                        mLvContent.setVisibility(View.GONE);
                        adapterRecomend = new AdapterRecomend(SearchActivity.this, listsModel.products);
                        gvRecomend.setAdapter(adapterRecomend);
                    }
                }
            };
        }
        ProductRequests.getRecommend(recomendCallback);
    }

    //历史搜索记录数据接口
    RequestCallback<JsonObject> searchHistoryCallback;
    /**
     * 初始化历史搜索数据
     */
    private void initSearchHistoryNet() {
        // Without a user model no request is made, so tapping the search box while logged out does
        // nothing.
        if (SolbeTiaApplication.getInstance().getUserModel() == null)
            return;
        if (searchHistoryCallback == null) {
            searchHistoryCallback = new RequestCallback<JsonObject>() {
                @Override
                public void onResp(JsonObject response, HeaderModel headerModel) {
                    if (response != null) {
                        listsModel = Constants.gson.fromJson(response, ListsModel.class);
                        rlHotRecomend.setVisibility(View.GONE);
                        vSearchHistory.setVisibility(View.VISIBLE);
                        mLvContent.setVisibility(View.VISIBLE);
                        searchHasMore = false;

                        searchAdapter = new SearchAdapter(SearchActivity.this, listsModel.products);
                        mLvContent.setAdapter(searchAdapter);
                    }
                }
            };
        }
        // The request is authorised with the user model's authentication_token rather than
        // Constants.token.
        ProductRequests.getSearchHistory(SolbeTiaApplication.getInstance().getUserModel().authentication_token, searchHistoryCallback);
    }

    //搜索数据接口
    RequestCallback<ListsModel> searchCallback = new RequestCallback<ListsModel>() {
        @Override
        public void onResp(ListsModel response, HeaderModel headerModel) {
            if (response != null) {
                rlHotRecomend.setVisibility(View.GONE);
                vSearchHistory.setVisibility(View.GONE);
                mLvContent.setVisibility(View.VISIBLE);
                searchHasMore = headerModel.hasMore;
                // On page 1 the response becomes listsModel and gets a fresh adapter. Later pages
                // are added into the list object that adapter already holds, so a notify is
                // enough. For example, two pages of 20 give 40 rows.
                if (searchCurrentPage == 1) {
                    listsModel = response;
                    searchAdapter = new SearchAdapter(SearchActivity.this, listsModel.products);
                    mLvContent.setAdapter(searchAdapter);
                } else {
                    listsModel.products.addAll(response.products);
                    searchAdapter.notifyDataSetChanged();
                }


            } else if (searchCurrentPage > 1) {
                // For example, a failed page 3 drops the counter back to 2, so the next scroll to
                // the bottom asks for page 3 again.
                searchCurrentPage--;
            }
        }
    };


    /**
     * 初始化搜索数据
     */
    private void initSearchNet(int searchCurrentPage) {
        // TextUtils.isEmpty also covers null, so getSearch receives an empty string and never
        // null.
        String token = "";
        // MapParamsUtil supplies the page parameter, and the current box text is sent under the
        // key q[name_or_symbol_or_en_name_cont].
        params = MapParamsUtil.getInstance().putParams(searchCurrentPage);
        params.put("q[name_or_symbol_or_en_name_cont]", mEtSearch.getText().toString());

        if (!TextUtils.isEmpty(Constants.token))
            token = Constants.token;
        // The returned call is stored only so afterTextChanged can cancel it.
        searchCall = ProductRequests.getSearch(token, params, searchCallback);
    }

    //设置点击事件
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ib_top_left:
                    finish();
                    overridePendingTransition(R.anim.new_dync_in_from_left, R.anim.new_dync_out_to_right);
                    break;
                case R.id.et_search:
                    //历史搜索记录数据
                    initSearchHistoryNet();
                    break;
                //搜索按钮
                case R.id.tv_top_search:
                    // An explicit search always restarts at page 1, so the callback replaces the
                    // list instead of appending to it.
                    searchCurrentPage = 1;
                    initSearchNet(searchCurrentPage);
                    break;
                //清除历史记录
                case R.id.iv_clear_search:
                    if (cleanSearchCallback == null) {
                        cleanSearchCallback = new RequestCallback<BaseModel>() {
                            @Override
                            public void onResp(BaseModel response, HeaderModel headerModel) {
                                if (response != null) {
                                    // The list is emptied in place, and searchAdapter holds the
                                    // same list object, so a notify is enough to clear the screen.
                                    listsModel.products.clear();
                                    searchAdapter.notifyDataSetChanged();
                                    Toast.makeText(SearchActivity.this, response.msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        };
                    }
                    // getUserModel() is used here without the null check that initSearchHistoryNet
                    // makes.
                    ProductRequests.cleanSearchHistory(SolbeTiaApplication.getInstance().getUserModel().authentication_token, cleanSearchCallback);
                    break;
            }
        }
    };

    //设置滑动监听事件
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 空闲状态
                    //判断滚动到底部
                    if (mLvContent.getLastVisiblePosition() == (listsModel.products.size() - 1)) {
                        if (searchHasMore) {
                            // The page number is incremented before sending and rolled back in
                            // the callback if the request fails; only the next explicit search
                            // sets it back to 1.
                            searchCurrentPage++;
                            initSearchNet(searchCurrentPage);
                        }
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };


    //设置搜索框输入字符监听事件
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every non-empty edit cancels the previous search and starts a new page-1 search,
            // which gives live search as the user types. Clearing the text only hides the clear
            // button and leaves the last results on screen.
            if (!TextUtils.isEmpty(mEtSearch.getText().toString())) {
                ibtn_clear.setVisibility(View.VISIBLE);
                searchCurrentPage = 1;
                if (searchCall != null)
                    searchCall.cancel();
                initSearchNet(searchCurrentPage);
            } else {
                ibtn_clear.setVisibility(View.GONE);
            }
        }
    };

    //设置搜索按钮点击事件
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Logger.logDebug("SearchActivity", "onEditorAction: ");
            // Only the keyboard's search action with non-empty text is handled: the keyboard is
            // closed and the search button's click path runs. Returning false for anything else
            // leaves the default editor handling in place.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (!TextUtils.isEmpty(mEtSearch.getText().toString())) {
                    ActivityUtil.closekeyboard(SearchActivity.this);
                    tvTopSearch.performClick();
                    return true;

                }
            }
            return false;
        }
    };

    /**
     * 搜索适配器
     */
    class SearchAdapter extends MyBaseAdapter<ProductModel> {
        private Context context;
        /**
         * The same list object is passed to super and kept here, so rows appended to
         * listsModel.products show up after a notify.
         */
        private List<ProductModel> products;

        public SearchAdapter(Context context, List<ProductModel> products) {
            super(context, products);
            this.context = context;
            this.products = products;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemSearch convertView_search = null;
            // Each new row is an ItemSearch built directly, so a recycled convertView can always
            // be cast back to ItemSearch.
            if (convertView == null) {
                View.inflate(context, R.layout.item_search_content, null);
                convertView_search = new ItemSearch(context);
            } else {
                convertView_search = (ItemSearch) convertView;
            }

            convertView_search.bindData(products.get(position));
            return convertView_search;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // JPush lifecycle calls are paired: onResume here and onPause below.
        JPushInterface.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }
}
