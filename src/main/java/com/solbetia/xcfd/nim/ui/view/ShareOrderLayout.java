/*
 * Card view that renders a shared trading order: the sharer's name line, the share text, an up or
 * down icon and a colored buy/sell detail line. The constructor inflates the child layout into the
 * card and caches its views, colors and strings, and bind fills them from a ShareOrder.
 */
package com.solbetia.xcfd.nim.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.model.ShareOrder;
import com.solbetia.xcfd.util.NumberFormatUtil;

public class ShareOrderLayout extends CardView {
    private TextView nameView, contentView, detailView;
    private ImageView typeImage;
    private int sellColor, buyColor;
    private String defaultContent, buyText, sellText;

    public ShareOrderLayout(@NonNull Context context) {
        this(context, null);
    }

    public ShareOrderLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflation must come before initViews, because findViewById only finds children once they
        // have been added to this card.
        LayoutInflater.from(context).inflate(R.layout.nim_share_order_layout, this);
        initViews();
    }

    private void initViews() {
        buyColor = ContextCompat.getColor(getContext(), R.color.theme_color);
        sellColor = ContextCompat.getColor(getContext(), R.color.green);
        defaultContent = getContext().getString(R.string.share_def_content);
        buyText = getContext().getString(R.string.buy);
        sellText = getContext().getString(R.string.sell);
        nameView = (TextView) findViewById(R.id.tv_share_order_name);
        contentView = (TextView) findViewById(R.id.tv_share_order_content);
        typeImage = (ImageView) findViewById(R.id.iv_share_order_type);
        detailView = (TextView) findViewById(R.id.tv_share_order_detail);
    }

    public void bind(ShareOrder data, String userName, boolean anonymous) {
        // An anonymous share drops the user name and keeps only the fixed suffix.
        nameView.setText(NumberFormatUtil.formatOrDash((anonymous ? "" : userName) + "大神说 :"));
        contentView.setText(!TextUtils.isEmpty(data.shareContent) ? data.shareContent : defaultContent);
        typeImage.setImageResource(data.buy == 1 ? R.drawable.share_order_up : R.drawable.share_order_down);
        // buy == 1 means buy: the buy text, the up icon and the theme color. Any other value is
        // treated as sell. With precision 0 the average price is shown as given; otherwise it is
        // formatted to that many decimals.
        String detail = (data.buy == 1 ? buyText : sellText) + " " + data.symbolzh+ " " + (data.precision == 0 ? data.avgPrice : NumberFormatUtil.formatDecimal(data.precision, data.avgPrice));
        detailView.setText(detail);
        detailView.setTextColor(data.buy == 1 ? buyColor : sellColor);
    }
}
