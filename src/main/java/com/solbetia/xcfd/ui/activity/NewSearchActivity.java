/*
 * Shows a product or top-trader search screen: a recommendation panel that switches to a search
 * fragment while the user types, plus an optional circular reveal on open and close. onCreate
 * fixes the order: read extras and views, start the reveal, create the lists for the chosen search
 * type, build adapters, bind listeners, then load data. Product mode groups loaded products into
 * category tabs on the left and that category's products on the right. Master mode shows ranked
 * users in a flow layout. Favourite flags stay in sync through TextFlagEvent on RxBus, and room
 * mode returns the picked product as text to the caller.
 */
package com.solbetia.xcfd.ui.activity;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.AppConfig;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.MBaseQuickAdapter;
import com.solbetia.xcfd.event2.TextFlagEvent;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.ProductModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.ProductApi;
import com.solbetia.xcfd.net.api.RankingApi;
import com.solbetia.xcfd.ui.animation.RevealAnimUtils;
import com.solbetia.xcfd.ui.fragment.NewSearchFragment;
import com.solbetia.xcfd.ui.widget.DividerDecoration;
import com.solbetia.xcfd.ui.widget.FlowLayoutManager;
import com.solbetia.xcfd.ui.widget.SearchView;
import com.solbetia.xcfd.ui.widget.skin.SkinManager;
import com.solbetia.xcfd.util.FavoriteHelper;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.ListUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.IntentExtras;
import com.solbetia.xcfd.util.RxBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * 搜索合约
 */
public class NewSearchActivity extends ExtendBaseActivity {

    /**
     * int    reveal effect faction center x
     */
    private int revealX = -1;
    /**
     * int    reveal effect faction center y
     */
    private int revealY = -1;

    /**
     * Set from the KEY_SEARCH_TYPE extra in initViews and read by initLists, setupContent and
     * loadData, so it must be set before those run. Values other than the three constants below
     * create no lists and no adapters.
     */
    int searchType = TYPE_DEFAULT;
    private static final int TYPE_DEFAULT = 0;
    private static final int TYPE_RC = 1;
    private static final int TYPE_MASTER = 2;

    /**
     * 是否是聊天室模式
     */
    boolean roomMode = false;
    /**
     * When true, a product's icon always shows the add image, and tapping it posts the product and
     * closes the screen instead of toggling a favourite.
     */
    boolean floatMode = false;

    /**
     * Read from outside; the flag itself comes from the KEY_ROOM extra in getBundleExtras.
     */
    public boolean isRoomMode() {
        return roomMode;
    }


    /**
     * Target of the circular reveal; the open animation waits for its first layout pass.
     */
    private LinearLayout rootView;
    private ImageView backView;
    private SearchView searchView;
    private TextView recommendTitle;
    /**
     * Category tabs in product mode; hidden in master mode.
     */
    private RecyclerView leftList;
    /**
     * Shows products for the selected tab in product mode, or ranked users in master mode.
     */
    private RecyclerView rightList;
    //推荐控件 start
    private LinearLayout recommendContainer;
    /**
     * Holds searchFragment; made visible, with the recommendation container hidden, whenever the
     * query changes or the search box gains focus.
     */
    private FrameLayout searchContainer;

    NewSearchFragment searchFragment;

    /**
     * Only the float flag is passed here, so screens opened this way carry no reveal coordinates
     * and play no reveal animation.
     */
    public static void start(Context context, boolean isFloat) {
        Intent starter = new Intent(context, NewSearchActivity.class);
        starter.putExtra("KEY_FLOAT", isFloat);
        if (isFloat) {
            // Float mode always searches products with TYPE_RC, so callers of start get the
            // product lists.
            starter.putExtra("KEY_SEARCH_TYPE", TYPE_RC);
        }
        context.startActivity(starter);
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {
        super.getBundleExtras(bundle);
        roomMode = bundle.getBoolean("KEY_ROOM");
        floatMode = bundle.getBoolean("KEY_FLOAT", false);
    }


    private void initViews() {
        Intent intent = getIntent();
        // A -1 default means no reveal coordinate was passed; every reveal check requires both
        // values to be above -1.
        revealX = IntentExtras.getIntExtra(intent, "coordinateX", -1);
        revealY = IntentExtras.getIntExtra(intent, "coordinateY", -1);
        searchType = IntentExtras.getIntExtra(intent, "KEY_SEARCH_TYPE", 0);
        rootView = (LinearLayout) findViewById(R.id.root_view);
        backView = (ImageView) findViewById(R.id.ans_iv_back);
        searchView = (SearchView) findViewById(R.id.ans_sv_search);
        recommendTitle = (TextView) findViewById(R.id.recommend_title);
        leftList = (RecyclerView) findViewById(R.id.ans_rv_left);
        rightList = (RecyclerView) findViewById(R.id.ans_rv_right);
        recommendContainer = (LinearLayout) findViewById(R.id.ans_ll_recomandContainer);
        searchContainer = (FrameLayout) findViewById(R.id.ans_fl_searchContainer);

        // Tab colours are resolved once here and read by the left adapter on each bind, so they
        // must be set before setupContent.
        unselectedBgColor = getSkinCompatColor(R.color.item_head_skin);
        unselectedTextColor = getSkinCompatColor(R.color.txt_666_skin);
        unselectedLineColor = getSkinCompatColor(R.color.item_head_skin);
        selectedBgColor = getSkinCompatColor(R.color.item_skin);
        selectedTextColor = getSkinCompatColor(R.color.red_skin);
        selectedLineColor = getSkinCompatColor(R.color.red_skin);

        // With no logged-in user this opens login and finishes; the return only leaves initViews,
        // and onCreate continues with its remaining steps.
        if (getCurrentUser() == null) {
            go(LoginRegisterActivity.class);
            this.finish();
            return;
        }

        // The fragment is only created when the field is null, and it is built with the same
        // search type as this screen.
        if (null == searchFragment) {
            searchFragment = NewSearchFragment.newInstance(searchType);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.ans_fl_searchContainer, searchFragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Only the lists the chosen mode uses are created; the rest stay null, and bindListeners and
     * updateLikeState test for null to skip the unused mode.
     */
    private void initLists() {
        if (searchType == TYPE_DEFAULT || searchType == TYPE_RC) {
            leftItems = new ArrayList<>();
            rightItems = new ArrayList<>();
            productsByCategory = new HashMap<>();
        } else if (searchType == TYPE_MASTER) {
            masterItems = new ArrayList<>();
        }
    }

    private void setupContent() {

        if (searchType == TYPE_DEFAULT || searchType == TYPE_RC) {
            setupProductAdapters();
        } else if (searchType == TYPE_MASTER) {
            setupMasterAdapter();
        }
        // Registered through addDisposable, so every TextFlagEvent updates the like flags while
        // the screen is alive.
        addDisposable(RxBus.getInstance().subscribe(TextFlagEvent.class, event -> updateLikeState(event)));
    }

    /**
     * Scans every category list for products whose id equals the event text and sets their like
     * flag. The break ends only the current category's list, so a match in each category is
     * updated. rightItems holds the same ProductModel objects as the map, so refreshing the right
     * adapter shows the new icons. Returns at once in master mode, where the map is null.
     */
    private void updateLikeState(TextFlagEvent event) throws Exception {
        if (event == null || null == productsByCategory) {
            return;
        }

        boolean needRefresh = false;

        Iterator<Map.Entry<Integer, List<ProductModel>>> iterator = productsByCategory.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, List<ProductModel>> next = iterator.next();
            List<ProductModel> productModels = next.getValue();
            for (int i = 0; i < productModels.size(); i++) {
                ProductModel productModel = productModels.get(i);
                if (productModel != null) {
                    if (productModel.id.equals(event.text)) {
                        productModel.like = event.enabled;
                        needRefresh = true;
                        break;
                    }
                }
            }
        }

        if (needRefresh) {
            rightAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Built only in product mode; null in master mode.
     */
    MBaseQuickAdapter<CategoryTab, BaseViewHolder> leftAdapter;
    List<CategoryTab> leftItems;

    MBaseQuickAdapter<ProductModel, BaseViewHolder> rightAdapter;
    List<ProductModel> rightItems;

    MBaseQuickAdapter<UserModel, BaseViewHolder> masterAdapter;
    List<UserModel> masterItems;

    /**
     * Key is a product's sub_category; filled by onProductsLoaded and read when a tab is clicked.
     */
    Map<Integer, List<ProductModel>> productsByCategory;

    int unselectedTextColor;
    int selectedTextColor;
    int unselectedBgColor;
    int selectedBgColor;
    int unselectedLineColor;
    int selectedLineColor;

    private void setupProductAdapters() {
        leftAdapter = new MBaseQuickAdapter<CategoryTab, BaseViewHolder>(R.layout.item_left_activity_new_search, leftItems, mContext) {

            @Override
            protected void convert(BaseViewHolder holder, CategoryTab categoryTab) {
                bindCategory(holder, categoryTab);
            }

            // Selected tabs use the item colour and red title and line; others use the header
            // colour, so the line blends with the background.
            protected void bindCategory(BaseViewHolder holder, CategoryTab category) {
                LinearLayout llContainer = holder.getView(R.id.ilans_ll_continer);
                View vLine = holder.getView(R.id.ilans_v_line);
                TextView tvTitle = holder.getView(R.id.ilans_tv_title);

                tvTitle.setText(category.title);
                if (category.selected) {
                    vLine.setBackgroundColor(selectedLineColor);
                    llContainer.setBackgroundColor(selectedBgColor);
                    tvTitle.setTextColor(selectedTextColor);
                } else {
                    vLine.setBackgroundColor(unselectedLineColor);
                    llContainer.setBackgroundColor(unselectedBgColor);
                    tvTitle.setTextColor(unselectedTextColor);
                }

            }
        };

        leftList.setLayoutManager(new LinearLayoutManager(this));
        leftList.setAdapter(leftAdapter);

        rightAdapter = new MBaseQuickAdapter<ProductModel, BaseViewHolder>(R.layout.item_right_activity_new_search, rightItems, mContext) {

            @Override
            protected void convert(BaseViewHolder holder, ProductModel productModel) {
                bindProduct(holder, productModel);
            }

            // The icon is the only child view given a click listener, and its taps go to
            // onRightChildClick. Outside float mode it shows minus for a liked product and add
            // otherwise.
            protected void bindProduct(BaseViewHolder holder, ProductModel product) {
                TextView tvZh = holder.getView(R.id.irans_tv_Zh);
                TextView tvEn = holder.getView(R.id.irans_tv_En);
                ImageView ivOptional = holder.getView(R.id.icon_optional);
                tvZh.setText(product.name);
                tvEn.setText(product.en_name);
                if (floatMode) {
                    ivOptional.setImageResource(R.drawable.seach_ico_add);
                } else {
                    ivOptional.setImageResource(product.like ? R.drawable.seach_ico_minus : R.drawable.seach_ico_add);
                }
                holder.addOnClickListener(R.id.icon_optional);
            }
        };
        rightList.setLayoutManager(new LinearLayoutManager(this));
        rightList.setAdapter(rightAdapter);
    }

    /**
     * Master mode reuses rightList: the left list is hidden, the list wraps its content, gets
     * padding and a background, and lays out users with FlowLayoutManager.
     */
    private void setupMasterAdapter() {
        masterAdapter = new MBaseQuickAdapter<UserModel, BaseViewHolder>(R.layout.item_master_activity_new_search, masterItems, mContext) {

            @Override
            protected void convert(BaseViewHolder holder, UserModel userModel) {
                bindMaster(holder, userModel);
            }

            protected void bindMaster(BaseViewHolder holder, UserModel user) {
                holder.setText(R.id.imans_tv_master, user.name);
            }
        };
        leftList.setVisibility(View.GONE);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rightList.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        rightList.setLayoutParams(layoutParams);

        rightList.setPadding(DensityUtils.dpToPx(13f), DensityUtils.dpToPx(4f), DensityUtils.dpToPx(13f), DensityUtils.dpToPx(12f));
        rightList.setBackgroundColor(getSkinCompatColor(R.color.container_bg_skin));
        rightList.setLayoutManager(new FlowLayoutManager());
        rightList.addItemDecoration(new DividerDecoration());
        rightList.setAdapter(masterAdapter);

    }

    //region 绑定监听
    private void bindListeners() {
        // Each adapter listener is attached only if that mode built the adapter.
        backView.setOnClickListener(view -> onBackClick(view));

        if (leftAdapter != null) {
            leftAdapter.setOnItemClickListener((adapter, view, i) -> onLeftItemClick(adapter, view, i));
        }

        if (rightAdapter != null) {
            rightAdapter.setOnItemClickListener((adapter, view, i) -> onRightItemClick(adapter, view, i));
        }

        if (masterAdapter != null) {
            masterAdapter.setOnItemClickListener((adapter, view, i) -> onMasterItemClick(adapter, view, i));
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            // Both branches assume searchFragment was created in initViews.
            @Override
            public boolean onQueryTextChange(String newText) {
                // Both branches show the search fragment; an empty query shows the search history,
                // while a non-empty query searches for the trimmed text.
                if (newText.trim().isEmpty()) {
                    recommendContainer.setVisibility(View.GONE);
                    searchContainer.setVisibility(View.VISIBLE);
                    searchFragment.showHistory();
                } else {
                    recommendContainer.setVisibility(View.GONE);
                    searchContainer.setVisibility(View.VISIBLE);
                    searchFragment.search(newText.trim());
                }
                return false;
            }
        });

        searchView.getQueryTextView().setOnFocusChangeListener((view, b) -> onSearchFocusChange(view, b));
        if (rightAdapter != null) {
            rightAdapter.setOnItemChildClickListener((adapter, view, i) -> onRightChildClick(adapter, view, i));
        }
    }

    /**
     * Clears every tab's selected flag before marking the tapped one, so exactly one tab is
     * selected. If the tapped category has no entry in the map it returns before refreshing either
     * list.
     */
    private void onLeftItemClick(BaseQuickAdapter adapter, View view, int i) {
        if (leftItems.isEmpty()) {
            return;
        }

        Iterator<CategoryTab> iterator = leftItems.iterator();
        while (iterator.hasNext()) {
            CategoryTab item = iterator.next();
            item.selected = false;
        }

        CategoryTab item = leftItems.get(i);
        item.selected = true;

        // For example, tapping tab 5 copies productsByCategory.get(5) into rightItems and redraws
        // both lists.
        List<ProductModel> products = productsByCategory.get(item.categoryId);
        if (products == null) {
            return;
        }

        rightItems.clear();
        rightItems.addAll(products);

        leftAdapter.notifyDataSetChanged();
        rightAdapter.notifyDataSetChanged();

    }

    /**
     * Taps outside rightItems are ignored. In room mode the product becomes a text line set as
     * result 10001 for the caller; otherwise its deal screen opens.
     */
    private void onRightItemClick(BaseQuickAdapter adapter, View view, int i) {
        if (i < 0 || i >= rightItems.size()) {
            return;
        }
        ProductModel product = rightItems.get(i);
        if (product == null) {
            return;
        }
        if (roomMode) {
            // A zero precision is replaced by two decimal places before formatting, and the change
            // uses two decimals with a sign.
            if (product.precision == 0) {
                product.precision = 2;
            }
            String price = NumberFormatUtil.formatDecimal(product.precision, product.current_price);
            String percent = NumberFormatUtil.formatPercentSigned(true, 2, Double.valueOf(product.change_in_percent));
            String content = product.name + "$ (" + price + " " + percent + ")";
            Intent intentResult = new Intent();
            intentResult.putExtra("content", content);
            setResult(10001, intentResult);
            finish();
        } else {
            DealActivity.start(mContext, product.id);
        }
    }

    /**
     * Opens the trade analysis screen for the tapped user, passing "-1" as the second argument.
     */
    private void onMasterItemClick(BaseQuickAdapter adapter, View view, int i) {
        UserModel master = masterItems.get(i);
        TradeAnalyzeActivity.start(mContext, master.id, "-1");
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Only gaining focus switches to the search history; losing focus leaves the panels as they
     * are.
     */
    private void onSearchFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            recommendContainer.setVisibility(View.GONE);
            searchContainer.setVisibility(View.VISIBLE);
            searchFragment.showHistory();
        }
    }

    /**
     * In float mode the tapped product is posted on the app event bus and the screen closes.
     * Otherwise the favourite is added or removed based on its current like flag; in this file the
     * flag itself changes only in updateLikeState when a TextFlagEvent arrives.
     */
    private void onRightChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (rightItems == null) {
            return;
        }
        ProductModel product = rightItems.get(position);
        if (floatMode) {
            AppConfig.eventBus.post(product);
            finish();
            return;
        }
        if (product.like) {
            FavoriteHelper.remove(product.id);
        } else {
            FavoriteHelper.add(product.id);
        }

    }

    /**
     * Both calls are kept so onRelease can cancel them.
     */
    Call productsCall;
    Call<ListsModel.UserRankList> userRankCall;

    private void loadData() {
        if (searchType == TYPE_DEFAULT || searchType == TYPE_RC) {
            // Passes a null token when no user is logged in.
            productsCall = ProductApi.getRecommendedProducts(getCurrentUser() != null ? getCurrentUser().authentication_token : null, new ResponseCallback<ListsModel.ProductsList>() {
                @Override
                public void onResp(ListsModel.ProductsList productsList, HeaderModel headerModel) {
                    handleProducts(productsList, headerModel);
                }
            });


        } else if (searchType == TYPE_MASTER) {

            UserModel loginUser = getCurrentUser();
            if (null == loginUser) return;
            Map<String, Object> params = new HashMap<>();
            // Master mode asks for the first page of ten ranked users.
            params.put("page", 1);
            params.put("per_page", 10);
            userRankCall = RankingApi.fetchRanks(params, loginUser.authentication_token, new ResponseCallback<ListsModel.UserRankList>() {
                @Override
                public void onResp(ListsModel.UserRankList userRankList, HeaderModel headerModel) {
                    handleUserRanks(userRankList, headerModel);
                }
            });
        }
    }


    /**
     * Null responses and empty product lists are ignored, so tabs and lists stay empty.
     */
    public void handleProducts(ListsModel.ProductsList products, HeaderModel header) {
        if (products == null) {
            return;
        }

        if (products.products == null || products.products.isEmpty()) {
            return;
        }
        onProductsLoaded(products.products);
    }

    /**
     * Groups products by sub_category, then adds tabs in the fixed order 4, 5, 3, 2 for categories
     * that have products; other ids are grouped but get no tab. Example: products a(5), b(4), c(5)
     * give {5:[a,c], 4:[b]}, tabs [4 selected, 5], and the right list shows [b]. Only tab 4 is
     * created as selected, so without category 4 the first tab's products are shown with no tab
     * marked.
     */
    private void onProductsLoaded(List<ProductModel> dataList) {
        for (ProductModel product : dataList) {
            Integer categoryId = product.sub_category;

            List<ProductModel> datas = productsByCategory.get(categoryId);
            if (datas == null) {
                datas = new ArrayList<>();
            }
            datas.add(product);
            productsByCategory.put(categoryId, datas);
        }


        if (productsByCategory.get(4) != null) {
            leftItems.add(new CategoryTab(4, "外汇", true));
        }

        if (productsByCategory.get(5) != null) {
            leftItems.add(new CategoryTab(5, "商品", false));
        }

        if (productsByCategory.get(3) != null) {
            leftItems.add(new CategoryTab(3, "指数", false));
        }

        if (productsByCategory.get(2) != null) {
            leftItems.add(new CategoryTab(2, "港股", false));
        }

        // The right list starts with the first tab's products.
        if (!leftItems.isEmpty()) {
            CategoryTab categoryTab = leftItems.get(0);
            List<ProductModel> products = productsByCategory.get(categoryTab.categoryId);
            if (products == null) {
                return;
            }
            rightItems.addAll(products);
        }

        rightAdapter.notifyDataSetChanged();
        leftAdapter.notifyDataSetChanged();

    }

    /**
     * Does nothing once the screen is finishing or when the header reports failure. A non-empty
     * user list replaces masterItems; a null or empty one shows the adapter's no-data text.
     */
    public void handleUserRanks(ListsModel.UserRankList responseModel, HeaderModel header) {

        if (mActivity.isFinishing()) {
            return;
        }

        if (!header.success) {
            return;
        }

        if (responseModel != null && !ListUtils.isEmpty(responseModel.users)) {
            masterItems.clear();
            masterItems.addAll(responseModel.users);
            masterAdapter.notifyDataSetChanged();
        } else {
            masterAdapter.showNoDataText();
        }
    }

    /**
     * Cancels each request only while isExecuted reports false.
     */
    @Override
    protected void onRelease() {
        super.onRelease();

        if (null != productsCall) {
            if (!productsCall.isExecuted()) {
                productsCall.cancel();
            }
        }
        if (null != userRankCall) {
            if (!userRankCall.isExecuted()) {
                userRankCall.cancel();
            }
        }
    }

    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window background is set from the skin colour before the layout is inflated.
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setBackgroundResource(SkinManager.getSdkgetTargetResId(mContext, R.color.container_bg_skin));
        setContentView(R.layout.activity_new_search);

        // Portrait is requested on every SDK level except 26.
        if (android.os.Build.VERSION.SDK_INT != 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The order below matters: initViews sets rootView and searchType, initLists must run
        // before setupContent hands the lists to adapters, bindListeners needs those adapters, and
        // loadData fills the lists last.
        initViews();

        runRevealAnimation(false);

        initLists();

        setupContent();

        bindListeners();

        loadData();
    }

    @Override
    public void onBackPressed() {
        // The closing reveal runs only on Lollipop or later with both coordinates set; otherwise
        // the screen finishes with no transition animation.
        boolean hasRevealEffect = (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && revealX > -1 && revealY > -1);
        if (hasRevealEffect) {
            runRevealAnimation(true);// 播放关闭动画
        } else {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * 触发Activity的切换动画
     *
     * @param shouldFinish 是否需要关闭Activity
     */
    private void runRevealAnimation(boolean shouldFinish) {
        // Opening waits for rootView's first global layout so the reveal has a measured size; the
        // listener removes itself so it runs only once. Closing is posted to rootView's message
        // queue.
        if (getIntent() == null) return;

        if (!shouldFinish) {
            // 切换动画是展开动画
            // 当布局加载完成，才播放动画
            rootView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                                    && revealX > -1 && revealY > -1) {
                                RevealAnimUtils.createCircularRevealAnimator(
                                        rootView, revealX, revealY, false).start();
                            }
                        }
                    });
        } else {
            // 切换动画是收起动画
            rootView.post(() -> finishWithAnimation());
        }
    }

    /**
     * On Lollipop or later with coordinates, a collapsing reveal runs and, when it ends, rootView
     * is hidden, the activity finishes and the transition animation is suppressed; otherwise it
     * finishes directly.
     */
    private void finishWithAnimation() {
        if (revealX > -1 && revealY > -1 && android.os.Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.LOLLIPOP) {
            Animator animator = RevealAnimUtils.createCircularRevealAnimator(
                    rootView, revealX, revealY, true);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    rootView.setVisibility(View.GONE);
                    NewSearchActivity.super.finish();
                    overridePendingTransition(0, 0);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animator.start();
        } else {
            finish();
        }
    }

    /**
     * Passes a 10001 result carrying a content string up to this screen's caller and closes, so a
     * pick made in a child screen reaches the original caller. Results without data or content are
     * dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 10001) {
            if (isFinishing()) {
                return;
            }
            if (data != null) {
                String content = data.getStringExtra("content");
                if (content == null) {
                    return;
                }
                Intent intentResult = new Intent();
                intentResult.putExtra("content", content);
                mActivity.setResult(10001, intentResult);
                mActivity.finish();
            }
        }
    }

    /**
     * One left-hand tab: the sub_category id it shows, its title, and whether it is drawn as
     * selected; onLeftItemClick changes selected.
     */
    static class CategoryTab {
        public int categoryId;
        public String title;
        public boolean selected;

        public CategoryTab(int categoryId, String title, boolean selected) {
            this.categoryId = categoryId;
            this.title = title;
            this.selected = selected;
        }
    }
}
