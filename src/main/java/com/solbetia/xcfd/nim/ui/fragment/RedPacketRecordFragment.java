/*
 * Shows a paged list of red packets, either the ones the user received or the ones the user sent,
 * with one mode fixed per fragment by the "isReceived" argument. createAdapter builds only the
 * adapter for that mode, and requestData fetches the matching page from RedPacketApi. The matching
 * callback pushes the total to the host activity, records the page and fills or extends the
 * adapter. Tapping a row opens the red packet detail screen with that packet's uuid. Display
 * labels are read once in initData and reused by both adapters on every bind.
 */
package com.solbetia.xcfd.nim.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.RedPacketTransaction;
import com.solbetia.xcfd.model.RedPacketsReceivedModel;
import com.solbetia.xcfd.model.RedPacketsSendModel;
import com.solbetia.xcfd.net.api.RedPacketApi;
import com.solbetia.xcfd.nim.ui.activity.RedPacketReceivedActivity;
import com.solbetia.xcfd.nim.ui.activity.RedPacketRecordActivity;
import com.solbetia.xcfd.ui.fragment.SkinBaseRecycleFragment;
import com.solbetia.xcfd.util.DateTimeHelper;
import com.solbetia.xcfd.util.NumberFormatUtil;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import retrofit2.Call;

public class RedPacketRecordFragment extends SkinBaseRecycleFragment {


    /**
     * The flag travels in the arguments so it can be restored; onCreate reads it back, and a
     * fragment built without arguments falls back to the sent list.
     */
    public static RedPacketRecordFragment newInstance(boolean isReceived) {
        RedPacketRecordFragment fragment = new RedPacketRecordFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean("isReceived", isReceived);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected BaseRecyclerAdapter createAdapter() {
        // Only the adapter for the current mode is created, so the other adapter field stays null;
        // each callback touches only its own adapter.
        if (isReceived) {
            receivedAdapter = new RedPacketReceivedAdapter(getActivity(), null, R.layout.red_packet_record_item);
            receivedAdapter.setOnItemClickListener((holder, i, bean) -> onTransactionClick(holder, i, bean));
            return receivedAdapter;
        } else {
            sentAdapter = new RedPacketSentAdapter(getActivity(), null, R.layout.red_packet_record_item);
            sentAdapter.setOnItemClickListener((holder, i, bean) -> onSentPacketClick(holder, i, bean));
            return sentAdapter;
        }
    }

    private void onTransactionClick(BaseViewHolder holder, int i, RedPacketTransaction bean) {
        // Rows whose nested red packet or uuid is missing are ignored rather than opening an empty
        // detail screen.
        if (bean == null || bean.red_packet == null || TextUtils.isEmpty(bean.red_packet.uuid)) {
            return;
        }
        openRedPacket(bean.red_packet.uuid);
    }

    private void onSentPacketClick(BaseViewHolder holder, int i, RedPacketsSendModel.RedPacketsBean bean) {
        if (bean == null || TextUtils.isEmpty(bean.uuid)) {
            return;
        }
        openRedPacket(bean.uuid);
    }

    /**
     * Shared by both click handlers. It passes the uuid under "red_packet_id" to the detail
     * activity and does nothing for a null or empty uuid.
     */
    public void openRedPacket(String redPacketUuid) {
        if (TextUtils.isEmpty(redPacketUuid)) {
            return;
        }
        Intent intent = new Intent(getActivity(), RedPacketReceivedActivity.class);
        intent.putExtra("red_packet_id", redPacketUuid);
        startActivity(intent);
    }

    RedPacketSentAdapter sentAdapter;
    RedPacketReceivedAdapter receivedAdapter;
    /**
     * Filled in initData and read by the adapters on every bind, so rows bound before initData
     * would show null text.
     */
    private String usedLabel, finishedLabel, bonusLabel, principalLabel;
    private String currencySymbol;
    private String bonusRedPacketTitle, principalRedPacketTitle;

    @Override
    public void initData() {
        super.initData();

        usedLabel = getString(R.string.useless);
        finishedLabel = getString(R.string.have_finished);
        bonusLabel = getString(R.string.bonus_simple);
        principalLabel = getString(R.string.principal_simple);
        currencySymbol = getString(R.string.usd_symbol);

        bonusRedPacketTitle = getString(R.string.bonus_red_packet);
        principalRedPacketTitle = getString(R.string.principal_red_packet);

        autoRefresh();
    }

    @Override
    public void requestData() {
        // Nothing is requested without a signed-in user. The user's token and the shared paging
        // params go to the API, and the returned Call is kept so onRelease can cancel it.
        if (getCurrentUser() != null) {
            if (isReceived) {
                if (receivedCallback != null)
                    this.receivedCall = RedPacketApi.fetchReceivedRedPackets(getCurrentUser().authentication_token, this.params, receivedCallback);
            } else {
                if (sentCallback != null)
                    this.sentCall = RedPacketApi.fetchSentRedPackets(getCurrentUser().authentication_token, this.params, sentCallback);
            }
        }
    }

    private Call<RedPacketsReceivedModel> receivedCall;
    ResponseCallback<RedPacketsReceivedModel> receivedCallback = new ResponseCallback<RedPacketsReceivedModel>() {

        @Override
        public void onResp(RedPacketsReceivedModel o, HeaderModel header) {
            handleReceived((RedPacketsReceivedModel) o, header);
        }

        public void handleReceived(RedPacketsReceivedModel result, HeaderModel info) {
            // A response that arrives after the host is gone or finishing is dropped before it
            // touches any view.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            // Refreshing is ended before the success check, so a failed response still stops the
            // refresh indicator.
            finishRefresh();

            // On failure the list and the total are left as they were. On success the host, which
            // must be a RedPacketRecordActivity, receives the total formatted to two decimals.
            if (!info.success) {
                return;
            }

            ((RedPacketRecordActivity) getActivity()).setReceivedAmount(NumberFormatUtil.formatDecimal(2, result.total_amount));

            // The server's page number is stored as the fragment's page, which the paging logic
            // uses for the next request.
            RedPacketRecordFragment.this.page = info.page;

            RedPacketRecordFragment.this.receivedAdapter.setHasMore(info.hasMore);

            // The server's page number picks the action: page 1 replaces the list, as on a
            // pull-to-refresh, and page 2 or later appends to the rows already shown.
            if (info.page == 1) RedPacketRecordFragment.this.receivedAdapter.setData(result.red_packet_transactions);
            else RedPacketRecordFragment.this.receivedAdapter.addData(result.red_packet_transactions);
        }
    };

    private Call<RedPacketsSendModel> sentCall;
    ResponseCallback<RedPacketsSendModel> sentCallback = new ResponseCallback<RedPacketsSendModel>() {

        @Override
        public void onResp(RedPacketsSendModel o, HeaderModel header) {
            handleSent((RedPacketsSendModel) o, header);
        }

        public void handleSent(RedPacketsSendModel result, HeaderModel info) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            // Mirrors the received handler but feeds sentAdapter and setSendAmount.
            finishRefresh();

            if (!info.success) {
                return;
            }


            ((RedPacketRecordActivity) getActivity()).setSendAmount(NumberFormatUtil.formatDecimal(2, result.total_amount));

            RedPacketRecordFragment.this.page = info.page;

            RedPacketRecordFragment.this.sentAdapter.setHasMore(info.hasMore);

            if (info.page == 1) RedPacketRecordFragment.this.sentAdapter.setData(result.red_packets);
            else RedPacketRecordFragment.this.sentAdapter.addData(result.red_packets);
        }
    };

    @Override
    protected void onRelease() {
        super.onRelease();
        // Each fragment only ever assigns the call for its own mode; cancelling it keeps a late
        // response from reaching a released fragment.
        if (receivedCall != null) receivedCall.cancel();
        if (sentCall != null) sentCall.cancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle argument = getArguments();
        if (argument != null) {
            // Read here, before any adapter or request exists, because createAdapter and
            // requestData both branch on it.
            isReceived = argument.getBoolean("isReceived", false);
        }
    }

    private boolean isReceived;

    private class RedPacketReceivedAdapter extends BaseRecyclerAdapter<RedPacketTransaction> {
        /**
         * Captured when the adapter is created, so the same-day and same-year checks compare
         * against that moment and not the moment of binding.
         */
        Date today = new Date();

        RedPacketReceivedAdapter(Context context, List<RedPacketTransaction> datas, int itemLayoutResId) {
            super(context, datas, itemLayoutResId);
        }

        @Override
        public void onBindHolder(BaseViewHolder baseViewHolder, int i, RedPacketTransaction redPacketTransaction, Object o) {
            bindReceivedItem(baseViewHolder, i, redPacketTransaction, o);
        }

        public void bindReceivedItem(final BaseViewHolder holder, int position, RedPacketTransaction item, Object empty) {

            // Both modes share one row layout: received rows show the bonus or principal type and
            // hide the claim counter.
            holder.getView(R.id.tv_received).setVisibility(View.GONE);
            holder.getView(R.id.tv_type).setVisibility(View.VISIBLE);

            holder.setText(R.id.tv_type, item.bonus ? bonusLabel : principalLabel);
            // Shows "- -" when the transaction has no sender.
            holder.setText(R.id.tv_title, item.sender != null ? item.sender.name : "- -");
            holder.setText(R.id.tv_amount, currencySymbol + NumberFormatUtil.formatDecimal(2, item.amount));

            if (!TextUtils.isEmpty(item.created_at)) {
                Date createdTime;
                try {
                    // The timestamp is parsed as ISO 8601 with a zone. A time from today shows
                    // only "HH:mm", another day in the same year shows "MM-dd HH:mm", and an
                    // earlier year shows only "yyyy-MM-dd".
                    createdTime = DateFormatUtils.ISO_8601_EXTENDED_DATETIME_TIME_ZONE_FORMAT.parse(item.created_at);
                    if (DateTimeHelper.isSameYear(createdTime, today)) {
                        if (DateUtils.isSameDay(createdTime, today))
                            holder.setText(R.id.tv_time, DateTimeHelper.formatDate(createdTime, "HH:mm"));
                        else
                            holder.setText(R.id.tv_time, DateTimeHelper.formatDate(createdTime, "MM-dd HH:mm"));
                    } else {
                        holder.setText(R.id.tv_time, DateTimeHelper.formatDate(createdTime, "yyyy-MM-dd"));
                    }
                } catch (ParseException e) {

                }
            } else {
                // A missing timestamp shows the "- -" placeholder instead of a time.
                holder.setText(R.id.tv_time, "- -");
            }
        }
    }

    private class RedPacketSentAdapter extends BaseRecyclerAdapter<RedPacketsSendModel.RedPacketsBean> {
        Date today = new Date();

        RedPacketSentAdapter(Context context, List<RedPacketsSendModel.RedPacketsBean> datas, int itemLayoutResId) {
            super(context, datas, itemLayoutResId);
        }

        @Override
        public void onBindHolder(BaseViewHolder baseViewHolder, int i, RedPacketsSendModel.RedPacketsBean redPacketTransaction, Object o) {
            bindSentItem(baseViewHolder, i, redPacketTransaction, o);
        }

        public void bindSentItem(final BaseViewHolder holder, int position, RedPacketsSendModel.RedPacketsBean item, Object empty) {

            // Sent rows swap the visibility: the type tag is hidden and the claim counter is
            // shown.
            holder.getView(R.id.tv_type).setVisibility(View.GONE);
            holder.getView(R.id.tv_received).setVisibility(View.VISIBLE);

            holder.setText(R.id.tv_title, item.bonus ? bonusRedPacketTitle : principalRedPacketTitle);
            holder.setText(R.id.tv_amount, currencySymbol + NumberFormatUtil.formatDecimal(2, item.amount));

            if (!TextUtils.isEmpty(item.created_at)) {
                Date createdTime;
                try {
                    createdTime = DateFormatUtils.ISO_8601_EXTENDED_DATETIME_TIME_ZONE_FORMAT.parse(item.created_at);
                    if (DateTimeHelper.isSameYear(createdTime, today)) {
                        if (DateUtils.isSameDay(createdTime, today))
                            holder.setText(R.id.tv_time, DateTimeHelper.formatDate(createdTime, "HH:mm"));
                        else
                            holder.setText(R.id.tv_time, DateTimeHelper.formatDate(createdTime, "MM-dd HH:mm"));
                    } else {
                        holder.setText(R.id.tv_time, DateTimeHelper.formatDate(createdTime, "yyyy-MM-dd"));
                    }
                } catch (ParseException e) {

                }
            } else {
                holder.setText(R.id.tv_time, "- -");
            }

            // Shows claimed over total. With qty 5 and remaining_qty 0 the text is finishedLabel +
            // "5/5". With remaining_qty 2 and status 3 it is usedLabel + "3/5". Otherwise it is
            // just "3/5".
            holder.setText(R.id.tv_received, item.remaining_qty == 0 ? finishedLabel + item.qty + "/" + item.qty : item.status == 3 ? usedLabel + (item.qty - item.remaining_qty) + "/" + item.qty : (item.qty - item.remaining_qty) + "/" + item.qty);
        }

    }

}
