/*
 * Shows the signed-in user's price alerts as a list and reopens the alert editor for a tapped
 * product. initData checks for a user before refreshing, and initNet requests the subscriptions
 * with the user's token; listCallback then fills the adapter or shows the empty view. After the
 * editor returns under request code 100, the list reloads. Each row shows the product name and a
 * coloured label built from the alert's upper and lower prices.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.LayoutRes;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.SubscribePricesModel;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.AppApi;
import com.solbetia.xcfd.trade.WebSocketConfig;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.skin.widget.SkinDividerDecoration;

import java.util.List;

import retrofit2.Call;

/**
 * 价格提醒列表页面
 */
public class PriceRemindListActivity extends SkinBaseRecycleActivity {
    PriceRemindAdapter adapter;
    private Call<SubscribePricesModel> request;
    /**
     * Resolved in initData and read by buildPriceLabel while rows bind.
     */
    private int themeColor;
    private int greenColor;

    @Override
    public CharSequence setTitle() {
        return getString(R.string.price_remind);
    }

    @Override
    protected BaseRecyclerAdapter generateAdapter() {

        adapter = new PriceRemindAdapter(mActivity, null, R.layout.price_remind_list_item_view);
        // The empty view stays hidden until a response arrives, so it does not flash while the
        // first load is running.
        adapter.setShowEmpty(false);
        adapter.setEmptyView(R.layout.price_remind_list_empty_view, recyclerView);
        adapter.setOnItemClickListener((BaseViewHolder baseViewHolder, int i, SubscribePricesModel.SubscribePrice subscribePrice) -> openPriceReminder(baseViewHolder, i, subscribePrice));
        return adapter;
    }

    /**
     * 打开提醒编辑页面
     */
    private void openPriceReminder(BaseViewHolder baseViewHolder, int i, SubscribePricesModel.SubscribePrice subscribePrice) {
        // Request code 100 matches the check in onActivityResult, which reloads the list when the
        // editor closes.
        PriceReminderActivity.start(mActivity, subscribePrice.product_id, 100);
    }

    @Override
    public void initData() {
        addItemDecoration(new SkinDividerDecoration(mContext));
        themeColor = ContextCompat.getColor(mActivity, R.color.theme_color);
        greenColor = ContextCompat.getColor(mActivity, R.color.green);
        // Without a user the screen closes at once, and no request is made.
        if (getCurrentUser() == null) {
            StaticToast.showShort("请先登录");
            finish();
        } else
            autoRefresh();
    }

    @Override
    public void initNet() {
        if (getCurrentUser() != null)
            request = AppApi.getSubscribePrices(getCurrentUser().authentication_token, listCallback);
    }

    ResponseCallback<SubscribePricesModel> listCallback = new ResponseCallback<SubscribePricesModel>() {
        @Override
        public void onResp(SubscribePricesModel data, HeaderModel header) {
            handleResponse((data),  header);
        }
        public void handleResponse(SubscribePricesModel data, HeaderModel header) {
            // Stops the callback from touching the adapter once the activity is closing.
            if (isFinishing())
                return;
            adapter.setShowEmpty(true);
            stopRefreshing();
            // On failure only the first page shows the empty view; data already shown for later
            // pages stays as it was.
            if (header.success)
                adapter.setData(data.subscribe_prices);
            else {
                if (page == 1)
                    adapter.notifyEmptyView();
            }
        }
    };



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list reloads whatever the editor's result code is, so a save or a delete made there
        // shows here.
        if (requestCode == 100) {
            autoRefresh();
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if (request != null)
            request.cancel();
    }

    private class PriceRemindAdapter extends BaseRecyclerAdapter<SubscribePricesModel.SubscribePrice> {

        PriceRemindAdapter(Context context, List<SubscribePricesModel.SubscribePrice> data, @LayoutRes int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void onBindHolder(BaseViewHolder holder, int position, SubscribePricesModel.SubscribePrice item, Object payload) {
            // The product id is mapped to a display name through WebSocketConfig.
            holder.setText(R.id.tv_remind_list_product_name, WebSocketConfig.getCnNameByExtraId(item.product_id));
            holder.setText(R.id.tv_remind_list_product_type, buildPriceLabel(item));
        }

        /**
         * Worked cases: with both prices set, the text is "上涨/下跌", with the theme color on the
         * first three characters and green on the rest. With only greater_than_price, it is "上涨"
         * in the theme color. With only less_than_price, or with neither price, it is "下跌" in
         * green.
         */
        private SpannableString buildPriceLabel(SubscribePricesModel.SubscribePrice item) {
            if (item == null)
                return null;
            String firstLabel = "上涨";
            String secondLabel = "下跌";
            String priceLabel;
            boolean hasGreaterPrice = !TextUtils.isEmpty(item.greater_than_price);
            boolean hasLessPrice = !TextUtils.isEmpty(item.less_than_price);
            if (hasGreaterPrice && hasLessPrice) {
                firstLabel += "/";
                secondLabel = firstLabel + secondLabel;
            } else if (hasGreaterPrice)
                secondLabel = firstLabel;
            priceLabel = secondLabel;
            SpannableString spannableString = new SpannableString(priceLabel);
            if (hasGreaterPrice && hasLessPrice) {
                // firstLabel already includes the slash here, so the theme span covers "上涨/" and
                // green starts at the fall word.
                spannableString.setSpan(new ForegroundColorSpan(themeColor), 0, firstLabel.length(), 0);
                spannableString.setSpan(new ForegroundColorSpan(greenColor), firstLabel.length(), priceLabel.length(), 0);
            } else if (hasGreaterPrice) {
                spannableString.setSpan(new ForegroundColorSpan(themeColor), 0, priceLabel.length(), 0);
            } else {
                spannableString.setSpan(new ForegroundColorSpan(greenColor), 0, priceLabel.length(), 0);
            }
            return spannableString;
        }
    }
}
