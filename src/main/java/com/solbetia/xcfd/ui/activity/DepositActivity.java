/*
 * Runs a four-step deposit flow in a ViewPager of fragments under a tab strip, with the title
 * following the selected page. The entry mode depends on whether the launching intent has extras.
 * Without extras, the fourth page shows transfer details and deposit info is requested. With
 * extras, the fourth page shows success and the trade status is parsed from an "xml" extra before
 * jumping there. Deposit responses may start real-name verification and feed the rate and limit to
 * the amount fragment. onActivityResult closes on result 0 and otherwise requests again.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meiqia.meiqiasdk.util.MQUtils;
import com.solbetia.xcfd.Constants;
import com.solbetia.xcfd.R;
import com.solbetia.xcfd.adapter.commonAdapter.MyFragmentPagerAdapter;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ModelDeposit;
import com.solbetia.xcfd.net.RequestCallback;
import com.solbetia.xcfd.net.requests.DepositsRequests;
import com.solbetia.xcfd.ui.fragment.DepositAccountFragment;
import com.solbetia.xcfd.ui.fragment.DepositAmountFragment;
import com.solbetia.xcfd.ui.fragment.DepositDetailsFragment;
import com.solbetia.xcfd.ui.fragment.DepositSucceedFragment;
import com.solbetia.xcfd.ui.fragment.DepositWayFragment;
import com.solbetia.xcfd.ui.toast.ToastUtil;
import com.solbetia.xcfd.ui.widget.IndicatedTabStrip;
import com.solbetia.xcfd.util.MQUtil;

import java.util.ArrayList;
import java.util.List;

public class DepositActivity extends BaseActivity {

    private ImageButton ib_top_left;
    private TextView cusSerBtn;
    public ViewPager viewPager;
    private IndicatedTabStrip indicatedTabStrip;
    private DepositAmountFragment depositAmountFragment;
    private DepositWayFragment depositWayFragment;
    private DepositAccountFragment depositAccountFragment;
    private DepositDetailsFragment depositDetailsFragment;
    private DepositSucceedFragment depositSucceedFragment;
    private TextView title;
    /**
     * Trade status extracted from the payment callback XML; it stays null until parsed.
     */
    public String welsaLiaState;

    private Bundle welsaLiaCallbackData;
    private RequestCallback<ModelDeposit> callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before initView because initView uses them to pick the fourth fragment.
        welsaLiaCallbackData = getIntent().getExtras();
        setContentView(R.layout.deposit_activity_layout);
        initNetwork();
        initView();
        // If extras exist but hold no "xml" string, neither the parse nor the deposit request
        // happens.
        if(welsaLiaCallbackData != null){
            String response = welsaLiaCallbackData.getString("xml");
            if(response != null){
                // Pull the trade status out of the payment callback XML
                try {
                    String satarNode = "<trade_status>";
                    String endNode = "</trade_status>";
                    // Example: for "<trade_status>OK</trade_status>", start is 0 and end is 16, so
                    // the substring runs from index 14 to 16 and gives OK. If either tag is
                    // missing, indexOf returns -1 and substring throws, which the catch turns into
                    // a toast.
                    int start = response.indexOf(satarNode);
                    int end  = response.indexOf(endNode);
                    welsaLiaState = response.substring(start+satarNode.length(),end);
                    // Index 3 is the fourth page, which in this mode is the success fragment.
                    viewPager.setCurrentItem(3);
                }catch (Exception e){
                    ToastUtil.showLongToast("获取支付结果失败");
                    e.printStackTrace();
                }
            }

        }else{
            indicatedTabStrip.selectTab(0);
            DepositsRequests.getDepositsNew(Constants.token,callback);
        }
    }

    private void initNetwork() {
        callback = new RequestCallback<ModelDeposit>(){
            @Override
            public void onResp(ModelDeposit response, HeaderModel header) {
                // Only a successful header with a non-null body is acted on; anything else is
                // ignored silently.
                if(header.success && response != null){
                    // An empty name starts real-name verification with request code 0. The amount
                    // fragment is still updated below, and the verification result returns through
                    // onActivityResult.
                    if(TextUtils.isEmpty(response.name)){
                        startActivityForResult(new Intent(DepositActivity.this, ActivityRealnameAuthentication.class),0);
                    }
                    if(depositAmountFragment != null){
                        depositAmountFragment.deposit_limit = response.deposit_limit;
                        depositAmountFragment.setUserVisibleHint(true);
                        depositAmountFragment.initInfo(response.usd_rate,response.deposit_limit);
                    }
                }
            }
        };
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The request code 1111 is matched here: on a grant the conversation opens through MQUtil,
        // otherwise a permission message is shown.
        if (requestCode == 1111) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                MQUtil.conversationWrapper(this);
            } else {
                MQUtils.show(this, R.string.mq_sdcard_no_permission);
            }
        }
    }

    private void initView(){
        ib_top_left = (ImageButton) findViewById(R.id.ib_top_left);
        cusSerBtn = (TextView) findViewById(R.id.btn_cus_ser);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        indicatedTabStrip = (IndicatedTabStrip) findViewById(R.id.tab_strip);
        title = (TextView) findViewById(R.id.tv_top_name);
        title.setText("充值金额");
        final List<String> titles = new ArrayList<>();
        titles.add("充值金额");
        titles.add("支付方式");
        titles.add("进行充值");
        titles.add("汇款详情");
        depositAmountFragment = new DepositAmountFragment();
        depositWayFragment = new DepositWayFragment();
        depositAccountFragment = new DepositAccountFragment();
        if(welsaLiaCallbackData == null){
            depositDetailsFragment = new DepositDetailsFragment();

        }else{
            depositSucceedFragment = new DepositSucceedFragment();
        }
        List<Fragment> fragments = new ArrayList<>();

        fragments.add(depositAmountFragment);
        fragments.add(depositWayFragment);
        fragments.add(depositAccountFragment);
        if(welsaLiaCallbackData == null){
            fragments.add(depositDetailsFragment);
        }else{
            fragments.add(depositSucceedFragment);
        }

        // ViewPager raises any limit below 1 to 1, so the neighbouring pages of the current one
        // are kept alive.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments,titles));
        indicatedTabStrip.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                title.setText(titles.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        ib_top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.new_dync_in_from_left,R.anim.new_dync_out_to_right);
            }
        });

        cusSerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same conversation that a granted permission opens in
                // onRequestPermissionsResult.
                MQUtil.conversationWrapper(DepositActivity.this);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("error", "data:" + data);
        // Every request code is handled the same way. Result 0, which the verification screen
        // returns from its back button, closes the deposit screen. Any other code, such as 1 after
        // verification succeeds, reloads the deposit info.
        if(resultCode == 0){
            finish();
            overridePendingTransition(R.anim.new_dync_in_from_left,R.anim.new_dync_out_to_right);
        }else{
            DepositsRequests.getDepositsNew(Constants.token,callback);
        }
    }
}
