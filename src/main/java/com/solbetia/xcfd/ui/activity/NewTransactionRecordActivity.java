/*
 * Shows the current user's trade records as a paged list under a header that holds the
 * trading-volume total. onCreate reads a level from the intent, and initViews uses it to pick the
 * header text and amount; from level 4 up it also sets a 30-day start date for the query.
 * Pull-to-refresh and the initial autoRefresh both go through resetAndLoad, and scrolling to the
 * end goes through loadNextPage; both paths end in requestAssets, which fills the shared
 * queryParams map. The single assetsCallback then syncs pageNumber with the server and hands the
 * rows to onAssetsLoaded, which replaces the list on page 1 and appends on later pages.
 */
package com.solbetia.xcfd.ui.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.MBaseQuickAdapter;
import com.solbetia.xcfd.model.AssetsModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.AppApi;
import com.solbetia.xcfd.ui.dialog.SmallAlertDialog;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.def.DefSmartRefreshLayout;
import com.solbetia.xcfd.ui.widget.skin.widget.SkinDividerDecoration;
import com.solbetia.xcfd.util.AmountFormatter;
import com.solbetia.xcfd.util.IntentExtras;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class NewTransactionRecordActivity extends ExtendBaseActivity {

    /**
     * The same list instance is handed to the adapter in initAdapter, so onAssetsLoaded changes it
     * in place and notifies the adapter; it must not be replaced with a new list afterwards.
     */
    List<AssetsModel.AssetsBean> assetsList;
    MBaseQuickAdapter<AssetsModel.AssetsBean, BaseViewHolder> recordAdapter;
    private ImageButton leftButton;
    private ImageView rightImage;
    private DefSmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View headerView;
    TextView totalVolumeText;
    TextView titleTimeText;
    /**
     * Levels below 4 show the all-time amount with no date filter; 4 and above show the last 30
     * days.
     */
    private int level;

    private Call<AssetsModel> assetsCall;
    private Date startDate;//起始时间,小于这个时间的必须过滤掉
    double totalVolume;//交易金额
    private SmallAlertDialog tipDialog;

    public final int pageSize = 20;
    /**
     * One-based page index: reset to 1 on refresh, raised by one before a load-more, then
     * overwritten by the page the server reports.
     */
    private int pageNumber = 1;
    /**
     * The map is reused for every request, so each call overwrites the same keys; once q[dt_gteq]
     * is put, it stays for every later request.
     */
    private Map<String, Object> queryParams = new HashMap<>();

    /**
     * True until the header view is first attached; onAssetsLoaded clears it so setHeaderView runs
     * at most once.
     */
    private boolean headerAdded = true;
    //Callbacks
    private ResponseCallback<AssetsModel> assetsCallback = new ResponseCallback<AssetsModel>() {
        @Override
        public void onResp(AssetsModel result, HeaderModel header) {
            // Always ends the load-more and refresh spinners, even on failure, so the next scroll
            // or pull can trigger another request.
            recordAdapter.loadMoreComplete();
            refreshLayout.finishRefresh();
            if (header.success && result != null) {
                recordAdapter.setEnableLoadMore(header.hasMore);
                // Takes the page number from the server; a failed load-more rolls it back below,
                // so pageNumber is not left one step ahead of the data.
                pageNumber = header.page;
                // With a null asset list the page number and load-more flag are still updated, but
                // the shown rows stay as they are.
                if (result.assets != null)
                    onAssetsLoaded(result.assets, header.page);
            } else if (pageNumber > 1) {
                pageNumber--;
            }
        }
    };

    private void initViews() {
        leftButton = (ImageButton) findViewById(R.id.antr_ib_top_left);
        rightImage = (ImageView) findViewById(R.id.antr_iv_top_right);
        refreshLayout = (DefSmartRefreshLayout) findViewById(R.id.antr_srl_swipeLayout);
        recyclerView = (RecyclerView) findViewById(R.id.antr_rv_listview);
        headerView = LayoutInflater.from(this).inflate(R.layout.parts_activity_new_transaction_record_head, null);
        titleTimeText = (TextView) headerView.findViewById(R.id.tv_title_time);
        totalVolumeText = (TextView) headerView.findViewById(R.id.tv_total_trading_volume);
        UserModel userModel = getCurrentUser();
        if (level < 4) {
            titleTimeText.setText(R.string.ntra_tv_recent_all);
            if (userModel != null)
                totalVolumeText.setText("$" + AmountFormatter.format(NewTransactionRecordActivity.this, userModel.trade_amount));
        } else {
            titleTimeText.setText(R.string.ntra_tv_recent_30);
            // Thirty days before now; requestAssets sends it as q[dt_gteq].
            startDate = DateUtils.addDays(new Date(), -30);
            if (userModel != null)
                totalVolumeText.setText("$" + AmountFormatter.format(NewTransactionRecordActivity.this, userModel.month_trade_amount));
        }

    }

    private void initList() {
        assetsList = new ArrayList<>();
    }

    private void initAdapter() {
        recordAdapter = new MBaseQuickAdapter<AssetsModel.AssetsBean, BaseViewHolder>(R.layout.item_transaction_record, assetsList, mContext) {
            @Override
            protected void convert(BaseViewHolder helper, AssetsModel.AssetsBean item) {
                bindItem(helper, item);
            }

            protected void bindItem(BaseViewHolder holder, AssetsModel.AssetsBean item) {
                TextView timeTextView = (TextView) holder.getView(R.id.tv_time);
                TextView volumeTextView = (TextView) holder.getView(R.id.tv_trading_volume);//交易额

                timeTextView.setText(item.dt);
                // The amount is shown as a whole number with thousands grouping, via formatVolume.
                volumeTextView.setText(formatVolume(item.trade_amount));

            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SkinDividerDecoration(mContext));

        recyclerView.setAdapter(recordAdapter);

    }

    /**
     * Floors before the int cast, so 12345.67 gives 12345 and prints "12,345", while -1.5 floors
     * to -2; doubles beyond the int range saturate at Integer.MAX_VALUE or MIN_VALUE under Java's
     * narrowing rules.
     */
    private String formatVolume(double d) {
        int i = (int) Math.floor(d);
        DecimalFormat decimalFormat = new DecimalFormat("#,###");
        return decimalFormat.format(i);
    }

    private void onRefresh(RefreshLayout refresh) {
        resetAndLoad();
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener((RefreshLayout refresh) -> onRefresh(refresh));
        // Passing recyclerView lets the adapter fire loadNextPage when the list is scrolled to its
        // end.
        recordAdapter.setOnLoadMoreListener(() -> loadNextPage(), recyclerView);
        leftButton.setOnClickListener((View v) -> onBackClick(v));
        rightImage.setOnClickListener((View v) -> onHelpClick(v));
    }

    private void loadNextPage() {
        // The number is raised before the request so it goes out as the page parameter; the
        // callback rolls it back if the request fails.
        pageNumber++;
        requestAssets();
    }


    private void onBackClick(View view) {
        finish();
    }

    private void onHelpClick(View v) {
        showHelpDialog();
    }

    private void resetAndLoad() {
        pageNumber = 1;
        requestAssets();
    }

    private void requestAssets() {
        queryParams.put("page", pageNumber);
        queryParams.put("per_page", pageSize);
        queryParams.put("q[trade_amount_gt]", 0);
        if (startDate != null)
            queryParams.put("q[dt_gteq]", startDate);
        // With no user or a blank token, nothing is sent and assetsCall keeps its previous value.
        if (getCurrentUser() != null && StringUtils.isNoneBlank(getCurrentUser().authentication_token))
            assetsCall = AppApi.getAssets(getCurrentUser().authentication_token, queryParams, assetsCallback);
    }


    private void onAssetsLoaded(List<AssetsModel.AssetsBean> items, int page) {
        // Page 1 replaces the list contents, and later pages are appended.
        if (page == 1) {
            refreshLayout.finishRefresh();
            assetsList.clear();
            totalVolume = 0;
            // The header is attached only on the first non-empty page 1; an empty page 1, or any
            // page 1 after the header is already attached, takes the showNoDataText branch.
            if (items.size() > 0 && headerAdded) {
                headerAdded = false;
                recordAdapter.setHeaderView(headerView);
            } else {
                recordAdapter.showNoDataText();
            }
        }
        assetsList.addAll(items);
        recordAdapter.notifyDataSetChanged();
    }

    private void showHelpDialog() {
        // The dialog is built on the first tap and reused on later ones.
        if (tipDialog == null) {
            tipDialog = new SmallAlertDialog(mContext);
            tipDialog.setTitle(mContext.getString(R.string.fund_history_update_time));
            tipDialog.setMessageTextSize(15.0F);
            tipDialog.setMessageTextColor(ContextCompat.getColor(mContext, R.color.color_66));
            tipDialog.setMessage(mContext.getString(R.string.fund_history_info));
            tipDialog.setPositiveText(mContext.getString(R.string.sure));
            tipDialog.setPositiveTextColor(ContextCompat.getColor(mContext, R.color.charge_i_know_color));
        }
        tipDialog.show();
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if (assetsCall != null)
            assetsCall.cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_transaction_record);
        level = IntentExtras.getIntExtra(getIntent(), "KEY_INTENT_LEVEL", -1);
        // A missing level shows a toast and falls back to 1, which is the all-time view.
        if (level == -1) {
            StaticToast.showLong("error!plase intent param :KEY_INTENT_LEVEL");
            level = 1;
        }
        // The order matters: initViews finds recyclerView and refreshLayout, initList creates the
        // list the adapter wraps, and bindListeners needs recordAdapter. autoRefresh then starts
        // the first page load.
        initViews();
        initList();
        initAdapter();
        bindListeners();
        refreshLayout.autoRefresh();
    }
}
