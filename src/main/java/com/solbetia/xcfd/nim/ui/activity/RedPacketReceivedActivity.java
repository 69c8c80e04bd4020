/*
 * Shows the details of one red packet, identified by the "red_packet_id" Intent extra: the sender,
 * the remark, the bonus or principal type, a received summary and the list of claims. The refresh
 * layout starts a refresh as soon as it is set up, and each refresh calls fetchRedPacket with the
 * current user's token. The response callback fills the header views and the adapter. When every
 * share has been claimed, the largest claim is found and stored in bestIndex, and the adapter uses
 * it to mark that row. When the current user sent the packet and it is not fully claimed, a note
 * is added below the list. A claim made by the current user also shows their own amount at the
 * top.
 */
package com.solbetia.xcfd.nim.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.RedPacketModel;
import com.solbetia.xcfd.model.RedPacketTransaction;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.RedPacketApi;
import com.solbetia.xcfd.ui.activity.BaseActivity;
import com.solbetia.xcfd.ui.widget.BorderTextView;
import com.solbetia.xcfd.ui.widget.CircleImageView;
import com.solbetia.xcfd.ui.widget.RecyclerLayout;
import com.solbetia.xcfd.ui.widget.def.DefSmartRefreshLayout;
import com.solbetia.xcfd.util.DateTimeHelper;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.ImageLoader2;
import com.solbetia.xcfd.util.NumberFormatUtil;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import retrofit2.Call;

public class RedPacketReceivedActivity extends BaseActivity implements View.OnClickListener {

    protected View amountView;
    protected TextView amountText, receivedText;
    protected CircleImageView avatarView;
    protected TextView nameView;
    protected BorderTextView typeView;
    protected LinearLayout nameLayout;
    protected TextView contentView;
    /**
     * The pending fetch is kept so onRelease can cancel it.
     */
    private Call<RedPacketModel> requestCall;
    private TextView footerView;

    private String redPacketId;
    private RedPacketAdapter adapter;
    private DefSmartRefreshLayout refreshLayout;
    /**
     * All display strings are loaded once in initViews and joined into messages inside the
     * response callback.
     */
    private String receivedLabel;
    private String redPacketLabel;
    private String unitLabel;
    private String totalLabel;
    private String dollarLabel;
    private String finishedLabel;
    private String bonusLabel;
    private String principalLabel;
    private String expiredLabel;
    private String unpaidLabel;
    private String currencySymbol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.red_packet_received_activity);
        redPacketId = getIntent().getStringExtra("red_packet_id");
        initViews();
    }

    private void initViews() {
        expiredLabel = getString(R.string.the_red_packet_is_expired);
        unpaidLabel = getString(R.string.unpaid_red_packets_return_to_account_funds_after_expiry);
        receivedLabel = getString(R.string.has_received);
        redPacketLabel = getString(R.string.red_packet);
        unitLabel = getString(R.string.ge);
        totalLabel = getString(R.string.total);
        dollarLabel = getString(R.string.dollar);
        finishedLabel = getString(R.string.rush_finshed);
        bonusLabel = getString(R.string.bonus_simple);
        principalLabel = getString(R.string.principal_simple);
        currencySymbol = getString(R.string.usd_symbol);

        ImageButton backView = findViewById(R.id.back_image);
        TextView titleView = findViewById(R.id.tv_title);
        TextView recordView = findViewById(R.id.tv_right_title);

        avatarView = findViewById(R.id.iv_avatar);
        nameView = findViewById(R.id.tv_name);
        typeView = findViewById(R.id.tv_type);
        nameLayout = findViewById(R.id.ll_name);
        contentView = findViewById(R.id.tv_content);
        amountView = findViewById(R.id.amonut_view);
        amountText = findViewById(R.id.tv_amonut);
        receivedText = findViewById(R.id.tv_received);
        RecyclerLayout recyclerLayout = findViewById(R.id.recycler_layout);
        titleView.setText(R.string.solbetia_red_packet);
        recordView.setText(R.string.red_packet_record);
        recordView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);
        recordView.setOnClickListener(this);
        refreshLayout = recyclerLayout.refreshLayout;
        RecyclerView recyclerView = recyclerLayout.recyclerView;
        // The adapter starts with no data; rows arrive only through setData in the response
        // callback.
        adapter = new RedPacketAdapter(this, null, R.layout.red_packet_detail_item);
        adapter.setDefEmptyViewText(R.string.no_receive_record);
        recyclerView.setAdapter(adapter);
        createFooterView();

        recyclerLayout.getRefreshLayout().setOnRefreshListener(this::onRefresh);
        // autoRefresh triggers the listener registered just above, so the first load goes through
        // the same onRefresh → loadRedPacket path as a pull-to-refresh.
        refreshLayout.autoRefresh();
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        loadRedPacket();
    }

    /**
     * The footer is built once and reused. It is attached to or detached from the adapter
     * depending on each response, and its text may be changed to the expired wording.
     */
    private void createFooterView() {
        footerView = new TextView(this);
        footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footerView.setGravity(Gravity.CENTER);
        footerView.setText(R.string.unreceived_red_packet_will_back_to_account_after_48h);
        footerView.setTextColor(getSkinCompatColor(R.color.txt_999_skin));
        footerView.setTextSize(13);
        footerView.setPadding(0, DensityUtils.dp2px(20), 0, DensityUtils.dp2px(44));
    }

    private void loadRedPacket() {
        // With no signed-in user no request is made, so the refresh indicator is never finished
        // from this method.
        if (getCurrentUser() == null) {
            return;
        }
        requestCall = RedPacketApi.fetchRedPacket(null, getCurrentUser().authentication_token, redPacketId, new ResponseCallback<RedPacketModel>() {
            @Override
            public void onResp(RedPacketModel resp, HeaderModel header) {
                handleResponse(resp, header);
            }

            public void handleResponse(RedPacketModel resp, HeaderModel header) {
                // Returns before touching views when the activity is closing.
                if (isFinishing()) {
                    return;
                }
                // The refresh indicator is stopped for every response that reaches here, whether
                // or not header.success is true.
                refreshLayout.finishRefresh();
                if (header.success) {
                    if (resp != null && resp.red_packet != null) {
                        // Status 3 is read as expired. It only changes the prefix of the summary
                        // and the wording of the footer.
                        boolean expired = resp.red_packet.status == 3;
                        if (resp.red_packet.user != null) {
                            nameView.setText(resp.red_packet.user.name);
                            ImageLoader2.loadAvatar(RedPacketReceivedActivity.this, resp.red_packet.user.avatar_url, avatarView);
                        }
                        contentView.setText(resp.red_packet.remark);
                        typeView.setText(resp.red_packet.bonus ? bonusLabel : principalLabel);
                        // No shares left means every share has been claimed. The footer note is
                        // removed, because it is only for the sender of a packet that still has
                        // shares left.
                        if (resp.red_packet.remaining_qty == 0) {
                            //已领取完
                            if (adapter.getFooterLayoutCount() > 0) {
                                adapter.removeFootView();
                            }
                            refreshLayout.setRefreshing(false);
                            // Built as count, unit, label, total and amount, then the finished
                            // label, for example "5" + unit + label + total + "10" + dollar + "，"
                            // + finished.
                            String msg = resp.red_packet.qty + unitLabel + redPacketLabel + totalLabel + resp.red_packet.amount + dollarLabel
                                    + "，" + finishedLabel;
                            receivedText.setText(msg);
                            // max starts at -1.0, so any non-negative amount replaces it. With a
                            // strict < on ties, the earliest equal amount wins: amounts 1.5, 3.0,
                            // 3.0 give bestIndex 1.
                            double max = -1.0;
                            for (int i = 0; i < resp.red_packet.red_packet_transactions.size(); i++) {
                                RedPacketTransaction transaction = resp.red_packet.red_packet_transactions.get(i);
                                if (max < transaction.amount) {
                                    max = transaction.amount;
                                    bestIndex = i;
                                }
                            }
                            // bestIndex is passed to changePosition with 0. A bind that receives a
                            // non-null extra only updates the best marker.
                            adapter.changePosition(bestIndex, 0);
                        } else {
                            if (resp.red_packet.user != null && resp.red_packet.user.id.equals(getCurrentUser().id)) {
                                //自己发的红包未领取完，显示文案
                                if (expired) {
                                    footerView.setText(unpaidLabel);
                                }
                                // The count check keeps repeated refreshes from adding the same
                                // footer view twice.
                                if (adapter.getFooterLayoutCount() == 0) {
                                    adapter.addFooterView(footerView);
                                }
                            }
                            String prefix = "";
                            if (expired) {
                                prefix = expiredLabel;
                            }
                            // Example: 10 shares with 3 left gives received + "7/10" + unit, with
                            // the expired label first when status is 3.
                            String msg = prefix + receivedLabel + (resp.red_packet.qty - resp.red_packet.remaining_qty) + "/" + resp.red_packet.qty + unitLabel;
                            receivedText.setText(msg);
                        }
                        // The list is replaced only when the response has at least one claim. An
                        // empty or null list leaves the rows from the previous load in place.
                        if (resp.red_packet.red_packet_transactions != null && resp.red_packet.red_packet_transactions.size() > 0) {
                            adapter.setData(resp.red_packet.red_packet_transactions);
                            String userId = getCurrentUser().id;
                            // Every claim is scanned, so if the user appears more than once the
                            // last matching amount is shown.
                            for (RedPacketTransaction item : resp.red_packet.red_packet_transactions) {
                                if (item.receiver != null && item.receiver.id.equals(userId)) {
                                    amountView.setVisibility(View.VISIBLE);
                                    amountText.setText(NumberFormatUtil.formatDecimal(2, item.amount));
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Cancels a fetch that is still in flight so its callback does not run after the screen is
        // released.
        if (requestCall != null) {
            requestCall.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image:
                finish();
                break;
            case R.id.tv_right_title:
                startActivity(new Intent(this, RedPacketRecordActivity.class));
                break;
        }
    }

    /**
     * -1 matches no position, so no row shows the best marker until a fully claimed packet has
     * been processed.
     */
    int bestIndex = -1;

    /**
     * Binds one claim row: receiver avatar and name, amount with the currency symbol, the best
     * marker, and a claim time whose format depends on how recent it is.
     */
    private class RedPacketAdapter extends BaseRecyclerAdapter<RedPacketTransaction> {
        /**
         * "Today" is fixed when the adapter is created, so the same-day and same-year checks
         * compare against that moment, not the time of each bind.
         */
        Date today = new Date();

        RedPacketAdapter(Context context, List<RedPacketTransaction> datas, int layoutResId) {
            super(context, datas, layoutResId);
        }

        @Override
        public void onBindHolder(BaseViewHolder holder, int position, RedPacketTransaction item, Object extra) {
            // A non-null extra means a partial update, so only the best marker is refreshed and
            // the rest of the row is left as it is.
            if (extra != null) {
                holder.getView(R.id.tv_best).setVisibility(bestIndex == position ? View.VISIBLE : View.INVISIBLE);
                return;
            }
            ImageLoader2.loadAvatar(RedPacketReceivedActivity.this, item.receiver.avatar_url, (ImageView) holder.getView(R.id.iv_avatar));
            holder.setText(R.id.tv_name, item.receiver.name);
            holder.setText(R.id.tv_amount, currencySymbol + NumberFormatUtil.formatDecimal(2, item.amount));
            holder.getView(R.id.tv_best).setVisibility(bestIndex == position ? View.VISIBLE : View.INVISIBLE);
            if (!TextUtils.isEmpty(item.created_at)) {
                try {
                    // created_at is parsed as ISO 8601 with a time zone. If parsing fails, tv_time
                    // is left unchanged.
                    Date date = DateFormatUtils.ISO_8601_EXTENDED_DATETIME_TIME_ZONE_FORMAT.parse(item.created_at);
                    String timeStr;
                    // Same day shows "HH:mm", same year shows "MM-dd HH:mm", and earlier years
                    // show "yyyy-MM-dd".
                    if (DateTimeHelper.isSameYear(date, today)) {
                        if (DateUtils.isSameDay(date, today)) {
                            timeStr = DateTimeHelper.formatDate(date, "HH:mm");
                        } else {
                            timeStr = DateTimeHelper.formatDate(date, "MM-dd HH:mm");
                        }

                    } else {
                        timeStr = DateTimeHelper.formatDate(date, "yyyy-MM-dd");
                    }
                    holder.setText(R.id.tv_time, timeStr);
                } catch (ParseException e) {
                }
            } else {
                // A missing time is shown as "- -".
                holder.setText(R.id.tv_time, "- -");
            }
        }
    }
}
