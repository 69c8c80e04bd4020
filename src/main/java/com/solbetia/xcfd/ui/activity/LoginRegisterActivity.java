/*
 * Hosts login and register fragments in a ViewPager tied to a tab strip, together with a
 * third-party login layout. The ORIGIN_PAGE extra is a layout id recording where the screen was
 * opened from. It defaults to the discovery layout and is passed to the login fragment as its
 * result code and to the third-party layout. On leaving, the activity sets a result code when the
 * app's launch is done; otherwise it starts MainActivity first. Result codes 400 and 401 from
 * child activities close it.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.adapter.commonAdapter.MyFragmentPagerAdapter;
import com.solbetia.xcfd.ui.fragment.LoginFragment;
import com.solbetia.xcfd.ui.fragment.RegisterFragment;
import com.solbetia.xcfd.ui.widget.IndicatedTabStrip;
import com.solbetia.xcfd.ui.widget.ThirdLoginLayout;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.ImageLoader2;
import com.solbetia.xcfd.util.Logger;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

//登录注册的总入口
public class LoginRegisterActivity extends BaseActivity implements View.OnClickListener {

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginRegisterActivity.class);
        context.startActivity(intent);
    }

    private int originPage;
    public IndicatedTabStrip tabStrip;
    private ViewPager viewPager;
    private Intent mainIntent;
    private RegisterFragment registerFragment;
    private ThirdLoginLayout thirdLoginLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_regist_activity_layout);
        mainIntent = new Intent(this, MainActivity.class);
        // originPage is later used as this activity's result code, so callers compare it against
        // layout ids.
        originPage = getIntent().getIntExtra("ORIGIN_PAGE", R.layout.new_discovery_fragment_layout);
        initViews();
    }

    private void initViews() {
        tabStrip = findViewById(R.id.tab_strip);
        viewPager = findViewById(R.id.viewpager);
        View enterApp = findViewById(R.id.enter_app);
        View topLayout = findViewById(R.id.top_layout);
        thirdLoginLayout = findViewById(R.id.third_login_layout);
        thirdLoginLayout.setOringePage(originPage);
        ImageLoader2.loadAssetFile(this, "bgs/login_bg.png", topLayout);

        enterApp.setOnClickListener(this);
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.login));
        titles.add(getString(R.string.register));
        List<Fragment> fragments = new ArrayList<>();
        LoginFragment loginFragment = LoginFragment.newInstance();
        loginFragment.setResultCode(originPage);
        registerFragment = RegisterFragment.newInstance();
        fragments.add(loginFragment);
        fragments.add(registerFragment);
        // Page 0 is login and page 1 is register, matching the order of the titles.
        // prefillRegister relies on index 1.
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments, titles));

        tabStrip.setViewPager(viewPager);

        // On screens 600dp wide or narrower, the bottom margin is cut to 12dp and the third-party
        // account label is hidden. The margin only changes when the layout params are FrameLayout
        // params.
        if (DensityUtils.px2dp((float) DensityUtils.getScreenWidth()) <= 600) {
            ViewGroup.LayoutParams thirdLayoutParams = thirdLoginLayout.getLayoutParams();
            if (thirdLayoutParams instanceof FrameLayout.LayoutParams) {
                Logger.logDebug("LoginRegisterActivity", "initView: 修改底部边距");
                ((FrameLayout.LayoutParams) thirdLayoutParams).bottomMargin = DensityUtils.dpToPx(12f);
            }
            thirdLoginLayout.findViewById(R.id.tv_3rd_account).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enter_app:
                // When launch is done, returns to the caller with the discovery layout id as the
                // result. Otherwise it starts MainActivity before finishing.
                if (SolbeTiaApplication.getInstance().isLaunchDone()) {
                    setResult(R.layout.new_discovery_fragment_layout);
                } else {
                    startActivity(mainIntent);
                }
                finish();
                break;
        }
    }

    /**
     * 跳转到注册界面，且把当前的第三方信息预先填入
     */
    public void prefillRegister(String username, String openID, String thirdType, String headImg, String sex) {
        // Switches to the register page (index 1) before filling it in.
        if (viewPager.getCurrentItem() != 1) {
            viewPager.setCurrentItem(1);
        }
        // Fills the register fragment only when it is attached. Before that, the third-party
        // details are dropped.
        if (registerFragment != null && registerFragment.isAdded()) {
            registerFragment.setThirdPartyInfo(thirdType, openID, username, headImg, sex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the Umeng SDK only when the third-party layout was found.
        // onRelease applies the same check.
        if (thirdLoginLayout != null) {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
        switch (resultCode) {
            // 400 returns originPage as the result, or starts MainActivity if launch is not done.
            // 401 finishes without setting a result, and likewise starts MainActivity first if
            // launch is not done.
            case 400:
                if (SolbeTiaApplication.getInstance().isLaunchDone()) {
                    setResult(originPage);
                } else {
                    startActivity(mainIntent);
                }
                finish();
                break;
            case 401:
                if (!SolbeTiaApplication.getInstance().isLaunchDone()) {
                    startActivity(mainIntent);
                }
                finish();
                break;
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if (thirdLoginLayout != null) {
            UMShareAPI.get(this).release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press counts, not key repeats. Only the deal and messages-head
        // origins get originPage as their result; other origins finish with no result set.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (originPage == R.layout.fragment_deal || originPage == R.layout.fragment_messages_head) {
                setResult(originPage);
            }
            finish();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected boolean swipeBackEnable() {
        return false;
    }
}
