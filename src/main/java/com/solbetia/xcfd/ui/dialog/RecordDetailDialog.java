/*
 * Builds one label/value row per field at runtime into ll_content. setRecord and setOverNightFee
 * each clear the rows first, so one dialog can be reused for either kind without rows piling up.
 * Times of zero or less and null values show "- -".
 */
package com.solbetia.xcfd.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.model.websocket.ApiOverNightFee;
import com.solbetia.xcfd.model.websocket.ApiRecord;
import com.solbetia.xcfd.util.DateTimeHelper;
import com.solbetia.xcfd.util.NumberFormatUtil;

import java.util.Date;

/**
 * Label and value rows for one settled trade record or one overnight fee charge.
 */
public class RecordDetailDialog extends Dialog {
    private final TextView titleView;
    private final LinearLayout content;

    public RecordDetailDialog(Context context) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.record_detail_dialog);
        titleView = findViewById(R.id.tv_title);
        content = findViewById(R.id.ll_content);
        findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
    }

    public void setRecord(ApiRecord record) {
        titleView.setText("成交详情");
        content.removeAllViews();
        addRow("产品", record.productCode);
        // A dir of 1 reads as buy, and any other value as sell.
        addRow("方向", record.dir == 1 ? "买入" : "卖出");
        addRow("数量", record.getRealQtyStr());
        addRow("成交价", String.valueOf(record.price));
        // A null pnl shows "- -"; otherwise the pnl is shown with two decimals.
        addRow("盈亏", record.pnl == null ? "- -" : NumberFormatUtil.formatDecimal(2, record.pnl));
        addRow("成交编号", record.transId);
        addRow("时间", formatTime(record.createTime));
    }

    public void setOverNightFee(ApiOverNightFee fee) {
        titleView.setText("过夜费详情");
        content.removeAllViews();
        addRow("产品", fee.productCode);
        addRow("数量", fee.getRealQtyStr());
        addRow("持仓成本", NumberFormatUtil.formatDecimal(2, fee.cost));
        addRow("过夜费", NumberFormatUtil.formatDecimal(2, fee.fee));
        // charged wins over failed, and with neither flag set the fee reads as still to be
        // charged.
        addRow("状态", fee.charged ? "已收取" : fee.failed ? "收取失败" : "待收取");
        addRow("时间", formatTime(fee.createTimestamp));
    }

    private static String formatTime(long millis) {
        return millis > 0 ? DateTimeHelper.formatDate(new Date(millis), "yyyy-MM-dd HH:mm:ss") : "- -";
    }

    private void addRow(String label, String value) {
        LinearLayout row = new LinearLayout(getContext());
        // 8dp converted to pixels and truncated: a density of 2.75 gives 22.
        int pad = (int) (8 * getContext().getResources().getDisplayMetrics().density);
        row.setPadding(0, pad, 0, pad);
        TextView labelView = new TextView(getContext());
        labelView.setText(label);
        TextView valueView = new TextView(getContext());
        valueView.setText(value == null ? "- -" : value);
        valueView.setGravity(Gravity.END);
        // Zero widths with weights 1 and 2 give the label a third of the row and the value two
        // thirds.
        row.addView(labelView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        row.addView(valueView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
        content.addView(row);
    }
}
