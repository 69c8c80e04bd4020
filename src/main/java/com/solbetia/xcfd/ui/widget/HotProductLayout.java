/*
 * Shows one hot product as a card with its name, symbol, live price, percent change and a buy/sell
 * ring chart. requestData fetches the hot-product list, and the callback binds the first product
 * through bindProduct and subscribes its symbol on the socket manager. Once setSubscribed(true)
 * registers the view on the event bus, WsPrice events for that symbol feed a bid/ask midpoint into
 * setPrice. updatePriceViews then recolours the price and change against the stored previous
 * close. Clicks open DealActivity or HotProductsActivity, but only when the host is MainActivity,
 * and detaching cancels any pending request.
 */
package com.solbetia.xcfd.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.solbetia.xcfd.R;
import com.solbetia.app.AppConfig;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.ProductApi;
import com.solbetia.xcfd.trade.SockConnectManager;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.ProductModel;
import com.solbetia.xcfd.model.websocket.WsPrice;
import com.solbetia.xcfd.ui.activity.DealActivity;
import com.solbetia.xcfd.ui.activity.HotProductsActivity;
import com.solbetia.xcfd.ui.activity.MainActivity;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.MathUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

public class HotProductLayout extends FrameLayout implements View.OnClickListener{

    private TextView nameView;
    private TextView symbolView;
    private TextView valueView;
    private TextView rangeView;
    private Context context;

    private PieChart pieChart;
    private ArrayList<PieEntry> entries;
    private ArrayList<Integer> colors;

    private String suffixText;
    private String valueText;

    private int fallColor;
    private int riseColor;
    private int grayColor;
    private int neutralColor;
    /**
     * Decimal places used to format the price; bindProduct resets it from the model and falls back
     * to 2 when the model carries 0.
     */
    private int precision = 2;
    /**
     * prevClose and currentPrice are the only inputs of updatePriceViews; setPrice replaces
     * currentPrice while prevClose stays at the last bound value.
     */
    private double prevClose;
    private String currentPrice;

    public View itemView;
    public ProductModel hotProduct;
    private String productId;

    public HotProductLayout(Context context) {
        this(context,null);
    }

    public HotProductLayout(Context context, AttributeSet attr){
        super(context, attr,0);
        View v = inflate(context, R.layout.hot_product_layout, this);

        this.context=context;

        nameView = (TextView) v.findViewById(R.id.tv_product_name);
        symbolView = (TextView) v.findViewById(R.id.tv_product_symbol);
        valueView = (TextView) v.findViewById(R.id.tv_product_value);
        rangeView = (TextView) v.findViewById(R.id.tv_product_range);

        TextView mTvPopular = (TextView) v.findViewById(R.id.tv_popular);
        pieChart = (PieChart) v.findViewById(R.id.pc_proportion);
        itemView = v.findViewById(R.id.rl_item);

        itemView.setOnClickListener(this);
        mTvPopular.setOnClickListener(this);

        // The chart is display-only, with touch, description and legend all turned off.
        pieChart.setTouchEnabled(false);
        pieChart.getDescription().setEnabled(false);
        pieChart.getLegend().setEnabled(false);

        // A 90% hole leaves a thin ring, so the centre text carries the main figure.
        pieChart.setHoleRadius(90f);
        pieChart.setDrawCenterText(true);
        pieChart.setCenterTextSizePixels(getResources().getDimensionPixelSize(R.dimen.text_size_9));
        pieChart.setRotationAngle(90f);
        pieChart.setTransparentCircleRadius(0f);

        entries = new ArrayList<>();
        colors = new ArrayList<>();

        riseColor = context.getResources().getColor(R.color.red);
        fallColor = context.getResources().getColor(R.color.green);
        grayColor = context.getResources().getColor(R.color.color_66);
        neutralColor = context.getResources().getColor(R.color.color_c7);

    }

    private Call<ListsModel.ProductsList> productRequest;

    public void requestData(){
        // The Call is kept so that cancelRequest and onDetachedFromWindow can cancel it.
        productRequest = ProductApi.getHotProducts(responseCallback,1);
    }

    ResponseCallback<ListsModel.ProductsList> responseCallback = new ResponseCallback<ListsModel.ProductsList>() {
        @Override
        public void onResp(ListsModel.ProductsList data, HeaderModel headerModel) {
            onProductsLoaded(data, headerModel);
        }

        @Override
        public void handleErr(BaseModel baseModel, int statusCode) {

        }

        public void onProductsLoaded(ListsModel.ProductsList data, HeaderModel headerModel) {

            // context is cast to Activity here and in receiveWsPriceEvent, so the view must be
            // created with an Activity context; results arriving after the host starts finishing
            // are dropped.
            if(context == null || ((Activity)context).isFinishing()) return;

            // A null or empty list hides the whole card instead of showing stale data.
            if(data == null || data.products == null || data.products.size() == 0) {
                setVisibility(GONE);
                return;
            }
            setVisibility(VISIBLE);

            ProductModel firstProduct = data.products.get(0);

            bindProduct(firstProduct);

            // A changed symbol is removed from the socket subscription before the new one is
            // added, so only the current product keeps streaming.
            if(hotProduct!=null&&!TextUtils.equals(firstProduct.symbol,hotProduct.symbol))
                SockConnectManager.getInstance().removeSymbol(hotProduct.symbol);
            hotProduct = firstProduct;

            SockConnectManager.getInstance().addSymbol(hotProduct.symbol);
        }
    };

    public void bindProduct(ProductModel product){
        if(product==null) return;

        precision = product.precision != 0 ? product.precision : 2;

        prevClose = product.prev_close;
        currentPrice = product.current_price;
        updatePriceViews();

        // Blank id, name or symbol fields leave the previous value in place instead of clearing
        // it.
        if(StringUtils.isNotBlank(product.id))
            productId = product.id;

        if (StringUtils.isNotBlank( product.name))
            nameView.setText(product.name);
        if(StringUtils.isNotBlank(product.symbol))
            symbolView.setText(product.symbol);

        entries.clear();
        colors.clear();
        // Buy share in whole percent, truncated by integer division; for example, buy 1 of 3
        // orders gives 33, and 0 orders gives 0. It divides by orders_count, not by buy plus sell.
        int full = product.orders_count != 0 ? product.buy_count*100/product.orders_count : 0;
        // The larger side becomes the coloured first slice and ties go to buy. For example, sell 6
        // and buy 4 of 10 orders gives full 40, a fall-coloured slice and "60%".
        if(product.buy_count >= product.sell_count){

            colors.add(riseColor);
            colors.add(neutralColor);
            entries.add(new PieEntry(product.buy_count));
            entries.add(new PieEntry(product.sell_count));
            valueText = full+"%";
            suffixText = "\n"+getContext().getString(R.string.buy_full);
        }else {
            colors.add(fallColor);
            colors.add(neutralColor);
            entries.add(new PieEntry(product.sell_count));
            entries.add(new PieEntry(product.buy_count));
            valueText = 100 - full+"%";
            suffixText = "\n"+getContext().getString(R.string.sell_full);
        }
        // buildCenterText reads valueText and suffixText, so both must be set before this call.
        pieChart.setCenterText(buildCenterText(valueText+suffixText));


        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(0f);
        dataSet.setDrawValues(false);
        dataSet.setColors(colors);
        PieData pieData = new PieData(dataSet);

        pieChart.setData(pieData);

        // full is 100 or 0 when one side holds every order, and then the chart is set without the
        // animation.
        if(full == 100 || 100-full == 100)
            return;

        pieChart.animateX(900);
    }

    /**
     * For example, with prevClose 100 and currentPrice "102.5", priceDif is 2.5 and range is
     * 0.025. The change is then passed as 2.5 to formatOptionalPercent and coloured with the rise
     * colour.
     */
    private void updatePriceViews(){
        valueView.setText(NumberFormatUtil.formatDecimal(precision,currentPrice));

        double range = 0d;
        // A prevClose of zero or less leaves range at 0, which avoids a division by zero and shows
        // the neutral colour.
        if(prevClose>0) {
            double priceDif = MathUtils.subtract(currentPrice, new Object[]{Double.valueOf(prevClose)});
            range = MathUtils.divide(Double.valueOf(priceDif), Double.valueOf(prevClose));
        }

        if(range>0){
            rangeView.setTextColor(riseColor);
            valueView.setTextColor(riseColor);
        }else if(range<0)   {
            rangeView.setTextColor(fallColor);
            valueView.setTextColor(fallColor);
        }else{
            rangeView.setTextColor(getResources().getColor(R.color.color_33));
            valueView.setTextColor(getResources().getColor(R.color.color_33));
        }

        rangeView.setText(NumberFormatUtil.formatOptionalPercent(true,range*100));
    }

    /**
     * The span split assumes centerStr starts with valueText. Those first characters are drawn
     * 1.5x in the fall colour when the suffix holds the sell label, else in the rise colour, and
     * the label after them is drawn gray at normal size.
     */
    private CharSequence buildCenterText(String centerStr){

        if(StringUtils.isNotBlank(centerStr)){
            SpannableString s = new SpannableString(centerStr);
            s.setSpan(new RelativeSizeSpan(1.5f), 0, valueText.length(), 0);
            s.setSpan(new ForegroundColorSpan(StringUtils.contains(suffixText,getContext().getString(R.string.sell_full)) ? fallColor : riseColor), 0, valueText.length(), 0);
            s.setSpan(new RelativeSizeSpan(1f), valueText.length(), centerStr.length(), 0);
            s.setSpan(new ForegroundColorSpan(grayColor), valueText.length(), centerStr.length(), 0);
            return s;
        }else{
            return "";
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_popular://更多热门品种

                // Clicks are ignored in any host other than MainActivity.
                if(context == null||!(context instanceof MainActivity))return;

                ((MainActivity)context).startActivityForResult(new Intent(context, HotProductsActivity.class),0);
                ((MainActivity)context).overridePendingTransition(R.anim.new_dync_in_from_right,R.anim.new_dync_out_to_left);
                break;
            case R.id.rl_item:

                // productId is only set by bindProduct, so clicks before the first successful load
                // do nothing.
                if(context==null
                        ||!(context instanceof MainActivity)
                        || !StringUtils.isNotBlank(productId))
                    return;

                Intent intent = new Intent(context, DealActivity.class);
                intent.putExtra("id", productId);
                // Passes the host's simple class name, for example "MainActivity".
                intent.putExtra("class_name", context.getClass().getSimpleName());
                intent.putExtra("KEY_EVENT_INTENT", 2);
                ((MainActivity)context).startActivityForResult(intent,0);

                ((MainActivity)context).overridePendingTransition(R.anim.new_dync_in_from_right,R.anim.new_dync_out_to_left);

                break;
        }
    }


    /**
     * Null until the first non-empty response has been bound.
     */
    public String getHotSymbol(){
       return hotProduct!=null?hotProduct.symbol:null;
    }

    public void setPrice(double price){
        currentPrice = String.valueOf(price);
        updatePriceViews();
    }

//    商品是否订阅
    public void setSubscribed(boolean isSubscribed){
        // Calls should alternate between true and false, because EventBus rejects registering the
        // same subscriber twice. The socket symbol follows the same on/off state.
        if(isSubscribed){
            AppConfig.eventBus.register(this);
            if(!TextUtils.isEmpty(getHotSymbol()))
                SockConnectManager.getInstance().addSymbol(getHotSymbol());
        }else {
            AppConfig.eventBus.unregister(this);
            if(!TextUtils.isEmpty(getHotSymbol()))
                SockConnectManager.getInstance().removeSymbol(getHotSymbol());
        }
    }

    /**
     * Delivered on the main thread, so the views can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveWsPriceEvent(WsPrice priceEvent){

        if(context == null||((Activity)context).isFinishing()||TextUtils.isEmpty(getHotSymbol())) return;

        // Socket symbols carry no slash, so "EUR/USD" is matched as "EURUSD"; updates are skipped
        // while the card is not shown.
        if (isShown() && getHotSymbol().replace("/", "").equals(priceEvent.symbol)){
            // Midpoint of bid and ask, for example bid 1.1000 and ask 1.1002 give 1.1001.
            double price = MathUtils.add(Double.valueOf(priceEvent.bidPrice), new Object[]{Double.valueOf(priceEvent.askPrice)});
            double currentPrice = MathUtils.divide(Double.valueOf(price), Integer.valueOf(2));
            setPrice(Double.valueOf(currentPrice));
        }
    }

    public void cancelRequest(){
        if(productRequest!=null){
            productRequest.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a late response from binding into a view that has left the window.
        cancelRequest();
    }
}
