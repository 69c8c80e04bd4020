/*
 * Hosts four product-list pages (A-share, Hong Kong, US and index tabs) in a ViewPager with a tab
 * strip, above three header columns that show quotes for top products. onCreate builds the child
 * fragments once, onCreateView wires the pager and columns, and refreshData reloads whichever page
 * pos points to. A page is loaded with autoRefresh the first time it is reached and with
 * refreshData afterwards. Each time a swipe settles, the current page refreshes; onStart refreshes
 * as well, but only when setUserVisibleHint has marked this fragment visible and the main
 * activity's drag layout is closed.
 */
package com.solbetia.xcfd.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solbetia.xcfd.R;
import com.solbetia.xcfd.adapter.commonAdapter.MyFragmentPagerAdapter;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.ProductModel;
import com.solbetia.xcfd.net.RequestCallback;
import com.solbetia.xcfd.ui.activity.ActivityDealPage;
import com.solbetia.xcfd.ui.activity.MainActivity;
import com.solbetia.xcfd.ui.widget.DragLayout;
import com.solbetia.xcfd.ui.widget.IndicatedTabStrip;
import com.solbetia.xcfd.ui.widget.ViewVerticalData;

import java.util.ArrayList;
import java.util.List;

/**
 * 股市
 */
public class StocksFragment extends Fragment {

    /**
     * Tab titles, in the same order as fragments; the adapter pairs them by index.
     */
    private List<String> titles;
    private List<ProductTypeFragment> fragments;
    private View rootView;

    private ProductTypeFragment info_A;
    private ProductTypeFragment info_HK;
    private ProductTypeFragment info_US;
    private ProductTypeFragment info_Index;

    private ViewPager viewpager_stocks;
    private IndicatedTabStrip stocks_tab_strip;

    /**
     * One flag per tab, true until that tab's first refresh; refreshData uses it to choose
     * autoRefresh over refreshData.
     */
    boolean isAFirstClick;
    boolean isHKFirstClick;
    boolean isUSFirstClick;
    boolean isIndexFirstClick;

    /**
     * Index of the selected pager page, 0 to 3, matching the order of fragments; refreshData
     * switches on it.
     */
    private int pos = 0;

    private ViewVerticalData topIndexColumn1;
    private ViewVerticalData topIndexColumn2;
    private ViewVerticalData topIndexColumn3;
    /**
     * Products from the last successful header response; while null, column taps do nothing.
     */
    private List<ProductModel> topProducts;

    private boolean isStocksVisible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isAFirstClick = true;
        isHKFirstClick = true;
        isUSFirstClick = true;
        isIndexFirstClick = true;
        titles = new ArrayList<>();
        titles.add("A股");
        titles.add("港股");
        titles.add("美股");
        titles.add("指数");
        fragments = new ArrayList<>();

        info_A = new ProductTypeFragment();
        Bundle bundle_A = new Bundle();
        // Each child gets its own "key_page_type" value in its arguments: 1, 2, 0 and 3 go to the
        // A-share, Hong Kong, US and index pages, which is also the tab order.
        bundle_A.putInt("key_page_type", 1);
        info_A.setArguments(bundle_A);
        fragments.add(info_A);

        info_HK = new ProductTypeFragment();
        Bundle bundle_HK = new Bundle();
        bundle_HK.putInt("key_page_type", 2);
        info_HK.setArguments(bundle_HK);
        fragments.add(info_HK);


        info_US = new ProductTypeFragment();
        Bundle bundle_US = new Bundle();
        bundle_US.putInt("key_page_type", 0);
        info_US.setArguments(bundle_US);
        fragments.add(info_US);

        info_Index = new ProductTypeFragment();
        Bundle bundle_Index = new Bundle();
        bundle_Index.putInt("key_page_type", 3);
        info_Index.setArguments(bundle_Index);
        fragments.add(info_Index);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation, so the adapter and listeners are
        // attached only once; a cached view is returned as is.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_new_stocks, container, false);
        viewpager_stocks = (ViewPager) rootView.findViewById(R.id.viewpager_stocks);
        stocks_tab_strip = (IndicatedTabStrip) rootView.findViewById(R.id.stocks_tab_strip);

        // With four pages the limit is 3, so every child page stays alive off screen and keeps its
        // loaded data while the user swipes.
        viewpager_stocks.setOffscreenPageLimit(fragments.size() - 1);
        viewpager_stocks.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragments, titles));
        stocks_tab_strip.setViewPager(viewpager_stocks);

        viewpager_stocks.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                pos = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Refreshes only once a swipe or tab jump has settled, so pages passed over are
                // not loaded; settling back on the same page also refreshes it.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    refreshData();
                }
            }
        });

        topIndexColumn1 = (ViewVerticalData) rootView.findViewById(R.id.column_1);
        topIndexColumn2 = (ViewVerticalData) rootView.findViewById(R.id.column_2);
        topIndexColumn3 = (ViewVerticalData) rootView.findViewById(R.id.column_3);
        topIndexColumn1.setOnClickListener(onClickListener);
        topIndexColumn2.setOnClickListener(onClickListener);
        topIndexColumn3.setOnClickListener(onClickListener);
        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
        // The cast requires the host to be MainActivity; nothing refreshes while the drag layout
        // is open or before the fragment is marked visible.
        if (isStocksVisible && ((MainActivity) getActivity()).getDragStatus() == DragLayout.Status.CLOSE) {
            refreshData();
        }
    }

    public RequestCallback<ListsModel.ProductsList> callback = new RequestCallback<ListsModel.ProductsList>() {
        @Override
        public void onResp(ListsModel.ProductsList responseModel, HeaderModel header) {
            // Reads products at indexes 0, 1 and 2, so a successful response must carry at least
            // three products; column 1 shows the first and column 3 the third.
            if (header.success) {
                topProducts = responseModel.products;
                topIndexColumn1.setParams(responseModel.products.get(0).name, responseModel.products.get(0).current_price, String.valueOf(responseModel.products.get(0).change_in_percent));
                topIndexColumn2.setParams(responseModel.products.get(1).name, responseModel.products.get(1).current_price, String.valueOf(responseModel.products.get(1).change_in_percent));
                topIndexColumn3.setParams(responseModel.products.get(2).name, responseModel.products.get(2).current_price, String.valueOf(responseModel.products.get(2).change_in_percent));
            }
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.column_1:
                    topClick(0);
                    break;
                case R.id.column_2:
                    topClick(1);
                    break;
                case R.id.column_3:
                    topClick(2);
                    break;
            }
        }
    };

    /**
     * Opens the deal page for topProducts[i] by its id; i comes from the column tapped, 0 to 2.
     * The request goes through the activity with request code 0, so the result reaches the
     * activity's onActivityResult, and the custom animation replaces the default transition.
     */
    private void topClick(int i) {
        if (topProducts != null) {
            Intent intent = new Intent(getActivity(), ActivityDealPage.class);
            intent.putExtra("id", topProducts.get(i).id);
            getActivity().startActivityForResult(intent, 0);
            getActivity().overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
        }
    }


    public void refreshData() {
        // Example: the first time pos is 2, info_US.autoRefresh runs and isUSFirstClick becomes
        // false; later refreshes of that page call its refreshData. A pos outside 0–3 does
        // nothing.
        switch (pos) {
            case 0:
                if (isAFirstClick) {
                    fragments.get(pos).autoRefresh();
                    isAFirstClick = false;
                } else {
                    fragments.get(pos).refreshData();
                }
                break;

            case 1:
                if (isHKFirstClick) {
                    fragments.get(pos).autoRefresh();
                    isHKFirstClick = false;
                } else {
                    fragments.get(pos).refreshData();
                }
                break;

            case 2:
                if (isUSFirstClick) {
                    fragments.get(pos).autoRefresh();
                    isUSFirstClick = false;
                } else {
                    fragments.get(pos).refreshData();
                }
                break;

            case 3:
                if (isIndexFirstClick) {
                    fragments.get(pos).autoRefresh();
                    isIndexFirstClick = false;
                } else {
                    fragments.get(pos).refreshData();
                }
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only records the flag that onStart checks.
        isStocksVisible = isVisibleToUser;
    }
}
