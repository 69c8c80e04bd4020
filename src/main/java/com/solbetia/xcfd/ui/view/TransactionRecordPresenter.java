/*
 * Runs the transaction record screen. It requests asset records page by page and lays them out as
 * month sections, each headed by a synthetic record whose total_trade_amount sums that month's
 * trade amounts. The response callback appends each page to the shared records list and fills
 * headerPositions. The adapter reads headerPositions to pick the header view type, and the divider
 * decoration reads it to draw full-width lines around headers. Loading starts when loadPage is
 * called from outside; scrolling to the end then requests currentPage + 1. cancelRequests cancels
 * the pending call and clears the activity reference.
 */
package com.solbetia.xcfd.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.callback.LoadMoreListener;
import com.solbetia.xcfd.net.api.AppApi;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.model.AssetsModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.ui.activity.TransactionRecordActivity;
import com.solbetia.xcfd.ui.dialog.SmallAlertDialog;
import com.solbetia.xcfd.ui.widget.LoadMoreRecyclerView;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.DateTimeHelper;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * Transaction record screen logic
 */
public class TransactionRecordPresenter implements View.OnClickListener {
    private static final String LOG_TAG = "b";

    private TransactionRecordActivity activity;
    /**
     * Query map reused across requests; loadPage overwrites page on each call, while per_page and
     * offset stay fixed.
     */
    private Map<String, Object> requestParams = new HashMap<>();
    /**
     * Last page the server reported as loaded; the load-more listener requests the one after it.
     */
    private int currentPage = 1;

    private final String loadingText;
    private final String noDataText;
    private final String usdSymbol;

    private Call<AssetsModel> recordCall;

    /**
     * Flat list of headers and records in display order; the adapter holds this same list.
     */
    private List<AssetsModel.AssetsBean> records = new ArrayList<>();
    private TransactionRecordAdapter adapter;
    private LoadMoreRecyclerView recyclerView;
    /**
     * Date of the last appended record, compared with the next one to decide whether a new month
     * header starts; it is kept across pages.
     */
    private Date lastRecordDate;
    /**
     * Index in records of the header that is currently collecting totals.
     */
    private int headerIndex;
    /**
     * Indices in records that hold month headers, in ascending order.
     */
    private List<Integer> headerPositions = new ArrayList<>();
    private SmallAlertDialog dialog;

    /**
     * Transaction record request callback interface
     */
    private ResponseCallback<AssetsModel> recordCallback = new ResponseCallback<AssetsModel>() {
        @Override
        public void onResp(AssetsModel assetsModel, HeaderModel headerModel) {
            // hasMore is applied even when the response is unsuccessful, so the list's load-more
            // state follows the header either way.
            recyclerView.setHasMore(headerModel.hasMore);
            if (headerModel.success && assetsModel != null) {
                // currentPage advances only on success, so a failed load-more asks for the same
                // page number next time.
                currentPage = headerModel.page;
                if (assetsModel.assets != null) {
                    appendRecords(assetsModel.assets, headerModel.page);
                }
            }
        }
    };

    public TransactionRecordPresenter(TransactionRecordActivity activityReference) {
        this.activity = activityReference;

        loadingText = activity.getString(R.string.loading);
        noDataText = activity.getString(R.string.no_data);
        usdSymbol = activity.getString(R.string.usd_symbol);

        ImageButton backButton = (ImageButton) activity.findViewById(R.id.ib_top_left);
        ImageView infoImage = (ImageView) activity.findViewById(R.id.iv_top_right);
        recyclerView = (LoadMoreRecyclerView) activity.findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setHasFixedSize(true);

        // Divider of half a dp, and a 12dp side inset for lines between ordinary rows.
        final int halfDividerSize = DensityUtils.dp2px(0.5f);
        final int marginLeftRight = DensityUtils.dp2px(12f);
        final Paint paint = new Paint();
        paint.setColor(ContextCompat.getColor(activity, R.color.gray_eb));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Reserves divider space below every item; onDraw paints into that gap.
                outRect.bottom = halfDividerSize;
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                // For each visible child except the last, paints a full-width line when its index
                // equals a header position or the index just before one, and an inset line
                // otherwise.
                int cCount = parent.getChildCount();
                int drawHeaderPosition = 0;
                for (int i = 0; i < cCount; i++) {
                    View view = parent.getChildAt(i);
                    float top = view.getBottom();
                    float bottom = view.getBottom() + halfDividerSize;
                    if (i != cCount - 1) {
                        for (int headerPosition : headerPositions) {
                            if (i == headerPosition || i == headerPosition - 1) {
                                c.drawRect(0, top, parent.getWidth(), bottom, paint);
                                drawHeaderPosition = i;
                                break;
                            }
                        }

                        if (i != drawHeaderPosition) {
                            c.drawRect(marginLeftRight, top, parent.getWidth() - marginLeftRight, bottom, paint);
                        }
                    }
                }
            }
        });

        backButton.setOnClickListener(this);
        infoImage.setOnClickListener(this);

        // Twenty records per page; offset stays 0 because paging goes by page number.
        requestParams.put("per_page", 20);
        requestParams.put("offset", 0);

        recyclerView.addOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void loadMore() {
                loadPage(currentPage + 1);
            }
        });

        // The adapter receives the same list instance that appendRecords fills, and shows the
        // loading text until the first page arrives.
        adapter = new TransactionRecordAdapter(activity, records);
        adapter.setDefEmptyViewText(loadingText);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Append items to transaction record list
     * @param assets records to append
     * @param page page number
     */
    private void appendRecords(List<AssetsModel.AssetsBean> assets, int page) {
        // Page 1 replaces everything, so a reload does not stack a second set of headers.
        if (page == 1) {
            headerIndex = 0;
            headerPositions.clear();
            records.clear();
            lastRecordDate = null;
        }
        try {
            for (int i = 0; i < assets.size(); i++) {
                AssetsModel.AssetsBean assetsBean = assets.get(i);
                // end_at must be ISO 8601 with a time zone; a parse failure jumps to the catch and
                // also skips the adapter update below.
                Date recordDate = DateFormatUtils.ISO_8601_EXTENDED_DATETIME_TIME_ZONE_FORMAT.parse(assetsBean.end_at);
                // A header starts the list and every change of month between consecutive records.
                // For example, two records of one month (10 and 5) followed by one from the
                // previous month (7) give [header 15, r1, r2, header 7, r3], with headerPositions
                // [0, 3].
                if (records.size() == 0 || !DateTimeHelper.isSameMonth(recordDate, lastRecordDate)) {
                    headerIndex = records.size();
                    headerPositions.add(headerIndex);
                    AssetsModel.AssetsBean header = new AssetsModel.AssetsBean();
                    header.end_at = assetsBean.end_at;
                    header.total_trade_amount = assetsBean.trade_amount;
                    // Inserted at records.size(), the current end, so it sits directly before the
                    // record that opened it. The header copies end_at for its month label and
                    // seeds its total with this record's amount.
                    records.add(headerIndex, header);
                } else {
                    // Same month as the previous record, including across pages, so the running
                    // header total grows.
                    records.get(headerIndex).total_trade_amount += assetsBean.trade_amount;
                }

                records.add(assetsBean);
                lastRecordDate = recordDate;
            }
            // This is reached with no records only for an empty first page; the empty view then
            // switches from the loading text to the no-data text.
            if (records.size() == 0) {
                adapter.setDefEmptyViewText(noDataText);
            } else {
                adapter.setData(records);
            }
        } catch (ParseException pe) {
            // an unparsable date ends processing of this page
        }
    }

    /**
     * Load transaction record
     * @param page page
     */
    public void loadPage(int page) {
        // page and the trade_amount_gt filter of 0 are written into the shared map before every
        // request.
        requestParams.put("page", page);
        requestParams.put("q[trade_amount_gt]", 0);
        // Without a cached user and a non-blank token, no request is sent and the list keeps its
        // current state.
        if (SolbeTiaApplication.getInstance().getUserModel() != null
                && StringUtils.isNoneBlank(SolbeTiaApplication.getInstance().getUserModel().authentication_token)) {
            recordCall = AppApi.getAssets(SolbeTiaApplication.getInstance().getUserModel().authentication_token,
                    requestParams, recordCallback);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_top_left:
                activity.finish();
                break;
            case R.id.iv_top_right:
                showInfoDialog();
                break;
        }
    }

    /**
     * Show fund history info dialog
     */
    private void showInfoDialog() {
        // The dialog is created on the first tap and reused on later taps.
        if (dialog == null) {
            dialog = new SmallAlertDialog(activity);
            dialog.setTitle(activity.getString(R.string.fund_history_update_time));
            dialog.setTitleSize(15.0F);
            dialog.setTitleColor(ContextCompat.getColor(activity, R.color.color_66));
            dialog.setMessage(activity.getString(R.string.fund_history_info));
            dialog.setSureText(activity.getString(R.string.sure));
            dialog.setSureColor(ContextCompat.getColor(activity, R.color.charge_i_know_color));
        }
        dialog.show();
    }

    /**
     * Cancel network requests, prevent memory leaks
     */
    public void cancelRequests() {
        // Cancels a pending page request and drops the activity reference; the presenter is not
        // usable after this.
        if (recordCall != null && !recordCall.isCanceled()) {
            recordCall.cancel();
        }
        activity = null;
    }

    /**
     * Transaction record list adapter
     */
    private class TransactionRecordAdapter extends BaseRecyclerAdapter<AssetsModel.AssetsBean> {
        /**
         * Type id returned for header positions, and checked in onCreateDefViewHolder and
         * bindItem.
         */
        private int headerViewType = 10000;
        /**
         * Captured when the adapter is created; headers whose month matches it show the
         * current-month literal instead of yyyy-MM.
         */
        Date currentDate = new Date();

        @Override
        public void onBindHolder(BaseViewHolder viewHolder, int position, AssetsModel.AssetsBean dataBean, Object payload) {
            bindItem(viewHolder, position, dataBean, payload);
        }

        TransactionRecordAdapter(Context context, List<AssetsModel.AssetsBean> data) {
            super(context, data);
        }

        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            if (viewType == headerViewType) {
                return createBaseViewHolder(parent, R.layout.item_transaction_record_header);
            } else {
                return createBaseViewHolder(parent, R.layout.item_transaction_record);
            }
        }

        /**
         * Bind item view data
         *
         * @param viewHolder view holder
         * @param position item position
         * @param item corresponding data model
         * @param payload extra payload
         */
        public void bindItem(BaseViewHolder viewHolder, int position, AssetsModel.AssetsBean item, Object payload) {
            try {
                // Headers show a month label and their summed total with two decimals; ordinary
                // rows show their own amount and the day as yyyy-MM-dd. A blank end_at shows a
                // dash placeholder.
                if (getItemViewType(position) == headerViewType) {
                    if (StringUtils.isNotBlank(item.end_at)) {
                        Date d = DateFormatUtils.ISO_8601_EXTENDED_DATETIME_TIME_ZONE_FORMAT.parse(item.end_at);
                        if (DateTimeHelper.isSameMonth(d, currentDate)) {
                            viewHolder.setText(R.id.tv_title_time, "本月");
                        } else {
                            viewHolder.setText(R.id.tv_title_time, DateTimeHelper.formatDate(d, "yyyy-MM"));
                        }
                    } else {
                        viewHolder.setText(R.id.tv_title_time, "- -");
                    }

                    viewHolder.setText(R.id.tv_total_trading_volume, usdSymbol + NumberFormatUtil.formatDecimal(2, item.total_trade_amount));
                } else {
                    viewHolder.setText(R.id.tv_trading_volume, NumberFormatUtil.formatDecimal(2, item.trade_amount));
                    if (StringUtils.isNotBlank(item.end_at)) {
                        viewHolder.setText(R.id.tv_time,
                                DateTimeHelper.formatDate(DateFormatUtils.ISO_8601_EXTENDED_DATETIME_TIME_ZONE_FORMAT.parse(item.end_at), "yyyy-MM-dd"));
                    } else {
                        viewHolder.setText(R.id.tv_time, "- -");
                    }

                }
            } catch (ParseException pe) {
                // unparsable date leaves the row as it is
            }
        }

        @Override
        public int getRealItemViewType(int position) {
            // A position is a header exactly when appendRecords has recorded it in
            // headerPositions.
            if (headerPositions.contains(position)) {
                return headerViewType;
            } else {
                return super.getRealItemViewType(position);
            }
        }
    }
}
