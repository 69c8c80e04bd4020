/*
 * Abstract list screen that inflates one refresh/recycler layout, keeps it across view recreation,
 * and wires pull-to-refresh, load-more and a scroll-to-top button. Subclasses supply the adapter
 * and initData, and override requestData to send a request built from params. Pull-to-refresh sets
 * both page and params "page" to 1. Load-more puts page + 1 into params but leaves page unchanged,
 * so page only advances when a subclass assigns it. Top and bottom containers take extra views,
 * and an optional Constants.bus subscription is registered in onCreate and removed in onRelease.
 */
package com.solbetia.xcfd.ui.fragment;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.Constants;
import com.solbetia.xcfd.callback.LoadMoreListener;
import com.solbetia.xcfd.ui.widget.def.DefSmartRefreshLayout;
import com.solbetia.xcfd.util.PageParams;

import java.util.Map;

public abstract class BaseRecycleFragment extends BaseFragment {
	protected
	LinearLayout topContainer;
	protected LinearLayout bottomContainer;
	protected RecyclerView recyclerView;
	protected View toTopView;
	protected DefSmartRefreshLayout refreshLayout;
	/**
	 * Last page number known to be loaded. Load-more requests the page after it.
	 */
	protected int page;
	/**
	 * Request parameters shared by refresh and load-more. They are created in initViews before any
	 * listener can write to them.
	 */
	protected Map<String, Object> params;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isSubscribeEnabled()) {
			Constants.bus.register(this);
		}

	}

	private
	View rootView;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cached rootView means initViews and initData run once per instance, even when the
		// view is created again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.refresh_to_top_recycle_layout, container, false);
			initViews(rootView);

			initData();
		}
		return rootView;
	}

	private void initViews(View view) {
		params = PageParams.getInstance().newParams();
		topContainer = view.findViewById(R.id.top_container);
		bottomContainer = view.findViewById(R.id.bottom_container);
		recyclerView = view.findViewById(R.id.recycler_view);
		toTopView = view.findViewById(R.id.iv_to_top);
		refreshLayout = view.findViewById(R.id.refresh_layout);
		// The layout manager is set before createAdapter runs, so subclasses can already use
		// recyclerView inside createAdapter.
		recyclerView.setLayoutManager(createLayoutManager());
		recyclerView.setHasFixedSize(true);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				if (isToTopEnabled()) {
					// The cast needs createLayoutManager to return a LinearLayoutManager or
					// subclass whenever isToTopEnabled is true.
					LinearLayoutManager layoutManager =
							(LinearLayoutManager) recyclerView.getLayoutManager();
					int lastItem = layoutManager.findLastVisibleItemPosition();
					int firstItem = layoutManager.findFirstVisibleItemPosition();
					// Example: first visible 12 and last 17 gives 12 > 5, so the button shows.
					// First 3 and last 10 gives 3 > 7, false, so it hides.
					if (firstItem > (lastItem - firstItem)) {
						toTopView.setVisibility(View.VISIBLE);
					} else {
						toTopView.setVisibility(View.GONE);
					}
				}
			}
		});

		BaseRecyclerAdapter adapter = createAdapter();
		adapter.setOnLoadMoreListener(new LoadMoreListener() {
			@Override
			public void loadMore() {
				params.put("page", page + 1);
				requestData();
			}
		});
		recyclerView.setAdapter(adapter);


		refreshLayout.setOnRefreshListener(this::onRefresh);

		toTopView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				recyclerView.scrollToPosition(0);
			}
		});
	}


	private void onRefresh(RefreshLayout layout) {
		reloadFirstPage();
	}

	/**
	 * This is the path for both pull-to-refresh and finishLoading(false, false).
	 */
	private void reloadFirstPage() {
		params.put("page", 1);
		page = 1;
		requestData();
	}

	protected abstract BaseRecyclerAdapter createAdapter();

	/**
	 * 初始化数据
	 */
	public abstract void initData();

	public RecyclerView.LayoutManager createLayoutManager() {
		return new LinearLayoutManager(getActivity());

	}

	public void finishRefresh() {
		if (refreshLayout != null) {
			refreshLayout.finishRefresh();
		}
	}

	/**
	 * Goes through finishLoading(true, false), which calls the layout's autoRefresh rather than
	 * requestData directly.
	 */
	public void autoRefresh() {
		refresh(true);
	}

	public void refresh(boolean hasMore) {
		finishLoading(hasMore, false);
	}

	/**
	 * If either flag is true, the layout's autoRefresh runs. If both are false, the first page is
	 * reloaded directly. Example: refresh(false) leads to reloadFirstPage.
	 */
	public void finishLoading(boolean refreshSuccess, boolean loadMoreSuccess) {
		if (refreshLayout == null) {
			return;
		}
		if (loadMoreSuccess) {
			refreshLayout.autoRefresh();
		} else {
			if (refreshSuccess) {
				refreshLayout.autoRefresh();
			} else {
				reloadFirstPage();
			}
		}
	}

	@Override
	protected void onRelease() {
		super.onRelease();
		if (isSubscribeEnabled()) {
			Constants.bus.unregister(this);
		}
	}

	/**
	 * 发送网络请求
	 */
	public void requestData() {

	}

	/**
	 * 添加顶部View
	 */
	public void addTopView(View view) {
		if (topContainer == null || view == null) {
			return;
		}
		// A view already in the container is skipped. New views go to index 0, so the latest one
		// sits on top.
		if (topContainer.indexOfChild(view) == -1) {
			topContainer.addView(view, 0);
			topContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 添加View
	 */
	public View addTopLayout(@LayoutRes int layoutId) {
		if (topContainer == null || layoutId == 0) {
			return null;
		}
		// No duplicate check here, so each call inflates and adds a new view.
		View view = LayoutInflater.from(getActivity()).inflate(layoutId, topContainer, false);
		topContainer.addView(view, 0);
		topContainer.setVisibility(View.VISIBLE);
		return view;
	}

	public View addTopLayoutWithHeight(@LayoutRes int layoutId, int height) {
		if (topContainer == null || layoutId == 0) {
			return null;
		}
		View view = LayoutInflater.from(getActivity()).inflate(layoutId, topContainer, false);
		// The height is in pixels and the width matches the container.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		view.setLayoutParams(params);
		topContainer.addView(view, 0);
		topContainer.setVisibility(View.VISIBLE);
		return view;
	}


	/**
	 * 添加底部View
	 */
	public void addBottomView(View view) {
		if (bottomContainer == null || view == null) {
			return;
		}
		if (bottomContainer.indexOfChild(view) == -1) {
			bottomContainer.addView(view, 0);
			bottomContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 添加底部View
	 */
	public View addBottomLayout(@LayoutRes int layoutId) {
		if (bottomContainer == null || layoutId == 0) {
			return null;
		}
		View view = LayoutInflater.from(getActivity()).inflate(layoutId, bottomContainer, false);
		bottomContainer.addView(view, 0);
		bottomContainer.setVisibility(View.VISIBLE);
		return view;
	}

	/**
	 * The delegated call inflates and adds the view, and its params are then replaced with the
	 * given pixel height.
	 */
	public View addBottomLayout(@LayoutRes int layoutId, int height) {
		View view = addBottomLayout(layoutId);
		if (view != null) {
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		}
		return view;
	}

	/**
	 * 是否监听全局数据变化
	 */
	public boolean isSubscribeEnabled() {
		return false;
	}

	/**
	 * 是否开启了toTop
	 */
	public boolean isToTopEnabled() {
		return false;
	}

	@Override
	public void onDestroyView() {
		// Only the header or footer is closed. The views stay cached in rootView for the next
		// onCreateView.
		super.onDestroyView();
		if(refreshLayout != null){
			refreshLayout.closeHeaderOrFooter();
		}
	}
}
