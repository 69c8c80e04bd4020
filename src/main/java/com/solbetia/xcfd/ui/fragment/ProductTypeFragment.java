/*
 * Shows one product category in a pull-to-refresh list that loads page by page, with the category
 * number read from the fragment arguments. initNetwork runs from onCreate, fixes the query's
 * category and page size, and builds the one callback shared by refresh and load-more. That
 * callback replaces the adapter's data on page 1 and appends on later pages. For categories 3 and
 * 5 it first moves products whose status is set to the front. When showGuider is set, the first
 * page also opens the app's guide window. Tapping a row opens the deal page for that product.
 */
package com.solbetia.xcfd.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solbetia.xcfd.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.adapter.itemlayout.ItemProductLayout;
import com.solbetia.xcfd.interfaces.PullDownRefreshListener;
import com.solbetia.xcfd.interfaces.PullUpLoadListener;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.ProductModel;
import com.solbetia.xcfd.net.RequestCallback;
import com.solbetia.xcfd.net.requests.ProductRequests;
import com.solbetia.xcfd.ui.activity.ActivityDealPage;
import com.solbetia.xcfd.ui.activity.MainActivity;
import com.solbetia.xcfd.ui.widget.recyclerview.HeaderFooterRecyclerView;
import com.solbetia.xcfd.ui.widget.recyclerview.RecyclerSwipeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductTypeFragment extends BaseFragment {
    private View rootView;
    private RecyclerSwipeLayout swipeLayout;
    private HeaderFooterRecyclerView recyclerList;
    private ProductsAdapter adapter;
    private ImageView backTop;
    private Map<String, Object> params = new HashMap<>();
    private int page;
    /**
     * Category number read from the arguments and sent as sub_category; it also decides reordering
     * and header refreshes.
     */
    private int type;
    private RequestCallback<ListsModel.ProductsList> callback;
    /**
     * Set before the view is created; onCreateView then starts a refresh at once, and the first
     * page-1 response shows the guide window and clears the flag.
     */
    public boolean showGuider = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNetwork();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built only once; later calls return the same view with its adapter and listeners.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.market_list_layout, container, false);
            initView(rootView);
            if (showGuider) {
                autoRefresh();
            }
        }
        return rootView;
    }

    private void initView(View rootView) {
        swipeLayout = (RecyclerSwipeLayout) rootView.findViewById(R.id.swipe_layout);
        recyclerList = swipeLayout.getRecyclerView();
        backTop = (ImageView) rootView.findViewById(R.id.back_to_top);
        initListeners();
    }

    private void initListeners() {
        swipeLayout.setPullDownRefreshListener(new PullDownRefreshListener() {
            @Override
            public void onPullDown() {
                refreshData();
            }
        });
        swipeLayout.setPullUpLoadListener(new PullUpLoadListener() {
            @Override
            public void onPullUp() {
                // Pre-increment requests the next page; the callback rolls it back if the request
                // fails.
                params.put("page", ++page);
                ProductRequests.getProducts(params, callback);
            }
        });
        recyclerList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() > 11) {
                    backTop.setVisibility(View.VISIBLE);
                } else {
                    backTop.setVisibility(View.GONE);
                }
            }
        });
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.back_to_top:
                        // Jumps to the top without smooth scrolling.
                        recyclerList.scrollToPosition(0);
                        break;
                    default:
                        break;
                }
            }
        };
        backTop.setOnClickListener(onClickListener);
    }

    public void refreshData() {
        // Resets both the field and the request param to page 1.
        params.put("page", page = 1);
        // Types other than 4 and 5 also refresh the market header products, but only when
        // this page sits in the market's stocks fragment.
        if (type != 4 && type != 5) {
            ProductRequests.getProducts(params, callback);
            if (getActivity() != null && getParentFragment() instanceof StocksFragment) {
                ProductRequests.getHeadProducts(((StocksFragment) getParentFragment()).callback);
            }
        } else {
            ProductRequests.getProducts(params, callback);
        }
    }

    public void autoRefresh() {
        swipeLayout.autoRefresh();
    }

    private void initNetwork() {
        // Needs non-null arguments; a missing key yields 0 as the category.
        this.type = getArguments().getInt("key_page_type");
        params.put("sub_category", type);
        // Page size is fixed at 40 for every request.
        params.put("per_page", 40);
        callback = new RequestCallback<ListsModel.ProductsList>() {
            @Override
            public void onResp(ListsModel.ProductsList responseModel, HeaderModel headerModel) {
                // The spinner stops whatever the outcome of the request.
                swipeLayout.stopRefreshing();
                if (headerModel.success) {

                    // Products whose status is set are moved to the front
                    if (type == 3 || type == 5) {
                        List<ProductModel> list = new ArrayList<>();
                        for (ProductModel p : responseModel.products) {
                            if (p.status) {
                                // Inserting each flagged product at index 0 reverses their order:
                                // flagged A then B, followed by unflagged C, gives B, A, C.
                                list.add(0, p);
                            } else {
                                list.add(p);
                            }
                        }
                        responseModel.products = list;
                    }

                    // Tells the swipe layout whether pulling up may load another page.
                    swipeLayout.hasMore = headerModel.hasMore;
                    if (headerModel.page == 1) {
                        if (adapter == null) {
                            adapter = new ProductsAdapter(responseModel.products);
                            recyclerList.setAdapter(adapter);
                        } else {
                            adapter.setData(responseModel.products);
                        }

                        if (showGuider) {
                            SolbeTiaApplication.getInstance().guideWindow.showWindow(getActivity(), swipeLayout, 2);
                            // The first product is handed to the guide window only when the list
                            // is not empty.
                            if (adapter.getData().size() > 0) {
                                SolbeTiaApplication.getInstance().guideWindow.setBundleObject(adapter.getData().get(0));
                            }
                            showGuider = false;
                        }
                    } else {
                        // Later pages are appended to the current list.
                        adapter.addList(responseModel.products);
                    }
                    adapter.notifyDataSetChanged();
                } else if (page > 1) {
                    page--;
                }
            }
        };
    }

    /**
     * Null until the first successful page-1 response creates the adapter.
     */
    public ProductsAdapter getAdapter() {
        return adapter;
    }

    class ProductsAdapter extends HeaderFooterRecyclerView.HeaderFooterAdapter<ProductModel> {

        public ProductsAdapter(List<ProductModel> products) {
            super(products);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            // Every row is an ItemProductLayout, which onBindHolder casts itemView to.
            return new ProductsViewHolder(new ItemProductLayout(getActivity()));
        }

        @Override
        public void onBindHolder(RecyclerView.ViewHolder holder, int position, ProductModel data) {
            ((ItemProductLayout) holder.itemView).bindProduct(data);
            ((ProductsViewHolder) holder).data = data;
        }

        public class ProductsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ProductModel data;

            public ProductsViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Opens the deal page for the bound product with a slide-in animation.
                Intent intent = new Intent(getActivity(), ActivityDealPage.class);
                intent.putExtra("id", data.id);
                startActivityForResult(intent, 0);
                getActivity().overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
            }
        }
    }
}
