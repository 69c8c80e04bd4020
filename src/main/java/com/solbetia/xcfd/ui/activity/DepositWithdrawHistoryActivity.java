/*
 * Shows a deposit or withdrawal history screen, chosen by the integer "data" extra (0 or 1), as
 * four paged list tabs. onCreate reads the extra and closes with an error toast when it is absent.
 * initViews builds the tab titles and four DepositWithdrawListFragment instances, each given a
 * mode and a tab type, and hands both lists to one pager adapter bound to the tab strip. The
 * fragment list is kept as a field so that onActivityResult can jump back to the first tab and
 * refresh it.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.MyFragmentPagerAdapter;
import com.solbetia.xcfd.ui.fragment.DepositWithdrawListFragment;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.IndicatedTabStrip;
import com.solbetia.xcfd.util.IntentExtras;

import java.util.ArrayList;
import java.util.List;

public class DepositWithdrawHistoryActivity extends BaseActivity {

    /**
     * Holds -1 when the extra is missing, and onCreate finishes in that case.
     */
    private int recordType = -1;
    private ViewPager viewPager;
    private List<DepositWithdrawListFragment> fragments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recordType = IntentExtras.getIntExtra(getIntent(), "data", -1);
        // Returns before setContentView, so initViews never runs and viewPager and fragments stay
        // null for this instance.
        if (recordType == -1) {
            StaticToast.showLong(getString(R.string.page_fault));
            finish();
            return;
        }
        setContentView(R.layout.deposit_history_layout);
        initViews();
    }

    private void initViews() {
        ImageButton backButton = findViewById(R.id.back);
        TextView countView = findViewById(R.id.total_count);
        IndicatedTabStrip indicatedTabStrip = findViewById(R.id.tab_strip);
        viewPager = findViewById(R.id.viewpager);

        // Titles pair by index with the fragments list built below: all, then wait_for_pay for
        // deposits or wait_for_gathering for withdrawals, then underway, then success.
        List<String> tabIndicators = new ArrayList<>();
        tabIndicators.add(getString(R.string.all));
        if (recordType == 0) {
            tabIndicators.add(getString(R.string.wait_for_pay));
        } else if (recordType == 1) {
            tabIndicators.add(getString(R.string.wait_for_gathering));
        }
        tabIndicators.add(getString(R.string.underway));
        tabIndicators.add(getString(R.string.success));

        // Each fragment gets depArgumentModeType equal to recordType and a depArgumentTabType that
        // selects its list; this first one, the "all" tab, uses tab type 0.
        DepositWithdrawListFragment depositWithdrawListFragment = new DepositWithdrawListFragment();
        Bundle args = new Bundle();
        if (recordType == 0) {
            args.putInt("depArgumentModeType", 0);
        } else if (recordType == 1) {
            args.putInt("depArgumentModeType", 1);
        }
        args.putInt("depArgumentTabType", 0);

        depositWithdrawListFragment.setArguments(args);

        DepositWithdrawListFragment depositWithdrawListFragment1 = new DepositWithdrawListFragment();
        Bundle args1 = new Bundle();
        if (recordType == 0) {
            args1.putInt("depArgumentModeType", 0);
        } else if (recordType == 1) {
            args1.putInt("depArgumentModeType", 1);
        }
        args1.putInt("depArgumentTabType", 1);

        depositWithdrawListFragment1.setArguments(args1);

        // Only this third tab's type depends on the mode: it is 5 for deposits (recordType 0) and
        // 4 for withdrawals (recordType 1). The other three fragments use the same tab type in
        // both modes.
        DepositWithdrawListFragment depositWithdrawListFragment2 = new DepositWithdrawListFragment();
        Bundle args2 = new Bundle();
        if (recordType == 0) {
            args2.putInt("depArgumentModeType", 0);
            args2.putInt("depArgumentTabType", 5);
        } else if (recordType == 1) {
            args2.putInt("depArgumentModeType", 1);
            args2.putInt("depArgumentTabType", 4);
        }

        depositWithdrawListFragment2.setArguments(args2);

        DepositWithdrawListFragment depositWithdrawListFragment3 = new DepositWithdrawListFragment();
        Bundle args3 = new Bundle();
        if (recordType == 0) {
            args3.putInt("depArgumentModeType", 0);
        } else if (recordType == 1) {
            args3.putInt("depArgumentModeType", 1);
        }
        args3.putInt("depArgumentTabType", 3);

        depositWithdrawListFragment3.setArguments(args3);

        fragments = new ArrayList<>();
        fragments.add(depositWithdrawListFragment);
        fragments.add(depositWithdrawListFragment1);
        fragments.add(depositWithdrawListFragment2);
        fragments.add(depositWithdrawListFragment3);

        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments, tabIndicators));
        indicatedTabStrip.setViewPager(viewPager);
        // Besides the visible page, the pager keeps one neighbour on each side set up; pages
        // farther away are released and rebuilt when the user swipes back to them.
        viewPager.setOffscreenPageLimit(1);

        // Despite its name, countView holds the screen title here.
        if (recordType == 0) {
            countView.setText(getString(R.string.recharge_record));
        } else if (recordType == 1) {
            countView.setText(getString(R.string.withdrawal_record));
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Pairs the close with a slide-toward-the-right transition.
                overridePendingTransition(R.anim.new_dync_in_from_left, R.anim.new_dync_out_to_right);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 1 reacts: it switches to the "all" tab and makes it reload. Every
        // other result code leaves the pages as they are.
        if (resultCode == 1) {
            // autoRefresh is called only once the fragment is attached to the activity.
            if (fragments.get(0) != null && fragments.get(0).isAdded()) {
                viewPager.setCurrentItem(0);
                fragments.get(0).autoRefresh();
            }
        }
    }
}
