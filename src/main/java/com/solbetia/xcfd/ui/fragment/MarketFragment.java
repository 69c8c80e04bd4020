/*
 * Shows four market tabs in a NestedViewPager, with four radio buttons used to pick a tab.
 * Clicking a button moves the pager. Selecting a page checks the matching button and shows or
 * hides MainActivity's edit layout. When the pager settles, the selected page is refreshed; the
 * forex and merchandise pages use autoRefresh on their first visit and refreshData after that. The
 * child fragments are created in onCreate, the view is built once, onStart refreshes the tab that
 * is checked, and onResume jumps to forex when Constants.showMarketGuider is set.
 */
package com.solbetia.xcfd.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.solbetia.xcfd.Constants;
import com.solbetia.xcfd.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.adapter.commonAdapter.MyFragmentPagerAdapter;
import com.solbetia.xcfd.ui.activity.MainActivity;
import com.solbetia.xcfd.ui.widget.DragLayout;
import com.solbetia.xcfd.ui.widget.NestedViewPager;
import com.solbetia.xcfd.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class MarketFragment extends BaseFragment {


    private RadioButton mTvOptional;
    private RadioButton mTvStock;
    private RadioButton mTvMerchandise;
    private RadioButton mTvForex;
    private NestedViewPager viewPager;
    private MyFragmentPagerAdapter pagerAdapter;
    private View rootView;
    private OptionalFragment optional;
    /**
     * Public so other classes can reach the stocks page; the other child fragments stay private.
     */
    public StocksFragment stocks;
    private ProductTypeFragment fragmentForex;
    private ProductTypeFragment fragmentMerchandise;
    /**
     * These flags make the first settle on the forex or merchandise page use autoRefresh and every
     * later settle use refreshData.
     */
    boolean isForexFirstClick;
    boolean isMerchandiseFirstClick;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isForexFirstClick = true;
        isMerchandiseFirstClick = true;
        // The children are created here, before any view exists, so initViews can put these same
        // instances into the pager.
        optional = new OptionalFragment();
        stocks = new StocksFragment();
        fragmentForex = new ProductTypeFragment();
        fragmentMerchandise = new ProductTypeFragment();
        Bundle bundleF = new Bundle();
        // The two ProductTypeFragment instances differ only by the key_page_type argument they
        // receive.
        bundleF.putInt("key_page_type",4);
        fragmentForex.setArguments(bundleF);
        Bundle bundleM = new Bundle();
        bundleM.putInt("key_page_type",5);
        fragmentMerchandise.setArguments(bundleM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reusing rootView stops a second pager adapter from being built around the same child
        // fragments.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_market, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The checked button decides the action: the first tab only updates the edit layout, the
        // stock tab does nothing, and the other two refresh only under the conditions below.
        if (mTvOptional.isChecked()){
            optionState();
        }else if (mTvMerchandise.isChecked()){
            //只有主页最外部抽屉是关的状态才能去刷新自己，否则交个主页刷新
            if (((MainActivity)getActivity()).getDragStatus() == DragLayout.Status.CLOSE && fragmentMerchandise != null && fragmentMerchandise.isResumed()){
                fragmentMerchandise.refreshData();
            }
        }else if (mTvForex.isChecked()){
            if (((MainActivity)getActivity()).getDragStatus() == DragLayout.Status.CLOSE && fragmentForex != null && fragmentForex.isResumed()){
                fragmentForex.refreshData();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A one-shot request: the flag is cleared after use, so the jump to the forex page happens
        // once per time it is set.
        if (Constants.showMarketGuider) {
            fragmentForex.showGuider = true;
            // performClick goes through onClickListener, which moves the pager to page 2.
            mTvForex.performClick();
            // autoRefresh runs only once the forex fragment has its adapter; otherwise that
            // fragment's own first refresh loads the data.
            if (fragmentForex.getAdapter() != null){
                fragmentForex.autoRefresh();
            }
            Constants.showMarketGuider = false;
        }
    }

    private void initViews(View v) {
        mTvOptional = (RadioButton) v.findViewById(R.id.tv_optional);
        mTvStock = (RadioButton) v.findViewById(R.id.tv_stock);
        mTvMerchandise = (RadioButton) v.findViewById(R.id.tv_merchandise);
        mTvForex  = (RadioButton) v.findViewById(R.id.tv_forex);

        viewPager = (NestedViewPager) v.findViewById(R.id.view_pager_market);
        mTvOptional.setOnClickListener(onClickListener);
        mTvStock.setOnClickListener(onClickListener);
        mTvMerchandise.setOnClickListener(onClickListener);
        mTvForex.setOnClickListener(onClickListener);
        // The list order fixes the page indexes, and onPageSelected, onPageScrollStateChanged and
        // onClickListener all use 0 to 3 in this order.
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(optional);
        fragmentList.add(stocks);
        fragmentList.add(fragmentForex);
        fragmentList.add(fragmentMerchandise);
        pagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(onPageChangeListener);
        // A limit of size-1 (3) keeps all four pages alive, so swiping never destroys a page or
        // its loaded state.
        viewPager.setOffscreenPageLimit(fragmentList.size()-1);
    }

    private void optionState() {
        if (SolbeTiaApplication.getInstance().getUserModel() == null) {
            ((MainActivity)getActivity()).hideEditLayout();
        } else {
            ((MainActivity)getActivity()).showEditMode(true);
        }
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        // Stays -1 until a page is first selected, so an idle scroll state before then matches no
        // case and refreshes nothing.
        int pos = -1;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            Logger.logDebug("MarketFragment","onPageSelected: ");
            pos = position;
            // Changing pages always turns off the item-removal flag that setOptinalBtn turns on.
            Constants.showItemRemove = false;
            switch (pos) {
                case 0:
                    mTvOptional.setChecked(true);
                    optionState();
                    break;
                case 1:
                    ((MainActivity)getActivity()).hideEditLayout();
                    mTvStock.setChecked(true);
                    break;
                case 2:
                    ((MainActivity)getActivity()).hideEditLayout();
                    mTvForex.setChecked(true);
                    break;
                case 3:
                    ((MainActivity)getActivity()).hideEditLayout();
                    mTvMerchandise.setChecked(true);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Refreshing only on SCROLL_STATE_IDLE means a swipe or a button jump refreshes just
            // the page it ends on, once.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                switch (pos) {
                    case 0:
                        optional.refreshData();
                        break;
                    case 1:
                        stocks.refreshData();
                        break;
                    case 2:
                        if (isForexFirstClick){
                            fragmentForex.autoRefresh();
                            isForexFirstClick = false;
                        }else {
                            fragmentForex.refreshData();
                        }
                        break;
                    case 3:
                        if (isMerchandiseFirstClick){
                            fragmentMerchandise.autoRefresh();
                            isMerchandiseFirstClick = false;
                        }else {
                            fragmentMerchandise.refreshData();
                        }
                        break;
                }
            }
        }
    };
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.logDebug("MarketFragment","onClick: ");
            switch (v.getId()) {
                case R.id.tv_optional:
                    // If the index differs from the current page, setCurrentItem makes the pager
                    // call onPageSelected, which checks the button and sets the edit layout.
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.tv_stock:
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.tv_forex:
                    viewPager.setCurrentItem(2);
                    break;
                case R.id.tv_merchandise:
                    viewPager.setCurrentItem(3);
                    break;
            }
        }
    };

    /**
     * Turning removal mode on sets both shared flags and disables pull-to-refresh on the first
     * tab's list. Turning it off clears only showItemRemove and turns pull-to-refresh back on.
     * This needs that fragment's swipeLayout to exist, which means its view must already have been
     * created.
     */
    public void setOptinalBtn(boolean deleteOptinalVisiable) {
        if (deleteOptinalVisiable) {
            Constants.showItemRemove = true;
            Constants.showItemRemoveAnim = true;
            if (optional.adapter != null) {

                // Redrawing the list makes the rows pick up the changed Constants flags.
                optional.adapter.notifyDataSetChanged();
            }
            optional.swipeLayout.setEnabled(false);
        } else {
            Constants.showItemRemove = false;
            if (optional.adapter != null) {
                optional.adapter.notifyDataSetChanged();
            }
            optional.swipeLayout.setEnabled(true);
        }
    }
}
