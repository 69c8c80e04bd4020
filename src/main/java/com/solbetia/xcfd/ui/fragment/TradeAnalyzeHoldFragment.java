/*
 * Shows one shared order held by a given user: symbol, side, time, price, average price, hold
 * ratio and profit rate. newInstance packs the order and the user id into the arguments, and
 * onCreate reads them back. onCreateView inflates the layout once, finds the views, wires the
 * clicks and fills the views from the order. Tapping the card opens that user's hold detail for
 * the symbol. The follow button opens the deal screen for the same order, and it is hidden when
 * the user id is the signed-in user's own.
 */
package com.solbetia.xcfd.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.model.ShareOrder;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.trade.WebSocketConfig;
import com.solbetia.xcfd.ui.activity.DealActivity;
import com.solbetia.xcfd.ui.activity.HoldDetailActivity;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.TimeUtils2;

/**
 * 交易分析-持仓
 */

public class TradeAnalyzeHoldFragment extends ExtendBaseFragment{
    /**
     * Cached so that onCreateView inflates and wires the layout only on the first call and returns
     * the same view afterwards.
     */
    private View rootView;
    private View containerView;
    private View dividerView;
    private TextView symbolText;
    private TextView buyText;
    private TextView timeText;
    private TextView priceHintText;
    private TextView priceText;
    private TextView avgHintText;
    private TextView avgText;
    private TextView holdHintText;
    private TextView holdText;
    private TextView profitHintText;
    private TextView profitText;
    private Button followButton;

    /**
     * Read from the "mShareOrder" argument and left null without arguments; refreshViews and both
     * click handlers then do nothing.
     */
    private ShareOrder order;

    /**
     * Id of the user whose holding is shown; it is compared with the signed-in user's id to hide
     * the follow button.
     */
    private String userId;
    public static TradeAnalyzeHoldFragment newInstance(ShareOrder shareOrder,String userId) {
        TradeAnalyzeHoldFragment fragment = new TradeAnalyzeHoldFragment();
        Bundle args = new Bundle();
        args.putSerializable("mShareOrder", shareOrder);
        args.putString("USERID",userId);
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews() {

        containerView = rootView.findViewById(R.id.ftah_ll_container);
        dividerView = rootView.findViewById(R.id.ftah_v_verline);

        symbolText = (TextView) rootView.findViewById(R.id.ftah_tv_symbolzh);
        buyText = (TextView) rootView.findViewById(R.id.ftah_tv_buy);
        timeText = (TextView) rootView.findViewById(R.id.ftah_tv_time);
        priceHintText = (TextView) rootView.findViewById(R.id.ftah_tv_pricehint);
        priceText = (TextView) rootView.findViewById(R.id.ftah_tv_price);
        avgHintText = (TextView) rootView.findViewById(R.id.ftah_tv_avghint);
        avgText = (TextView) rootView.findViewById(R.id.ftah_tv_avg);
        holdHintText = (TextView) rootView.findViewById(R.id.ftah_tv_holdhint);
        holdText = (TextView) rootView.findViewById(R.id.ftah_tv_hold);
        profitHintText = (TextView) rootView.findViewById(R.id.ftah_tv_profithint);
        profitText = (TextView) rootView.findViewById(R.id.ftah_tv_profit);
        followButton = (Button) rootView.findViewById(R.id.ftah_btn_follow);


        UserModel user = getCurrentUser();
        // When the holding is the signed-in user's own, the follow button is hidden; with nobody
        // signed in it stays visible.
        if(user!=null && user.id.equals(userId)){
            followButton.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {

        containerView.setOnClickListener(this::onContainerClick);
        followButton.setOnClickListener(this::onFollowClick);

    }

    private void onContainerClick(View v) {

        if(order == null) return;

        HoldDetailActivity.start(hostContext,userId,order.symbol);
    }

    private void onFollowClick(View v) {
        if (order == null) return;

        // The extra id and the last argument both come from order.symbol, and the order itself is
        // passed to the deal screen.
        DealActivity.start(hostContext, WebSocketConfig.getExtraId(order.symbol), this.className, order, 6, 2, 0L, order.symbol);

    }

    private void refreshViews() {
        if(order==null) return;

        symbolText.setText(order.symbolzh);
        // When order.buy equals 1, the label and divider use theme_color with the first label; any
        // other value uses hot_sell with the second label.
        if(order.buy == 1){
            buyText.setTextColor(getResources().getColor(R.color.theme_color));
            buyText.setText("买入");
            dividerView.setBackgroundColor(getResources().getColor(R.color.theme_color));
        }else{
            buyText.setTextColor(getResources().getColor(R.color.hot_sell));
            buyText.setText("卖出");
            dividerView.setBackgroundColor(getResources().getColor(R.color.hot_sell));
        }

        timeText.setText(TimeUtils2.formatTimestamp(order.timestamp));
        // Price and average price are formatted with the decimal count that WebSocketConfig gives
        // for the symbol.
        priceText.setText(NumberFormatUtil.formatDecimal(WebSocketConfig.getPc(order.symbol),order.price));
        avgText.setText(NumberFormatUtil.formatDecimal(WebSocketConfig.getPc(order.symbol),order.avgPrice));
        // Ratios are fractions scaled by 100 and formatted with two fixed decimals, so a holdRatio
        // of 0.125 is passed on as 12.5.
        holdText.setText(NumberFormatUtil.formatPercentFixed(2,order.holdRatio*100.0));
        profitText.setText(NumberFormatUtil.formatPercentFixed(2,order.profitRate*100.0));
        // Only a profit rate above zero uses theme_color; zero and losses use hot_sell.
        if(order.profitRate>0){
            profitText.setTextColor(getResources().getColor(R.color.theme_color));
        }else{
            profitText.setTextColor(getResources().getColor(R.color.hot_sell));
        }


    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            order = (ShareOrder) getArguments().getSerializable("mShareOrder");
            userId = getArguments().getString("USERID");
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The build order matters: views are found before listeners are bound and before
        // refreshViews writes into them.
        if(rootView==null){
            rootView = inflater.inflate(R.layout.fragment_trade_analyze_hold, container, false);
            initViews();
            initData();
            initLayout();
            bindListeners();
            refreshViews();
        }
        return rootView;
    }

    private void initLayout() {

    }

    private void initData() {

    }

}
