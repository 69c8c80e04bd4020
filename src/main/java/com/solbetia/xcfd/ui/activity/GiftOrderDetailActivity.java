/*
 * Shows one gift order through data binding. The order can arrive as a GiftOrderModel on RxBus,
 * which GiftOrderCommitActivity posts as a sticky event before opening this screen. It can also be
 * fetched by the "id" extra when that is positive. Either source replaces the bound order. On
 * release, the sticky order is removed from RxBus so it is not held after this screen closes.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;

import com.solbetia.app.R;
import com.solbetia.xcfd.binding.GiftOrderBaseBinding;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.im.ui.activity.kt.ServiceListActivity;
import com.solbetia.xcfd.model.GiftOrderDetailModel;
import com.solbetia.xcfd.model.GiftOrderModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.net.api.GiftApi;
import com.solbetia.xcfd.util.IntentExtras;
import com.solbetia.xcfd.util.RxBus;

public class GiftOrderDetailActivity extends BaseActivity {
    private int giftId;

    private GiftOrderBaseBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.gift_order_detail_activity);

        // The id defaults to -1 when the extra is absent, as when the commit screen opens this
        // one; loadOrderDetail then skips the fetch.
        giftId = IntentExtras.getIntExtra(getIntent(), "id", -1);

        bindViews();
        loadOrderDetail();
    }

    private void onViewClick(View v) {
        int clickId = v.getId();
        switch (clickId) {
            case R.id.ib_back:
            case R.id.tv_i_know:
                finish();
                break;
            case R.id.tv_to_service:
                // Opening the service list needs a logged-in user; otherwise the tap does nothing.
                if (getCurrentUser() == null) return;
                startActivity(new Intent(mActivity, ServiceListActivity.class));
                break;
            default:
                break;
        }
    }

    private void bindViews() {
        binding.backButton.setOnClickListener(clickListener);
        binding.iKnowButton.setOnClickListener(clickListener);
        binding.toServiceText.setOnClickListener(clickListener);
        addDisposable(RxBus.getInstance().subscribe(GiftOrderModel.class, this::onGiftOrderChanged));
    }

    private void onGiftOrderChanged(GiftOrderModel gift) throws Exception {
        // Null orders are ignored, so an order that is already bound is not cleared.
        if (gift != null) {
            binding.setGiftOrder(gift);
        }
    }

    private void loadOrderDetail() {
        if (getCurrentUser() == null) return;
        if (giftId <= 0) return;
        addCall(GiftApi.getGiftOrder(getCurrentUser().authentication_token, giftId, new ResponseCallback<GiftOrderDetailModel>() {
            @Override
            public void onResp(GiftOrderDetailModel giftOrderDetailModel, HeaderModel header) {
                if (isFinishing() || !header.success) return;
                binding.setGiftOrder(giftOrderDetailModel.gift_order);
            }
        }));
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        RxBus.getInstance().removeSticky(GiftOrderModel.class);
    }

    View.OnClickListener clickListener = this::onViewClick;
}
