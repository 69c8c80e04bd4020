/*
 * Shows one traded product's statistics row: name, symbol, trade count, win rate and average
 * profit rate. The two rates are colored red when positive, green when negative and neutral at
 * zero.
 */
package com.solbetia.xcfd.adapter.itemlayout;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbetia.xcfd.R;
import com.solbetia.xcfd.model.ProductTradeModel;
import com.solbetia.xcfd.util.MathUtil;

public class ItemTradeProductLayout extends LinearLayout {
    /*产品名称*/
    TextView tvName;

    /*产品代码*/
    TextView tvSymbol;

    /*交易次数*/
    TextView tvTransactionTimes;

    /*交易胜率*/
    TextView tvTradingWinrate;

    /*平均盈利率*/
    TextView tvAvgProfitRate;

    public ItemTradeProductLayout(Context context) {
        super(context);
        View view = View.inflate(context, R.layout.item_superman_transactions,this);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvSymbol = (TextView) view.findViewById(R.id.tv_symbol);
        tvTransactionTimes = (TextView) view.findViewById(R.id.tv_transaction_times);
        tvTradingWinrate = (TextView) view.findViewById(R.id.tv_trading_winrate);
        tvAvgProfitRate = (TextView) view.findViewById(R.id.tv_avg_profit_rate);
    }

    public void bind(ProductTradeModel data) {
        // Name and symbol are set as given, with no empty-value fallback.
        tvName.setText(data.name);
        tvSymbol.setText(data.symbol);


        if (String.valueOf(data.ptrade_count)!=null&&!"".equals(data.ptrade_count)){
            // Any dot followed by digits is stripped, so a count of 12.0 is shown as "12".
            tvTransactionTimes.setText(String.valueOf(data.ptrade_count).replaceAll("\\.[0-9]+",""));
        }else{
            tvTransactionTimes.setText("- -");
        }

        if (String.valueOf(data.win_rate) != null && !"".equals(data.win_rate)) {
            // The win rate is parsed to a double; for example 55.0 shows "55.0%" in red, and
            // exactly 0 shows in color_33.
            double win = MathUtil.stringParseDouble(String.valueOf(data.win_rate));
            tvTradingWinrate.setText(win + "%");
            if (win > 0) {
                tvTradingWinrate.setTextColor(getResources().getColor(R.color.red));
            } else if (win < 0) {
                tvTradingWinrate.setTextColor(getResources().getColor(R.color.green));
            } else {
                tvTradingWinrate.setTextColor(getResources().getColor(R.color.color_33));
            }
        } else {
            tvTradingWinrate.setText("- -");
            tvTradingWinrate.setTextColor(getResources().getColor(R.color.color_33));
        }

        if (String.valueOf(data.avg_rate) != null && !"".equals(data.avg_rate)) {
            // Same coloring as the win rate: for example -1.2 shows "-1.2%" in green.
            double avg = MathUtil.stringParseDouble(String.valueOf(data.avg_rate));
            tvAvgProfitRate.setText(avg + "%");
            if (avg < 0) {
                tvAvgProfitRate.setTextColor(getResources().getColor(R.color.green));
            } else if (avg > 0) {
                tvAvgProfitRate.setTextColor(getResources().getColor(R.color.red));
            } else {
                tvAvgProfitRate.setTextColor(getResources().getColor(R.color.color_33));
            }
        } else {
            tvAvgProfitRate.setText("- -");
            tvAvgProfitRate.setTextColor(getResources().getColor(R.color.color_33));
        }
    }
}
