/*
 * Draws one bank choice row, showing a bank icon and a name on a white-to-gray pressed background.
 */
package com.solbetia.xcfd.adapter.itemlayout;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbetia.xcfd.R;

public class ItemBank extends LinearLayout {
    private Context context;
    private ImageView ivBankIcon;
    private TextView tvBankName;

    public ItemBank(Context context) {
        super(context);
        this.context = context;
        View.inflate(context, R.layout.item_bank, this);
        ivBankIcon = (ImageView) findViewById(R.id.iv_back_icon);
        tvBankName = (TextView) findViewById(R.id.tv_bank_name);
    }

    /**
     * The icon is set as the view background rather than the image, and the row background is
     * reapplied on every bind.
     */
    public void bind(String bankCard, int res) {
        ivBankIcon.setBackgroundResource(res);
        tvBankName.setText(bankCard);
        setBackgroundResource(R.drawable.selector_white2gray_bg);
    }
}
