/*
 * Shows one shared order and lets the user follow it. setOrder must run before the follow button
 * is used, because follow reads the stored order and followType and passes them to
 * DealActivity.start.
 */
package com.solbetia.xcfd.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.model.ShareOrder;
import com.solbetia.xcfd.ui.activity.DealActivity;
import com.solbetia.xcfd.util.DateTimeHelper;
import com.solbetia.xcfd.util.NumberFormatUtil;

import java.util.Date;

/**
 * Shows a shared order (product, direction, open price, position share, time). Following it opens
 * the product's deal screen with the order; on the deal screen itself it just closes.
 */
public class FollowOrderDialog extends Dialog {
    private final TextView titleView, directionView, priceView, ratioView, timeView;
    private ShareOrder order;
    private int followType;

    public FollowOrderDialog(Context context) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.follow_order_dialog);
        titleView = findViewById(R.id.tv_title);
        directionView = findViewById(R.id.tv_direction);
        priceView = findViewById(R.id.tv_price);
        ratioView = findViewById(R.id.tv_ratio);
        timeView = findViewById(R.id.tv_time);
        findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_follow).setOnClickListener(v -> follow());
    }

    public void setOrder(ShareOrder order, int followType) {
        this.order = order;
        this.followType = followType;
        // Falls back to the raw symbol when there is no display name. A buy of 1 reads as buy up,
        // and any other value as buy down.
        titleView.setText(order.symbolzh != null ? order.symbolzh : order.symbol);
        directionView.setText(order.buy == 1 ? "买涨" : "买跌");
        priceView.setText(NumberFormatUtil.formatDecimal(order.precision, order.avgPrice));
        ratioView.setText(NumberFormatUtil.formatPercentFixed(2, order.holdRatio));
        // A timestamp of zero or less shows "- -" instead of a date.
        timeView.setText(order.timestamp > 0 ? DateTimeHelper.formatDate(new Date(order.timestamp), "MM-dd HH:mm") : "- -");
    }

    private void follow() {
        dismiss();
        // Dismisses first. Inside a DealActivity nothing is started, so following there only
        // closes the dialog; elsewhere this dialog's class name is passed as the source.
        if (!(getContext() instanceof DealActivity)) {
            DealActivity.start(getContext(), order.symbol, getClass().getSimpleName(), order, 0, followType);
        }
    }
}
