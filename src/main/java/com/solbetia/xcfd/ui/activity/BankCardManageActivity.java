/*
 * Shows one bank card passed in the launching Intent under "data", lets the user choose a branch
 * bank on another screen, and lets the user unbind the card through two dialogs in a row. initView
 * reads the card and fills the views, and onClick routes taps on back, branch and manage. The
 * manage dialog opens the unbind confirmation, which calls unbindCard, and a successful delete
 * sets result 1 and finishes. Result 1 is also set when the branch screen returns an address, so
 * the caller hears of either change.
 */
package com.solbetia.xcfd.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.app.GlideApp;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.model.BankCardsModel;
import com.solbetia.xcfd.model.BankResultModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.net.api.BankCardApi;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.BorderLayout;
import com.solbetia.xcfd.ui.widget.BorderTextView;

/**
 * 银行卡管理
 */
public class BankCardManageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Card read from the Intent in initView. If the extra is missing it stays null: the views keep
     * their layout defaults, a branch tap shows an error toast and unbinding does nothing.
     */
    private BankCardsModel.BankCards bankCard;

    /**
     * Both dialogs are built on first use and reused afterwards, so their click listeners are
     * attached only once.
     */
    private Dialog manageDialog;
    private Dialog unbindDialog;

    protected ImageButton backButton;
    protected TextView titleView;
    protected ImageView bankIconView;
    protected TextView bankNameView;
    protected TextView speedyView;
    protected TextView payView;
    protected TextView bankNumView;
    protected View branchBankLayout;
    protected TextView branchBankView;
    protected BorderTextView manageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_card_manage);
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_top_left:
                finish();
                break;
            case R.id.branch_bank:
                // The branch screen needs the card id, so a missing card or an empty id shows the
                // error toast instead of opening it.
                if (bankCard != null && !TextUtils.isEmpty(bankCard.id)) {
                    Intent intent = new Intent(this, BankCardBranchActivity.class);
                    intent.putExtra("id", bankCard.id);
                    // Request code 0 is not checked in onActivityResult, which only looks at
                    // result code 1 and non-null data.
                    startActivityForResult(intent, 0);
                }
                else StaticToast.showShort("银行卡信息错误");
                break;
            case R.id.manage:
                showManageDialog();
                break;
        }
    }

    private void showManageDialog() {
        if (manageDialog == null) {
            manageDialog = new Dialog(this, R.style.DialogStyle);
            manageDialog.setContentView(R.layout.bank_manage_dialog_layout);
            //取消
            manageDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    manageDialog.dismiss();
                }
            });
            //解除绑定
            manageDialog.findViewById(R.id.tv_unbind).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu is dismissed before the confirmation opens, so only one dialog is
                    // on screen at a time.
                    manageDialog.dismiss();
                    showUnbindDialog();
                }
            });
        }
        manageDialog.show();
    }

    private void showUnbindDialog() {
        if (unbindDialog == null) {
            unbindDialog = new Dialog(this, R.style.DialogStyle);
            unbindDialog.setContentView(R.layout.unbind_bank_dialog_layout);
            // Window attributes are edited in place to lay the confirmation out as a full-width,
            // content-high sheet at the bottom, with a sliding animation.
            Window msgWindow = unbindDialog.getWindow();
            assert msgWindow != null;
            msgWindow.setWindowAnimations(R.style.main_menu_animstyle);
            WindowManager.LayoutParams wl = msgWindow.getAttributes();
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wl.gravity = Gravity.BOTTOM;
            //取消
            unbindDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unbindDialog.dismiss();
                }
            });
            //解绑
            unbindDialog.findViewById(R.id.unbind).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unbindDialog.dismiss();
                    unbindCard();
                }
            });
        }
        unbindDialog.show();
    }

    public void unbindCard() {
        // Needs both the signed-in user's token and a card. Without either, nothing is sent and
        // the user gets no feedback.
        if (getCurrentUser() != null && bankCard != null) {
            BankCardApi.deleteBankCard(getCurrentUser().authentication_token, bankCard.id,
                    new ResponseCallback<BankResultModel>() {
                        @Override
                        public void onResp(BankResultModel data, HeaderModel headerModel) {
                            // The reply can arrive after the screen has begun closing, and it is
                            // ignored then.
                            if (isFinishing()) return;

                            // A null body or an unsuccessful header leaves the screen open and
                            // unchanged.
                            if (data == null || !headerModel.success) return;

                            // Result code 1 tells the caller that the card list changed.
                            setResult(1);
                            finish();
                        }
                    });
        }
    }

    private void initView() {
        bankCard = (BankCardsModel.BankCards) getIntent().getSerializableExtra("data");

        backButton = (ImageButton) findViewById(R.id.ib_top_left);
        titleView = (TextView) findViewById(R.id.tv_top_name);
        BorderLayout cardLayout = (BorderLayout) findViewById(R.id.border_layout);
        bankIconView = (ImageView) findViewById(R.id.iv_bank_icon);
        bankNameView = (TextView) findViewById(R.id.tv_bank_name);
        speedyView = (TextView) findViewById(R.id.tv_speedy);
        payView = (TextView) findViewById(R.id.tv_pay);
        bankNumView = (TextView) findViewById(R.id.tv_bank_num);
        branchBankLayout = findViewById(R.id.branch_bank);
        branchBankView = (TextView) findViewById(R.id.tv_branch_bank);
        manageView = (BorderTextView) findViewById(R.id.manage);

        titleView.setText(R.string.bank_card_management);
        backButton.setOnClickListener(this);
        branchBankLayout.setOnClickListener(this);
        manageView.setOnClickListener(this);

        if (bankCard != null) {
            if (bankCard.quick_pay) {
                speedyView.setVisibility(View.VISIBLE);
                payView.setVisibility(View.VISIBLE);
            }
            else {
                speedyView.setVisibility(View.GONE);
                payView.setVisibility(View.GONE);
            }

            final int[] colors = bankCard.getBankColors();
            // Needs at least two colors: the second colors the pay label, and the whole array
            // feeds the card background shader. A null or shorter array keeps the layout's colors.
            if (colors != null && colors.length >= 2) {
                payView.setTextColor(colors[1]);
                cardLayout.setShaderColor(colors);
            }
            GlideApp.with(this)
                    .load(bankCard.bank_ico)
                    .placeholder(R.drawable.bank)
                    .into(bankIconView);

            bankNameView.setText(bankCard.bank_name);
            // Only the last four characters are shown, e.g. "6222021234567890" gives "7890". A
            // null number shows "0000".
            bankNumView.setText(bankCard.num != null ? bankCard.num.substring(bankCard.num.length() - 4) : "0000");

            // An empty address leaves the branch text as the layout defines it.
            if (!TextUtils.isEmpty(bankCard.address)) {
                branchBankView.setText(bankCard.address);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The branch screen returns the new address with result 1. Passing result 1 on tells the
        // caller to refresh, even if the user then just backs out.
        if (resultCode == 1 && data != null) {
            branchBankView.setText(data.getStringExtra("address"));
            setResult(1);
        }
    }
}
