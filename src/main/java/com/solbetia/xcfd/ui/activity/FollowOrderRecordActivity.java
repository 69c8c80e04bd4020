/*
 * Shows a paged list of follow-order records for the user id passed in the intent, under a header
 * with that user's cumulative volume and order count. Each loadData call sends two requests: one
 * page of follow orders, mapped by OrderMapper into the records list the adapter shows, and the
 * user profile that fills the header, sent only when a current user is present. Pull-to-refresh
 * resets to page 1 and replaces the list, load-more advances the page and appends, and a failed
 * page request rolls the page number back. Tapping a row opens TradeAnalyzeActivity for that
 * record's user.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.MBaseQuickAdapter;
import com.solbetia.xcfd.adapter.OrderMapper;
import com.solbetia.xcfd.net.api.UserApi;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.model.FollowOrder;
import com.solbetia.xcfd.model.FollwOrderRecord;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.def.DefSmartRefreshLayout;
import com.solbetia.xcfd.ui.widget.skin.widget.SkinDividerDecoration;
import com.solbetia.xcfd.util.ImageLoader2;
import com.solbetia.xcfd.util.ListUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.TimeUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowOrderRecordActivity extends ExtendBaseActivity {

    // Intent extras
    String userId;

    // UI components
    private FrameLayout topLayout;
    private ImageButton backButton;
    private TextView titleView;
    private TextView rightText;
    private TextView summaryCountText;
    private TextView volumeText;
    private RecyclerView recyclerView;
    private DefSmartRefreshLayout refreshLayout;

    // State
    private MBaseQuickAdapter<FollwOrderRecord, BaseViewHolder> adapter;
    private List<FollwOrderRecord> records;

    /**
     * One-based page number sent with each request; load-more raises it before requesting, refresh
     * resets it, and a failed load-more lowers it again.
     */
    int page = 1;

    /**
     * The id travels under KEY_USERID, the same key getBundleExtras reads back.
     */
    public static void start(Context context, String userId) {
        Intent intent = new Intent(context, FollowOrderRecordActivity.class);
        intent.putExtra("KEY_USERID", userId);
        context.startActivity(intent);
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {
        super.getBundleExtras(bundle);
        // Without a user id there is nothing to query, so a toast is shown and the activity
        // finishes.
        userId = bundle.getString("KEY_USERID");

        if (userId == null) {
            StaticToast.showShort("参数错误");
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_order_record);

        findViews();
        initRecords();
        setupAdapter();
        bindListeners();
        loadData();
    }

    private void findViews() {
        topLayout = (FrameLayout) findViewById(R.id.layout_top);
        backButton = (ImageButton) findViewById(R.id.btn_menu);
        titleView = (TextView) findViewById(R.id.tv_menu_title);
        rightText = (TextView) findViewById(R.id.tv_menu_right);
        summaryCountText = (TextView) findViewById(R.id.afor_tv_sumnums);
        volumeText = (TextView) findViewById(R.id.afor_tv_vol);
        recyclerView = (RecyclerView) findViewById(R.id.afor_rv_recycle);
        refreshLayout = (DefSmartRefreshLayout) findViewById(R.id.afor_srl_refresh);

        titleView.setText("带单记录");
    }

    private void initRecords() {
        records = new ArrayList<>();
    }

    private void setupAdapter() {
        // Each row shows the record's avatar, name, formatted time and symbol name.
        adapter = new MBaseQuickAdapter<FollwOrderRecord, BaseViewHolder>(R.layout.item_activity_follow_order_record, records, mContext) {
            @Override
            protected void convert(BaseViewHolder helper, FollwOrderRecord item) {
                bindRecord(helper, item);
            }

            protected void bindRecord(BaseViewHolder helper, FollwOrderRecord r) {
                final ImageView mIvAvatar = (ImageView) helper.getView(R.id.iafor_iv_avatar);
                final TextView mTvName = (TextView) helper.getView(R.id.iafor_tv_name);
                final TextView mTvTime = (TextView) helper.getView(R.id.iafor_tv_time);
                final TextView mTvSymbol = (TextView) helper.getView(R.id.iafor_tv_symbol);

                ImageLoader2.loadAvatar(FollowOrderRecordActivity.this.mContext, (Object) r.avatar_url, mIvAvatar);

                mTvName.setText(r.name);
                mTvTime.setText(TimeUtils2.formatTime(r.time));
                mTvSymbol.setText(r.symbolZh);
            }
        };

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SkinDividerDecoration(mContext));
        recyclerView.setAdapter(adapter);
    }

    private void onBackClick(View v) {
        finish();
    }

    private void bindListeners() {
        backButton.setOnClickListener(this::onBackClick);
        // Load-more is driven by the adapter scrolling to the end of recyclerView, while
        // pull-to-refresh comes from the refresh layout.
        adapter.setOnLoadMoreListener(this::loadNextPage, recyclerView);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        adapter.setOnItemClickListener(this::onItemClick);
    }

    private void loadNextPage() {
        page += 1;
        loadData();
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        page = 1;
        loadData();
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int i) {
        // The tapped position indexes records directly, since the adapter shows that same list.
        FollwOrderRecord record = records.get(i);

        //跟随记录跳转进交易分析
        TradeAnalyzeActivity.start(mContext, record.userId, "-1");
    }

    private void loadData() {
        Map<String, Object> params = new HashMap<>();
        // Each request asks for 25 records of the current page.
        params.put("per_page", 25);
        params.put("page", page);
        addCall(UserApi.getFollowOrders(userId, params, new ResponseCallback() {
            @Override
            public void onResp(Object responseObj, HeaderModel headerModel) {
                handleOrders((FollowOrder) responseObj, headerModel);
            }

            public void handleOrders(FollowOrder data, HeaderModel headerModel) {
                // Responses that arrive while the activity is finishing are dropped so no views
                // are touched.
                if (mActivity.isFinishing()) {
                    return;
                }

                // On a failed response, refreshing stops and a failed load-more page is retried later.
                if (!headerModel.success) {
                    refreshLayout.setRefreshing(false);
                    // A failure on page 1 keeps the records already shown. If page 3 fails, page
                    // goes back to 2, so the next load-more asks for page 3 again.
                    if (page > 1) {
                        page -= 1;
                        adapter.loadMoreFail();
                    }
                    return;
                }

                // On success the refresh spinner stops and load-more is turned back on before the
                // new page is applied.
                adapter.showNoDataText();
                refreshLayout.setRefreshing(false);
                adapter.setEnableLoadMore(true);

                if (page == 1) {
                    // Page 1 clears the list so that a refresh replaces the old records instead of
                    // appending to them.
                    records.clear();
                }

                List<FollwOrderRecord> records2 = OrderMapper.toFollowRecords(data.orders);

                if (ListUtils.isEmpty(records2)) {
                    // An empty page marks the end of the list, and no more load-more requests
                    // follow.
                    adapter.loadMoreEnd(true);
                } else {
                    records.addAll(records2);

                    if (page == 1) {
                        // On the first page the same list is handed to the adapter again after
                        // being cleared and refilled.
                        adapter.setNewData(records);
                    }

                    // A page shorter than 20 records ends loading, while 20 or more leaves it
                    // open: 19 records end it, 25 keep it going.
                    if (records2.size() < 20) {
                        adapter.loadMoreEnd(true);
                    } else {
                        adapter.loadMoreComplete();
                    }
                }

                adapter.notifyDataSetChanged();
            }
        }));

        // The summary is requested only when a current user exists, and again on every loadData
        // call, so refresh and load-more also update the header.
        UserModel userModel = getCurrentUser();

        if (userModel == null) {
            return;
        }

        addCall(UserApi.getUser(userModel.authentication_token, userId, new ResponseCallback() {
            @Override
            public void onResp(Object responseObj, HeaderModel headerModel) {
                handleUser((ListsModel.User) responseObj, headerModel);
            }

            public void handleUser(ListsModel.User user, HeaderModel headerModel) {
                // A response with no user, or a user without an id, is treated as a missing user:
                // a toast is shown and the screen closes.
                if (user == null || user.user == null || user.user.id == null) {
                    StaticToast.showShort("用户不存在");
                    finish();
                    return;
                }

                // Header totals come from the profile's follow-order volume and count, with volume
                // formatted to zero decimal places.
                double volume = user.user.forders_volume;
                int totalNums = user.user.forders_count;
                String volStr = "累计交易量" + NumberFormatUtil.formatWithUnitFixed(volume, 0);
                volumeText.setText(volStr);
                summaryCountText.setText("累计" + totalNums + "次");
            }
        }));
    }
}
