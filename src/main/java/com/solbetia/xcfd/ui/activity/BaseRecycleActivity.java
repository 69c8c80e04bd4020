/*
 * Base for list screens that have a top bar, a pull-to-refresh layout and a RecyclerView. onCreate
 * sets the layout from getLayoutId, then calls initView, initData and initListener in that order,
 * and optionally registers on the event bus. Subclasses supply the title, the adapter and
 * initData, and override initNet to fetch with the shared params map. Refresh sets its "page"
 * entry to 1 and load-more sets it to page + 1. Containers above and below the list let subclasses
 * insert header and footer views outside the scrolling content.
 */
package com.solbetia.xcfd.ui.activity;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.Constants;
import com.solbetia.xcfd.callback.LoadMoreListener;
import com.solbetia.xcfd.ui.widget.def.DefSmartRefreshLayout;
import com.solbetia.xcfd.util.PageParams;

import java.util.Map;

/**
 * 普通的，带刷新控件和顶部栏的列表页面基类
 */

public abstract class BaseRecycleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Current page. It is written here only by reloadData, which sets it to 1. Load-more puts page
     * + 1 into params without changing this field, so repeated load-more calls send the same page
     * until the field is changed elsewhere.
     */
    public int page;
    /**
     * Request parameters shared by refresh and load-more, created fresh on each initView before
     * any listener can write to them.
     */
    protected Map<String, Object> params;

    protected View layoutTop;
    protected ImageButton ibTopLeft;
    protected TextView tvTopName;
    protected TextView tvTopRight;
    protected ImageView ivtopRight;

    protected LinearLayout topContainer;
    protected LinearLayout bottomContainer;
    protected RecyclerView recyclerView;
    protected View ivToTop;
    protected DefSmartRefreshLayout refreshLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A layout from an overridden getLayoutId must contain every id looked up in initView,
        // because most of those views are used without null checks.
        super.setContentView(getLayoutId());
        initView();
        initData();
        initListener();
        // Registration here is paired with unregistering in onRelease. Both are gated by
        // registerBus, so it must return the same value both times.
        if (registerBus()) Constants.bus.register(this);
    }


    /**
     * 初始化视图
     */
    protected void initView() {
        params = PageParams.getInstance().createParams();
        //init view
        layoutTop = findViewById(R.id.layout_top);
        ibTopLeft = (ImageButton) findViewById(R.id.ib_top_left);
        tvTopName = (TextView) findViewById(R.id.tv_top_name);
        tvTopRight = (TextView) findViewById(R.id.tv_top_right);
        ivtopRight = (ImageView) findViewById(R.id.iv_top_right);
        topContainer = (LinearLayout) findViewById(R.id.top_container);
        bottomContainer = (LinearLayout) findViewById(R.id.bottom_container);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        ivToTop = findViewById(R.id.iv_to_top);
        refreshLayout = (DefSmartRefreshLayout) findViewById(R.id.refresh_layout);

        // Calls the no-argument abstract setTitle, which returns the title text, not Activity's
        // setter.
        tvTopName.setText(setTitle());
        recyclerView.setLayoutManager(getLayoutManager());
        recyclerView.setHasFixedSize(true);
        //show to top view listener
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Casts to LinearLayoutManager, so a subclass that enables the button must return
                // a LinearLayoutManager or a subclass of it from getLayoutManager.
                if (showToTopButton()) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastItemPosition = layoutManager.findLastVisibleItemPosition();
                    int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
                    // The button appears once the first visible row index is larger than the
                    // visible span. E.g. rows 12–20 visible: span 8 and 12 > 8, so it shows. Rows
                    // 3–11 visible: 3 > 8 is false, so it is hidden.
                    int visibleItemPosition = lastItemPosition - firstItemPosition;
                    if (firstItemPosition > visibleItemPosition) {
                        ivToTop.setVisibility(View.VISIBLE);
                    } else {
                        ivToTop.setVisibility(View.GONE);
                    }
                }
            }
        });
        //load more and refresh
        BaseRecyclerAdapter baseRecyclerAdapter = generateAdapter();
        baseRecyclerAdapter.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void loadMore() {
                // Asks for the page after the current one, then lets the subclass send the
                // request.
                params.put("page", page + 1);
                initNet();
            }
        });
        recyclerView.setAdapter(baseRecyclerAdapter);
        // A pull gesture always restarts from the first page.
        refreshLayout.setOnRefreshListener(refreshLayout -> BaseRecycleActivity.this.reloadData());

        //init listener
        ibTopLeft.setOnClickListener(this);
        ivToTop.setOnClickListener(this);
    }

    private void reloadData() {
        // Resets the field and the request parameter to 1 in one step.
        params.put("page", page = 1);
        initNet();
    }

    protected void initListener() {

    }

    /**
     * 初始化数据
     */
    public abstract void initData();

    /**
     * Does nothing by default, so a subclass that never overrides it gets no requests from refresh
     * or load-more.
     */
    public void initNet() {

    }

    public boolean showToTopButton() {
        return false;
    }

    public boolean registerBus() {
        return false;
    }

    /**
     * 设置标题
     */
    public abstract CharSequence setTitle();


    protected abstract BaseRecyclerAdapter generateAdapter();

    /**
     * 设置布局id
     */
    protected int getLayoutId() {
        return R.layout.activity_base_recycle;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_top_left:
                finish();
                break;
            case R.id.iv_to_top:
                scrollToTop();
                break;
        }
    }

    /**
     * 滚动到顶部
     */
    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(this);
    }

    public void showTopLayout(boolean show) {
        layoutTop.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void stopRefreshing() {
        refreshLayout.finishRefresh();
    }


    public void autoRefresh() {
        autoRefresh(true);
    }

    public void autoRefresh(boolean moving) {
        autoRefresh(moving, false);
    }

    /**
     * Does nothing before refreshLayout exists. If wholePage or moving is true, it plays the
     * header refresh animation. Only when both are false does it reload page 1 directly, without
     * the animation.
     */
    public void autoRefresh(boolean moving, boolean wholePage) {
        if (refreshLayout == null) return;
        if (wholePage) refreshLayout.autoRefresh();
        else {
            if (moving) refreshLayout.autoRefresh();
            else reloadData();
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Closes any open header or footer and drops the bus registration made in onCreate.
        if (refreshLayout != null) refreshLayout.closeHeaderOrFooter();
        if (registerBus()) Constants.bus.unregister(this);
    }

    public void addHeadLayout(View view, int height) {
        // A view already in the container is ignored. New views go in at index 0, so the latest
        // one sits on top.
        if (topContainer.indexOfChild(view) == -1) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            topContainer.addView(view, 0);
            topContainer.setVisibility(View.VISIBLE);
        }
    }

    public View addHeadLayout(@LayoutRes int layoutRes) {
        // A zero resource id adds nothing and returns null. Unlike the View overload, there is no
        // duplicate check, so each call inflates and adds a new view.
        if (layoutRes == 0) return null;
        // Inflating against the container without attaching takes its layout params. The view is
        // then inserted at the top.
        View view = LayoutInflater.from(this).inflate(layoutRes, topContainer, false);
        topContainer.addView(view, 0);
        topContainer.setVisibility(View.VISIBLE);
        return view;
    }

    public View addHeadLayout(@LayoutRes int layoutRes, int height) {
        if (layoutRes == 0) return null;
        View view = LayoutInflater.from(this).inflate(layoutRes, topContainer, false);
        // The given height replaces the inflated height, and the width is forced to match the
        // parent.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        topContainer.addView(view, 0);
        topContainer.setVisibility(View.VISIBLE);
        return view;
    }

    public void removeHeadLayout(View view) {
        // Removing the last view leaves the container visible, though empty.
        if (topContainer.indexOfChild(view) != -1) {
            topContainer.removeView(view);
        }
    }

    public void addBottomLayout(View view) {
        // Bottom views are also inserted at index 0, so newer ones sit above older ones.
        if (bottomContainer.indexOfChild(view) == -1) {
            bottomContainer.addView(view, 0);
            bottomContainer.setVisibility(View.VISIBLE);
        }
    }

    public View addBottomLayout(@LayoutRes int layoutRes) {
        if (layoutRes == 0) return null;
        View view = LayoutInflater.from(this).inflate(layoutRes, bottomContainer, false);
        bottomContainer.addView(view, 0);
        bottomContainer.setVisibility(View.VISIBLE);
        return view;
    }

    public View addBottomLayout(@LayoutRes int layoutRes, int height) {
        if (layoutRes == 0) return null;
        View view = LayoutInflater.from(this).inflate(layoutRes, bottomContainer, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        bottomContainer.addView(view, 0);
        bottomContainer.setVisibility(View.VISIBLE);
        return view;
    }

    public void removeBottomLayout(View view) {
        if (bottomContainer.indexOfChild(view) != -1) {
            bottomContainer.removeView(view);
        }
    }

    protected void addItemDecoration(RecyclerView.ItemDecoration decor) {
        // A null decoration is ignored.
        if (decor != null) recyclerView.addItemDecoration(decor);
    }
}
