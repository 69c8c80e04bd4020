/*
 * Container activity for the deposit flow. It opens with a RechargeWayFragment in the content
 * frame and exposes public fields for payment type, payment URL, order and coupons, plus a public
 * switchFragment method that swaps what fills the frame. The done and back views both just close
 * the screen. A permission result with request code 3 places a call to the service number or shows
 * a toast when denied. Any other result is passed on to the fragment currently in the frame. A
 * user who is not logged in is sent away right after the views are set up.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.model.CouponModel;
import com.solbetia.xcfd.model.ModelDepositOrder;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.fragment.RechargeWayFragment;
import com.solbetia.xcfd.util.PhoneUtils;

@Deprecated
public class RechargeActivity extends BaseActivity {

    protected FrameLayout fragmentContainer;
    protected ImageButton backButton;
    protected FrameLayout titleBar;
    public TextView completionView;
    public int payType = 4;
    public String payUrl;
    public String payWay;
    public String orderNo;
    public ModelDepositOrder depositOrder;
    public CouponModel.CouponBean coupon;
    public CouponModel.CouponBean giftCoupon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_recharge_layout);
        initViews();
        // The first fragment transaction is already scheduled by initViews before this login check
        // calls finish.
        if (getCurrentUser()==null){
            finish();
        }
    }

    private void initViews() {
        fragmentContainer = (FrameLayout) findViewById(R.id.fl_content);
        backButton = (ImageButton) findViewById(R.id.ib_back_action);
        titleBar = (FrameLayout) findViewById(R.id.rl_top_title);
        completionView = (TextView) findViewById(R.id.tv_completion);

        completionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        switchFragment(new RechargeWayFragment());
    }

    public void switchFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The opening recharge-way step appears without animation; any other fragment slides in
        // from the right as the old one slides out to the left.
        if (!(fragment instanceof RechargeWayFragment)) {
            ft.setCustomAnimations(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
        }
        // replace removes the previous fragment and no back-stack entry is added, so system back
        // leaves the activity instead of returning a step; commitAllowingStateLoss lets the switch
        // go through even after state has been saved.
        ft.replace(R.id.fl_content, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 3) {
            // The call is placed only when the first result is a grant; an empty result array
            // counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PhoneUtils.callPhone(this, getString(R.string.service_tel));
            } else {
                StaticToast.showShort(getString(R.string.no_permission_to_call));
            }
        } else {
            // Any other request code goes to the fragment that currently fills the content frame.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_content);
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
    }
}
