/*
 * Card view for a hot-traded product. It inflates its own layout and caches its child views and
 * colours once. bind then fills in the name, price, change rate and the share of buyers against
 * sellers. The sell and buy buttons open one shared trade dialog, created on the first click and
 * reused afterwards, with a flag telling it which side was chosen.
 */
package com.solbetia.xcfd.adapter.itemlayout;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.model.ProductModel;
import com.solbetia.xcfd.ui.dialog.kt.HotTradeDialog;
import com.solbetia.xcfd.ui.widget.BorderTextView;
import com.solbetia.xcfd.util.MathUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;

public class ItemHotProduct extends RelativeLayout {
    private LinearLayout content;
    private TextView priceView, rateView;
    private TextView nameView, downView, upView;
    private BorderTextView sellButton, buyButton;
    //缓存颜色
    private int redColor, greenColor, grayColor;

    /**
     * Created on the first button click and then reused by both buttons for every later product.
     */
    HotTradeDialog orderDialog;

    public ItemHotProduct(Context context) {
        super(context);
        // Inflation must come before initViews, because its lookups search the children added
        // here.
        inflate(context, R.layout.item_hot_products_new, this);
        initViews();
    }

    public void bind(final ProductModel product) {
        if (product == null) {
            return;
        }

        // This is the buyers' share of all positions. For example, 30 buyers and 70 sellers give
        // 0.3, so 30.0 goes to the up label and 70.0 to the down label.
        double buyRate = MathUtils.divide(product.buy_count, product.buy_count + product.sell_count);
        double rate = product.change_in_percent;
        // Positive change is shown in red, negative in green and zero in gray.
        if (rate > 0.0) {
            rateView.setTextColor(redColor);
        } else if (rate < 0.0) {
            rateView.setTextColor(greenColor);
        } else {
            rateView.setTextColor(grayColor);
        }

        nameView.setText(product.name);
        priceView.setText(NumberFormatUtil.formatDecimal(product.precision, product.current_price));
        rateView.setText(NumberFormatUtil.formatPercentSigned(true, 2, rate));
        downView.setText(NumberFormatUtil.formatPercentFixed(0, (1 - buyRate) * 100.00) + "看跌");
        upView.setText(NumberFormatUtil.formatPercentFixed(0, buyRate * 100.00) + "看涨");

        // Listeners are replaced on every bind, so a reused card acts on the product it last
        // showed.
        sellButton.setOnClickListener(v -> onSellClick(product, v));
        buyButton.setOnClickListener(v -> onBuyClick(product, v));
    }


    private void onSellClick(ProductModel product, View v) {
        if (orderDialog == null) {
            orderDialog = new HotTradeDialog(getContext());
        }
        // The flag is false for the sell button and true for the buy button.
        orderDialog.setProduct(product, false);
        orderDialog.show();
    }

    private void onBuyClick(ProductModel product, View v) {
        if (orderDialog == null) {
            orderDialog = new HotTradeDialog(getContext());
        }
        orderDialog.setProduct(product, true);
        orderDialog.show();
    }

    private void initViews() {
        content = findViewById(R.id.content);
        nameView = findViewById(R.id.ihpn_tv_name);
        priceView = findViewById(R.id.ihpn_tv_price);
        rateView = findViewById(R.id.ihpn_tv_rate);

        downView = findViewById(R.id.ihpn_tv_down);
        sellButton = findViewById(R.id.ihpn_tv_sell);
        upView = findViewById(R.id.ihpn_tv_up);
        buyButton = findViewById(R.id.ihpn_tv_buy);

        redColor = ContextCompat.getColor(getContext(), R.color.red_skin);
        greenColor = ContextCompat.getColor(getContext(), R.color.green_skin);
        grayColor = ContextCompat.getColor(getContext(), R.color.txt_999_skin);
    }
}
