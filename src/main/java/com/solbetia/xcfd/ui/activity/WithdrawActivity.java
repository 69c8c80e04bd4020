/*
 * Hosts four fragments in a ViewPager with matching step titles and updates the top title on each
 * page change. After the first layout it runs two requests for the current user. The withdraw
 * model is stored here and pushed into the amount and bank fragments; the channel info is
 * converted and appended to interWithdrawList. viewPager, interWithdraw and that list are public
 * for the pages to use, and getWithdrawModel returns null until the first reply arrives.
 */
package com.solbetia.xcfd.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.solbetia.xcfd.R;
import com.solbetia.xcfd.adapter.commonAdapter.MyFragmentPagerAdapter;
import com.solbetia.xcfd.model.ApiCWithdraw;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ModelWithdraw;
import com.solbetia.xcfd.model.inter.InterCWithdraw;
import com.solbetia.xcfd.net.api.WithdrawApi;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.ui.fragment.WithdrawBankDetailFragment;
import com.solbetia.xcfd.ui.fragment.WithdrawConfirmationFragment;
import com.solbetia.xcfd.ui.fragment.WithdrawMoneyFragment;
import com.solbetia.xcfd.ui.fragment.WithdrawResultFragment;
import com.solbetia.xcfd.ui.widget.IndicatedTabStrip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 出金: amount, bank, confirmation and result pages; the pages share the chosen channel here. */
public class WithdrawActivity extends BaseActivity {
    public ViewPager viewPager;
    public InterCWithdraw interWithdraw;
    /**
     * Only appended to here, never cleared.
     */
    public List<InterCWithdraw> interWithdrawList = new ArrayList<>();
    private ModelWithdraw withdrawModel;
    /**
     * Kept as fields so load can push the reply into these exact instances; the confirmation and
     * result pages are created inline and not referenced again.
     */
    private final WithdrawMoneyFragment moneyFragment = new WithdrawMoneyFragment();
    private final WithdrawBankDetailFragment bankFragment = new WithdrawBankDetailFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deposit_activity_layout);
        // Title order must match page order, since titles.get(position) names the page shown at
        // position.
        final List<String> titles = Arrays.asList("出金金额", "银行信息", "确认信息", "提交成功");
        final TextView title = (TextView) findViewById(R.id.tv_top_name);
        title.setText(titles.get(0));
        List<Fragment> fragments = Arrays.asList(moneyFragment, bankFragment, new WithdrawConfirmationFragment(), new WithdrawResultFragment());
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments, titles));
        ((IndicatedTabStrip) findViewById(R.id.tab_strip)).setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                title.setText(titles.get(position));
            }
        });
        findViewById(R.id.ib_top_left).setOnClickListener(v -> finish());
        // after the first layout, when the pages are up to take the answers
        viewPager.post(this::load);
    }

    private void load() {
        // With no user no request is made, and withdrawModel stays null.
        if (getCurrentUser() == null) {
            return;
        }
        String token = getCurrentUser().authentication_token;
        WithdrawApi.getNewWithdraw(token, new ResponseCallback<ModelWithdraw>() {
            @Override
            public void onResp(ModelWithdraw data, HeaderModel header) {
                // Replies that arrive after the screen starts closing, and null replies, are
                // ignored, so withdrawModel keeps its earlier value.
                if (isFinishing() || data == null) return;
                withdrawModel = data;
                moneyFragment.onWithdrawUpdated(data);
                bankFragment.setWithdrawName(data);
            }
        });
        WithdrawApi.getNewWithdrawInfo(token, new ResponseCallback<ApiCWithdraw>() {
            @Override
            public void onResp(ApiCWithdraw data, HeaderModel header) {
                // A null reply leaves the list unchanged.
                if (data != null) interWithdrawList.addAll(InterCWithdraw.apiCWithdraw2InterCWithdraw(data));
            }
        });
    }

    public ModelWithdraw getWithdrawModel() {
        return withdrawModel;
    }
}
