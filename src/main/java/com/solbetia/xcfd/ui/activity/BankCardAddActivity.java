/*
 * Hosts the add-card flow in one fragment container and keeps state that its fragments share
 * through public fields. The intent's "data" extra picks the start. Without a deposit order it
 * loads identity details and shows BankCardAddFragment; with one it shows
 * BankCardVerificationFragment. Fragments move forward through showFragment, and both the hardware
 * back key and the title-bar back button go through handleBack. handleBack asks before abandoning
 * an unpaid order and deletes the deposit if the user gives up. onRelease dismisses the dialog and
 * cancels the identity request.
 */
package com.solbetia.xcfd.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;

import com.solbetia.app.R;
import com.solbetia.xcfd.event.RechargeInfo;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.IdentityModel;
import com.solbetia.xcfd.model.ModelDepositOrder;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.AppApi;
import com.solbetia.xcfd.net.api.DepositApi;
import com.solbetia.xcfd.ui.dialog.SmallAlertDialog;
import com.solbetia.xcfd.ui.fragment.BankCardAddFragment;
import com.solbetia.xcfd.ui.fragment.BankCardVerificationFragment;

import retrofit2.Call;

/**
 * 添加银行卡
 */

public class BankCardAddActivity extends BaseActivity {

    /**
     * When true, back finishes the page directly even though a deposit order exists.
     */
    public boolean isPaymentDone;//是否完成付款

    /**
     * Non-null means the page was opened to pay a deposit: it selects the verification fragment
     * and makes back ask before leaving.
     */
    public ModelDepositOrder.DepositOrder depositOrder;//充值订单
    public RechargeInfo rechargeInfo;//充值信息

    /**
     * Filled in asynchronously by loadIdentity, only on the add-card path; it stays null until a
     * successful response arrives.
     */
    public IdentityModel.Identity identity;//身份认证信息

    protected android.widget.ImageButton backButton;
    protected android.widget.TextView titleText;


    protected FrameLayout contentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_bind_bank_card);

        initViews();

    }

    SmallAlertDialog abandonDialog;
    private Call<IdentityModel> identityCall;

    private void loadIdentity() {
        if (getCurrentUser() != null) {
            identityCall = AppApi.getIdentityInfo(getCurrentUser().authentication_token, new ResponseCallback<IdentityModel>() {
                @Override
                public void onResp(IdentityModel obj, HeaderModel headerModel) {
                    handleIdentity(obj, headerModel);
                }

                public void handleIdentity(IdentityModel obj, HeaderModel header) {
                    // Drops responses that arrive after the page began finishing; a null body or a
                    // failed header leaves identity unchanged.
                    if (isFinishing()) return;
                    if (obj == null || !header.success) {
                        return;
                    }
                    identity = obj.identity;
                }

                // Errors are ignored, so identity simply stays null.
                @Override
                public void handleErr(BaseModel obj, int err_code) {
                    //do nothing
                }
            });
        }
    }

    private void initViews() {
        depositOrder = (ModelDepositOrder.DepositOrder) getIntent().getSerializableExtra("data");
        rechargeInfo = (RechargeInfo) getIntent().getSerializableExtra("RechargeInfo");

        backButton = (android.widget.ImageButton) findViewById(R.id.ab_ib_left);
        titleText = (android.widget.TextView) findViewById(R.id.ab_tv_title);
        contentContainer = (FrameLayout) findViewById(R.id.fl_content);

        setTitleText("添加银行卡");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        // Identity is fetched only for a plain card add; the deposit path goes straight to
        // verification.
        if (depositOrder == null) {
            loadIdentity();
            switchFragment(new BankCardAddFragment(), false);
        } else {
            switchFragment(new BankCardVerificationFragment(), false);
        }
    }

    private void showAbandonDialog() {
        // Built once on first use and reused, so repeated back presses show the same dialog.
        if (abandonDialog == null) {
            int mainColor = ContextCompat.getColor(this, R.color.charge_i_know_color);
            abandonDialog = new SmallAlertDialog(this);
            abandonDialog.setTitle("放弃支付吗？");
            abandonDialog.setMessage("订单需在30分钟内完成支付，不然会自动取消哦~");
            abandonDialog.setSureColor(mainColor);
            abandonDialog.setCancelColor(mainColor);
            abandonDialog.setSureText("继续付款");
            abandonDialog.setCancel("放弃", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete request is sent and the page finishes right away without waiting;
                    // its result and errors are ignored.
                    DepositApi.deleteDeposit(getCurrentUser().authentication_token, depositOrder.id, new ResponseCallback<BaseModel>() {
                        @Override
                        public void onResp(BaseModel obj, HeaderModel headerModel) {
                            handleResult(obj, headerModel);
                        }

                        public void handleResult(BaseModel obj, HeaderModel header) {
                        }

                        @Override
                        public void handleErr(BaseModel obj, int err_code) {
                            //nothing
                        }
                    });
                    finish();
                }
            });
        }
        abandonDialog.show();
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void showFragment(Fragment fragment) {
        switchFragment(fragment, true);
    }

    /**
     * The first fragment is shown without animation, and later steps come through showFragment
     * with a slide-in.
     */
    public void switchFragment(Fragment fragment, boolean anim) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (anim) {
            ft.setCustomAnimations(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
        }
        // replace keeps a single fragment in the container and nothing goes on the back stack, so
        // back always reaches handleBack rather than popping a step. commitAllowingStateLoss
        // avoids an exception when committing after state was saved.
        ft.replace(R.id.fl_content, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    private void handleBack() {
        // Only an unpaid deposit order triggers the confirmation; every other case just finishes.
        if (depositOrder != null && !isPaymentDone) {
            showAbandonDialog();
        } else {
            finish();
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();

        // Dismissing here prevents the dialog from outliving its window.
        if (abandonDialog != null && abandonDialog.isShowing()) {
            abandonDialog.dismiss();
        }
        if (identityCall != null) {
            identityCall.cancel();
        }
    }
}
