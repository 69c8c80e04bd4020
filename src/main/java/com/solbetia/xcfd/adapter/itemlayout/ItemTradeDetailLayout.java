/*
 * Shows one order in a trader's transaction history: a buy or sell icon, the average fill price, a
 * colored profit rate and the formatted last-update time. Empty fields show "- -".
 */
package com.solbetia.xcfd.adapter.itemlayout;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbetia.xcfd.R;
import com.solbetia.xcfd.model.UserOrderModel;
import com.solbetia.xcfd.util.ImageLoaderUtil;
import com.solbetia.xcfd.util.MathUtil;
import com.solbetia.xcfd.util.DateTimeHelper;

public class ItemTradeDetailLayout extends LinearLayout {
    ImageView ivBuyAndSell;

    TextView tvTransactionPrice; //成交价格

    TextView tvProfitRate;   //盈利率

    TextView tvLastUpdateTime;   //更新时间 //最后一次的时间

    public ItemTradeDetailLayout(Context context) {
        super(context);
        View view = View.inflate(context, R.layout.item_superman_transactions_details,this);
         ivBuyAndSell = ((ImageView) view.findViewById(R.id.iv_buy_and_sell));
         tvTransactionPrice = ((TextView) view.findViewById(R.id.tv_transaction_price));
         tvProfitRate = ((TextView) findViewById(R.id.tv_profit_rate));
         tvLastUpdateTime = ((TextView) findViewById(R.id.tv_last_update_time));

    }

    public void bind(UserOrderModel details) {
        // Only a side_name of exactly "买入" shows the buy icon; every other value, including null,
        // shows the sell icon.
        if ("买入".equals(details.side_name)){
            ImageLoaderUtil.displayDrawable(R.drawable.guide_ico_buy,ivBuyAndSell);
        }else {
            ImageLoaderUtil.displayDrawable(R.drawable.guide_ico_sell,ivBuyAndSell);
        }

        // Both null and an empty string fall back to the "- -" placeholder.
        if (details.avg_px!=null&&!"".equals(details.avg_px)){
            tvTransactionPrice.setText(details.avg_px);
        }else{
            tvTransactionPrice.setText("- -");
        }

        if (String.valueOf(details.profit_rate)!=null&&!"".equals(details.profit_rate)){
            // The rate is parsed to a double and shown with a percent sign; for example "-2.5"
            // gives "-2.5%" in green, positive values are red and zero is color_33.
            double p = MathUtil.stringParseDouble(String.valueOf(details.profit_rate));
            tvProfitRate.setText(p+"%");
            if(p<0){
                tvProfitRate.setTextColor(getResources().getColor(R.color.green));
            }else if(p>0){
                tvProfitRate.setTextColor(getResources().getColor(R.color.red));
            }else{
                tvProfitRate.setTextColor(getResources().getColor(R.color.color_33));
            }
        }else{
            tvProfitRate.setText( "- -");
            tvProfitRate.setTextColor(getResources().getColor(R.color.color_33));
        }

        if (details.last_updated!=null&&!"".equals(details.last_updated)){
            // The raw timestamp string goes through DateTimeHelper before it is shown.
            tvLastUpdateTime.setText(DateTimeHelper.formatDateTime(details.last_updated));
        }else {
            tvLastUpdateTime.setText("- -");
        }
    }
}
