/*
 * A trade settings dialog built on BaseDialog, which supplies the layout through getLayoutId and
 * calls initView. initView finds the quantity, USD and cancel views. Callers fill the quantity and
 * USD labels through the getters, and cancel closes the dialog.
 */
package com.solbetia.xcfd.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solbetia.app.R;

/**
 * 交易设置对话框
 */

public class TradeSettingDialog extends BaseDialog {
    private TextView numsText, usdText, cancelText;

    public TradeSettingDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        findViews();
        bindListeners();
    }

    private void bindListeners() {
        cancelText.setOnClickListener(this::onCancelClick);
    }

    private void onCancelClick(View v) {
        dismiss();
    }


    private void findViews() {
        numsText = (TextView) findViewById(R.id.tsdl_tv_nums);
        usdText = (TextView) findViewById(R.id.tsdl_tv_usd);
        cancelText = (TextView) findViewById(R.id.tsdl_tv_cancel);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.trade_setting_dialog_layout;
    }

    /**
     * Returns the view found in initView; it is null if called before initView has run.
     */
    public TextView getNumsText() {
        return numsText;
    }

    public TextView getUsdText() {
        return usdText;
    }
}
