/*
 * Market-order dialog for one held position. setHold picks the mode from the tapped menu item and,
 * when closing, hides the quantity field and the add button. updatePrice refreshes the shown price
 * and the stored hold, so the hold can be kept current while the dialog is open. trade reads that
 * stored hold, makes one of three OrderManager.placeOrder calls, then dismisses.
 */
package com.solbetia.xcfd.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.model.WildDogDataModel;
import com.solbetia.xcfd.trade.OrderManager;
import com.solbetia.xcfd.ui.toast.StaticToast;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Trades against one held position at market: from the hold menu's cover item it closes the
 * whole position, otherwise it adds to or reduces the position by the quantity typed in.
 */
public class HoldOverweightDialog extends Dialog {
    private final TextView titleView, priceView, holdQtyView, addView, reduceView;
    private final EditText qtyEdit;
    private WildDogDataModel.Holds hold;
    private boolean cover;

    public HoldOverweightDialog(Context context) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.hold_overweight_dialog);
        titleView = findViewById(R.id.tv_title);
        priceView = findViewById(R.id.tv_price);
        holdQtyView = findViewById(R.id.tv_hold_qty);
        qtyEdit = findViewById(R.id.et_qty);
        addView = findViewById(R.id.tv_buy);
        reduceView = findViewById(R.id.tv_sell);
        addView.setOnClickListener(v -> trade(true));
        reduceView.setOnClickListener(v -> trade(false));
        findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
    }

    public void setHold(int actionId, String price, String currencyUnit, WildDogDataModel.Holds hold) {
        // Only the rl_cover item means closing; any other id shows the add and reduce buttons.
        cover = actionId == R.id.rl_cover;
        titleView.setText(hold.name);
        holdQtyView.setText(hold.getRealQtyStr());
        // Clears any quantity left from the dialog's last use.
        qtyEdit.setText(null);
        qtyEdit.setVisibility(cover ? View.GONE : View.VISIBLE);
        addView.setVisibility(cover ? View.GONE : View.VISIBLE);
        reduceView.setText(cover ? "平仓" : "减仓");
        updatePrice(price, currencyUnit, hold);
    }

    public void updatePrice(String price, String currencyUnit, WildDogDataModel.Holds hold) {
        this.hold = hold;
        priceView.setText(price + " " + currencyUnit);
    }

    public WildDogDataModel.Holds getHold() {
        return hold;
    }

    /** Adding trades in the position's direction, reducing and closing against it. */
    private void trade(boolean add) {
        double qty = cover ? hold.getAbsRealQty() : NumberUtils.toDouble(qtyEdit.getText().toString().trim());
        if (qty <= 0) {
            StaticToast.showShort("请输入数量");
            return;
        }
        // Example: a long hold (qty 5) buys when adding and sells when reducing or closing. A
        // short hold (qty -5) sells when adding and buys when reducing or closing. A qty of 0
        // counts as short.
        boolean isBuy = add == (hold.qty > 0);
        OrderManager manager = OrderManager.getInstance();
        if (cover) {
            manager.placeOrder(getContext(), hold.symbol, isBuy, qty, false, 0, true, hold.si);
        } else if (add) {
            manager.placeOrder(getContext(), hold.symbol, isBuy, qty, false, hold.getPrice(), false, hold.si);
        } else {
            manager.placeOrder(getContext(), hold.symbol, isBuy, qty, false, hold.getPrice(), hold.si);
        }
        dismiss();
    }
}
