/*
 * Shows one bonus transaction as a list: a header bound to the transaction's detail, followed by a
 * paged list of the deposits linked to it. initData reads the transaction id from the intent and
 * starts a refresh. initNet asks for the detail only until one has arrived, but asks for the
 * deposits on every call. The detail response sets the title, fills the header binding and stores
 * the detail field, which the settlement dialog later reads. Each request is kept in a Call field,
 * so a new load cancels the pending one and onRelease cancels both.
 */
package com.solbetia.xcfd.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.SpanUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.bind.BaseBindAdapter;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.binding.BonusTransactionItemBinding;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.model.BankCardsConfig;
import com.solbetia.xcfd.model.BankCodeModel;
import com.solbetia.xcfd.model.BonusTransactionDepositModel;
import com.solbetia.xcfd.model.BonusTransactionDetailModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ListsModel.BonusTransactionDepositList;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.net.api.AppApi;
import com.solbetia.xcfd.ui.dialog.SmallAlertDialog;
import com.solbetia.xcfd.util.DateTimeHelper;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.IntentExtras;
import com.solbetia.xcfd.util.NumberFormatUtil;
import org.apache.commons.lang3.StringUtils;

import java.util.List;

import retrofit2.Call;

public class BonusTransactionDetailActivity extends BaseRecycleActivity {

    /**
     * Built on the first FAQ tap and reused after that.
     */
    private SmallAlertDialog tipDialog;

    private BonusTransactionItemBinding headBinding;

    /**
     * Built on the first header tap, and its texts are filled only then, from the detail held at
     * that moment.
     */
    private Dialog settlementDialog;
    private BonusTransactionDetailActivity.DepositAdapter adapter;
    private Call<BonusTransactionDepositList> depositsCall;
    private Call<BonusTransactionDetailModel> detailCall;
    /**
     * Stays -1 until initData reads the "id" extra, and is also -1 when that extra is missing; it
     * is sent to both requests as it is.
     */
    private int transactionId = -1;
    /**
     * Null until a detail response whose header reports success; while it is null the settlement
     * dialog does not open and initNet keeps requesting it.
     */
    private BonusTransactionDetailModel detail;

    public static void start(Context context, int id) {
        Intent intent = new Intent(context, BonusTransactionDetailActivity.class);
        // The "id" key must match the key initData reads.
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected BaseRecyclerAdapter generateAdapter() {
        recyclerView.setBackgroundResource(R.color.global_container_bg);
        adapter = new DepositAdapter(mActivity, null, R.layout.bonus_transaction_detail_activity_item, 17);
        // The empty placeholder fills the space below the header: screen height minus 284dp minus
        // the status bar. For example, a 1920px screen at density 3 with a 72px status bar gives
        // 1920 - 852 - 72 = 996px.
        adapter.setDefEmptyViewHeight(DensityUtils.getScreenHeight() - DensityUtils.dp2px(284) - DensityUtils.getStatusBarHeight());
        adapter.setOnItemClickListener(this::onItemClick);
        // Must run after adapter is assigned, because addHeader calls adapter.addHeaderView.
        addHeader();
        // Hidden until the first deposits response arrives, so the empty view does not show before
        // anything has loaded.
        adapter.setShowEmpty(false);
        return adapter;
    }

    @Override
    public CharSequence setTitle() {
        // The top title is filled in later from the detail's date, in loadDetail.
        return null;
    }

    private void onItemClick(BaseViewHolder holder, int position, BonusTransactionDepositModel model) {
        TradeAnalyzeActivity.start(mActivity, model.user.id, String.valueOf(-1));
    }

    private void addHeader() {
        // Passing the list as parent with attach=false gives the view the right layout params,
        // while leaving the adapter to attach it as a header.
        headBinding = DataBindingUtil.inflate(LayoutInflater.from(mActivity), R.layout.bonus_transaction_detail_activity_head, recyclerView, false);
        headBinding.settlementView.setOnClickListener(this::onHeadClick);
        adapter.addHeaderView(headBinding.getRoot());
    }

    private void onHeadClick(View view) {
        showSettlementDialog();
    }

    @Override
    public void initData() {
        ivtopRight.setImageResource(R.drawable.p_faq_white_icon);
        ivtopRight.setVisibility(View.VISIBLE);
        ivtopRight.setOnClickListener(this::onFaqClick);
        // A missing extra yields -1.
        transactionId = IntentExtras.getIntExtra(getIntent(), "id", -1);
        autoRefresh();
    }

    private void onFaqClick(View v) {
        showTipDialog();
    }

    private void showTipDialog() {
        // The dialog and its styled message are built once; later taps only show it again.
        if (tipDialog == null) {
            tipDialog = new SmallAlertDialog(mContext);
            tipDialog.setTitle("温馨提示");
            TextView view = tipDialog.getMessageView();
            view.setGravity(Gravity.START);
            view.setVisibility(View.VISIBLE);
            // The message has three spans, and only the middle one uses the red skin colour.
            SpanUtils.with(view)
                    .append("返现金额只做参考，次月月初会以好友")
                    .setForegroundColor(getSkinCompatColor(R.color.txt_333_skin))
                    .append("充值总金额").setForegroundColor(getSkinCompatColor(R.color.red_skin))
                    .append("为基数重新计算；\n\n发放时间：在次月月初第一个工作周发放；\n").setForegroundColor(getSkinCompatColor(R.color.txt_333_skin))
                    .create();
            tipDialog.setSureText("知道了");
            tipDialog.setSureColor(getSkinCompatColor(R.color.theme_color));
        }
        tipDialog.showDialog();
    }

    private void showSettlementDialog() {
        // Taps before the detail has loaded do nothing.
        if (detail == null) {
            return;
        }
        if (settlementDialog == null) {
            settlementDialog = new Dialog(mActivity, R.style.DialogStyle);
            settlementDialog.setContentView(R.layout.bonus_transaction_detail_dialog);
            ((TextView) settlementDialog.findViewById(R.id.tv_ratio)).setText(NumberFormatUtil.formatPercentFixed(2, detail.bonus_transaction.settlement_ratio));
            ((TextView) settlementDialog.findViewById(R.id.tv_usd)).setText(NumberFormatUtil.format(2, detail.bonus_transaction.settlement_usd));
            ((TextView) settlementDialog.findViewById(R.id.tv_bonus)).setText(NumberFormatUtil.format(2, detail.bonus_transaction.settlement_bonus));
            TextView paymentView = (TextView) settlementDialog.findViewById(R.id.tv_payment_type);
            // Payment type 0 shows a fixed account label. Any other value shows the bank name
            // followed by the last four digits of bank_no, so "6222021234567890" (length 16) gives
            // the substring from index 12, "7890", while "123" is shown whole.
            if (detail.bonus_transaction.payment_type == 0) {
                paymentView.setText("CXM账户");
            } else {
                String bankNo = detail.bonus_transaction.bank_no;
                StringBuilder builder = new StringBuilder();
                // getBankName returns "" when nothing matches, so the text may be just the digits.
                String bankName = getBankName();
                builder.append(bankName);
                int len = bankNo.length();
                if (len > 4) {
                    builder.append(StringUtils.substring(bankNo, len - 4));
                } else {
                    builder.append(bankNo);
                }
                paymentView.setText(builder.toString());
            }

            settlementDialog.findViewById(R.id.tv_got_it).setOnClickListener(this::dismissSettlementDialog);
        }
        settlementDialog.show();
    }

    private void dismissSettlementDialog(View view) {
        if (settlementDialog != null) {
            settlementDialog.dismiss();
        }
    }


    /**
     * Walks the configured bank codes and returns the name of the first entry whose code equals
     * the transaction's bank_code; StringUtils.equals also counts two nulls as equal. Returns ""
     * when the list is null or empty, or when no entry matches.
     */
    private String getBankName() {
        List<BankCodeModel> bankCodes = BankCardsConfig.getBankCodes();
        if (bankCodes != null && bankCodes.size() > 0) {
            for (int i = 0; i < bankCodes.size(); i++) {
                BankCodeModel model = bankCodes.get(i);
                if (StringUtils.equals(model.code, detail.bonus_transaction.bank_code) ) {
                    return model.name;
                }
            }
        }
        return "";
    }

    /**
     * Does nothing without a logged-in user. Otherwise it cancels any pending deposits request
     * before starting a new one with the paging params.
     */
    private void loadDeposits() {
        UserModel user = getCurrentUser();
        if (user == null) {
            return;
        }
        if (depositsCall != null) {
            depositsCall.cancel();
        }

        depositsCall = AppApi.getBonusTransactionDeposits(user.authentication_token, transactionId, params, new ResponseCallback<BonusTransactionDepositList>() {
            @Override
            public void onResp(BonusTransactionDepositList bonusTransactionDepositList, HeaderModel header) {
                onDepositsLoaded(bonusTransactionDepositList, header);
            }

            public void onDepositsLoaded(BonusTransactionDepositList list, HeaderModel header) {
                // Skips UI work once the activity is closing.
                if (isFinishing()) {
                    return;
                }
                // From the first response on, the empty view is allowed to appear.
                adapter.setShowEmpty(true);
                stopRefreshing();
                // Data is set only when the page has deposits; on an empty or null page the
                // adapter data stays as it was and notifyEmptyView decides what shows. The
                // argument "page = header.page" stores the returned page in the inherited field
                // and passes it in the same expression.
                if (list != null && list.deposits != null && !list.deposits.isEmpty()) {
                    adapter.setData(list.deposits, header.hasMore, page = header.page);
                }
                adapter.notifyEmptyView();
            }
        });
    }

    private void loadDetail() {
        UserModel user = getCurrentUser();
        if (user == null) {
            return;
        }
        if (detailCall != null) {
            detailCall.cancel();
        }
        detailCall = AppApi.getBonusTransactionDetail(user.authentication_token, transactionId, new ResponseCallback<BonusTransactionDetailModel>() {
            @Override
            public void onResp(BonusTransactionDetailModel model, HeaderModel header) {
                onDetailLoaded(model, header);
            }

            // Runs when the detail request returns, before the header and title are filled.
            public void onDetailLoaded(BonusTransactionDetailModel model, HeaderModel header) {
                if (isFinishing()) {
                    return;
                }
                // On failure the detail stays null, so the next initNet asks for it again.
                if (!header.success) {
                    return;
                }

                detail = model;
                // Converts the "yyyy-MM-dd" transaction date into a year-and-month pattern for the
                // title.
                tvTopName.setText(DateTimeHelper.reformatDate("yyyy-MM-dd", model.bonus_transaction.date, "yyyy年MM月"));
                headBinding.setBonusTransaction(model.bonus_transaction);
            }
        });
    }

    @Override
    public void initNet() {
        super.initNet();
        // The detail is fetched only until it has succeeded, while the deposits are reloaded on
        // every refresh.
        if (detail == null) {
            loadDetail();
        }

        loadDeposits();
    }

    @Override
    protected void onRelease() {
        // Cancels both pending requests so their callbacks do not run against a released screen.
        super.onRelease();
        if (detailCall != null) {
            detailCall.cancel();
        }

        if (depositsCall != null) {
            depositsCall.cancel();
        }
    }

    /**
     * Thin subclass: binding and spacing come from BaseBindAdapter, using the layout passed in
     * generateAdapter.
     */
    private class DepositAdapter extends BaseBindAdapter<BonusTransactionDepositModel> {
        DepositAdapter(Context context, List<BonusTransactionDepositModel> data, int layoutResId, int spacing) {
            super(context, data, layoutResId, spacing);
        }
    }
}
