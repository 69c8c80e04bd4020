/*
 * Shows one trading competition, picked by the "id" and "state" intent extras. onCreate binds
 * views, builds a user header unless the competition has ended (state -1), then starts an
 * auto-refresh whose listener requests the competition detail and, until one such request
 * succeeds, the logged-in user's own entry. The detail response either fills a scrolling summary
 * (banner, title, dates, HTML text) or builds a ranked list whose first three rows get their own
 * colors, with the user header on top. Both callbacks stop the refresh and do nothing once the
 * activity is finishing; onRelease cancels both requests.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.ApiUrls;
import com.solbetia.xcfd.R;
import com.solbetia.xcfd.adapter.bind.BaseBindAdapter;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.TradingCompetitionApi;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.TradingCompetitionDetailModel;
import com.solbetia.xcfd.model.TradingCompetitionUserModel;
import com.solbetia.xcfd.model.TradingCompetitionUserRankingModel;
import com.solbetia.xcfd.ui.widget.CircleImageView;
import com.solbetia.xcfd.ui.widget.DividerDecoration;
import com.solbetia.xcfd.ui.widget.RecyclerLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.solbetia.xcfd.ui.widget.def.DefSmartRefreshLayout;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.MathUtil;
import com.solbetia.xcfd.util.ImageLoader2;
import com.solbetia.xcfd.util.IntentExtras;
import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * @package com.solbetia.xcfd.ui.activity
 * @Description: 大赛详情页
 */
public class CompetitionInfoActivity extends BaseActivity {

    private DefSmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView titleView;
    private ScrollView scrollView;
    private ImageView bannerView;
    private RankingAdapter adapter;
    private TextView competitionTitleView;
    private TextView timeView;
    private TextView summaryView;
    /**
     * Time label and "to" label, joined around the begin and end dates to build the time line.
     */
    private String timeLabel;
    private String toLabel;
    /**
     * Rank colors picked by getRankColor: theme color for the top row, then two fixed colors, then
     * a grey-ish resource color for all other rows.
     */
    private int themeColor;
    private int firstRankColor;
    private int secondRankColor;
    private int defaultRankColor;
    private ViewDataBinding headerBinding;
    private View headerView;
    /**
     * isEnded comes from the intent state; hasUserData turns true after a successful user response
     * and stops later refreshes from asking for the user entry again.
     */
    private boolean isEnded, hasUserData;
    /**
     * Both calls are kept so onRelease can cancel whichever is still pending.
     */
    private Call<TradingCompetitionDetailModel> detailCall;
    private Call<TradingCompetitionUserRankingModel> userCall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.competition_info_activity);
        initViews();
        // The header is inflated before the first refresh so headerBinding exists when the user
        // response arrives; updateHeader and addHeader return early if it was never built.
        if (!isEnded) inflateHeader();
        // Starting a refresh fires the swipe listener, which issues the
        // first detail request, so the page loads without a manual pull.
        startRefreshing();
    }

    private void initViews() {
        // A single map is captured by the refresh listener; every refresh puts the same two keys,
        // so the old values are overwritten rather than added to.
        final Map<String, String> params = new HashMap<>();
        final String competitionId = IntentExtras.getStringExtra(getIntent(), "id");
        int state = IntentExtras.getIntExtra(getIntent(), "state");
        // Only state -1 counts as ended; this skips the header and the user request.
        isEnded = state == -1;
        timeLabel = getString(R.string.competition_time);
        toLabel = getString(R.string.to);
        themeColor = ContextCompat.getColor(this, R.color.theme_color);
        firstRankColor = Color.parseColor("#ffb34d");
        secondRankColor = Color.parseColor("#ffd200");
        defaultRankColor = ContextCompat.getColor(this, R.color.color_99);

        RecyclerLayout recyclerLayout = (RecyclerLayout) findViewById(R.id.recycler_layout);
        refreshLayout = recyclerLayout.refreshLayout;
        recyclerView = recyclerLayout.recyclerView;
        recyclerView.addItemDecoration(new DividerDecoration(DensityUtils.dp2px(12f), false));

        titleView = (TextView) findViewById(R.id.tv_title);
        scrollView = (ScrollView) findViewById(R.id.sv);
        bannerView = (ImageView) findViewById(R.id.banner);
        competitionTitleView = (TextView) findViewById(R.id.compe_title);
        timeView = (TextView) findViewById(R.id.compe_time);
        summaryView = (TextView) findViewById(R.id.compe_summary);
        // The intent title is shown at once and is later replaced by the server title if that one
        // is not blank.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        findViewById(R.id.tv_detail).setOnClickListener(clickListener);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout layout) {
                if (detailCallback != null) {
                    detailCall = TradingCompetitionApi.getCompetition(null, detailCallback, competitionId);
                    // The user request needs an unfinished competition, no user data yet and a
                    // logged-in user; for example, on the first pull of an underway competition
                    // both requests go out, and after a successful user response later pulls send
                    // only the detail request.
                    if (!isEnded && !hasUserData && getCurrentUser() != null && userCallback != null) {
                        params.put("trading_competition_id", competitionId);
                        params.put("user_id", getCurrentUser().id);
                        userCall = TradingCompetitionApi.getCompetitionUser(params, userCallback);
                    }
                }
            }
        });
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Cancelling here keeps late responses from reaching the callbacks after the screen is
        // released.
        if (detailCall != null) detailCall.cancel();
        if (userCall != null) userCall.cancel();
    }

    /**
     * 开始刷新
     */
    private void startRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    ResponseCallback<TradingCompetitionUserRankingModel> userCallback = new ResponseCallback<TradingCompetitionUserRankingModel>() {
        @Override
        public void onResp(TradingCompetitionUserRankingModel data, HeaderModel headerModel) {
            // Unwraps the nested user entry; a null body passes null, which updateHeader replaces
            // with an empty model.
            handleUserResponse(data == null ? null : data.trading_competition_user, headerModel);
        }


        public void handleUserResponse(TradingCompetitionUserModel data, HeaderModel headerModel) {
            if (isFinishing()) {
                return;
            }
            // The spinner is stopped before the success check, so it also stops when the request
            // fails.
            refreshLayout.finishRefresh();
            if (!headerModel.success) {
                return;
            }
            // Set only on success, so a failed user request is retried on the next pull.
            hasUserData = true;
            updateHeader(data);
        }
    };
    ResponseCallback<TradingCompetitionDetailModel> detailCallback = new ResponseCallback<TradingCompetitionDetailModel>() {
        @Override
        public void onResp(TradingCompetitionDetailModel data, HeaderModel headerModel) {
            handleDetailResponse(data, headerModel);
        }

        // Either of the two requests may finish the refresh first; finishRefresh is called by
        // both.
        public void handleDetailResponse(TradingCompetitionDetailModel data, HeaderModel headerModel) {
            if (isFinishing()) {
                return;
            }

            refreshLayout.finishRefresh();
            if (!headerModel.success) {
                return;
            }
            // The body is read only after the success check.
            TradingCompetitionDetailModel.TradingCompetitionDetail tradingCompetition = data.trading_competition;
            if (StringUtils.isNoneBlank(tradingCompetition.title)) {
                titleView.setText(tradingCompetition.title);
            }
            // The summary layout is used when a pending competition has a summary, or when fewer
            // than three ranked users came back; for example, state 1 with 2 users shows the
            // summary, while state 1 with 5 users shows the list.
            if ((tradingCompetition.state == 0 && tradingCompetition.summary != null)//pending
                    || tradingCompetition.trading_competition_users == null || tradingCompetition.trading_competition_users.size() < 3
                    ) {
                scrollView.setVisibility(View.VISIBLE);
                // Hiding the refresh layout also hides the list and its pull-to-refresh.
                refreshLayout.setVisibility(View.GONE);
                String summary = tradingCompetition.summary == null ? "" : tradingCompetition.summary;
                // summary is empty here when the users list alone triggered this branch and none was sent.
                summaryView.setText(Html.fromHtml(summary));
                ImageLoader2.loadPlain(CompetitionInfoActivity.this, tradingCompetition.image_url, bannerView);
                competitionTitleView.setText(tradingCompetition.title);
                // The label, begin date, "to" label and end date are joined into one string before
                // MathUtil.timeConversion formats it.
                timeView.setText(MathUtil.timeConversion(timeLabel + tradingCompetition.begin_dt + toLabel + tradingCompetition.end_dt));
                return;
            }

            // The first list response creates the adapter and may add the header; later responses
            // only swap the data, so the header is added once at most.
            if (adapter == null) {
                adapter = new RankingAdapter(CompetitionInfoActivity.this, tradingCompetition.trading_competition_users, R.layout.item_competition_info, 14);
                adapter.setOnItemClickListener(this::onItemClick);
                // The header is added only when the server state is not -1 and, through addHeader,
                // only if it was inflated.
                if (tradingCompetition.state != -1) {
                    addHeader();
                }
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setData(tradingCompetition.trading_competition_users);
            }
        }

        // Only rows whose user has a non-empty id open that user's trade analysis screen.
        private void onItemClick(BaseViewHolder helper, int position, TradingCompetitionUserModel competitionUser) {
            if (competitionUser != null && competitionUser.user != null && !TextUtils.isEmpty(competitionUser.user.id)) {
                TradeAnalyzeActivity.start(CompetitionInfoActivity.this, competitionUser.user.id, String.valueOf(4));
                overridePendingTransition(R.anim.new_dync_in_from_right,R.anim.new_dync_out_to_left);
            }
        }
    };

    private void inflateHeader() {
        // No header for logged-out users; every later header step checks getCurrentUser() again for the
        // same reason.
        if (getCurrentUser() == null) return;
        // Inflated with the recycler view as parent but not attached; addHeader attaches it
        // through the adapter.
        headerBinding = DataBindingUtil.inflate(LayoutInflater.from(this), R.layout.competition_info_head, recyclerView, false);
        headerView = headerBinding.getRoot();
        headerView.findViewById(R.id.iv_avatar).setOnClickListener(clickListener);
        headerView.findViewById(R.id.past_review).setOnClickListener(clickListener);
    }

    private void addHeader() {
        if (getCurrentUser() == null || headerView == null) return;
        adapter.addHeaderView(headerView);
    }

    private void updateHeader(TradingCompetitionUserModel data) {
        if (getCurrentUser() == null || headerBinding == null) return;
        // A null model is still bound, with the current user filled in, so the header always shows
        // the logged-in user.
        if (data == null) {
            data = new TradingCompetitionUserModel();
        }
        if (data.user == null) {
            data.user = getCurrentUser();
        }
        // 6: binding variable id of the header's user model
        headerBinding.setVariable(6, data);
    }

    /**
     * One listener serves the back button, the rules link, the avatar and the past-review link;
     * onClick tells them apart by view id.
     */
    View.OnClickListener clickListener = this::onClick;

    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.past_review:
                Intent intent1 = new Intent(mActivity, CompetitionsActivity.class);
                startActivity(intent1);
                overridePendingTransition(R.anim.new_dync_in_from_right,R.anim.new_dync_out_to_left);
                break;

            case R.id.tv_detail:
                Intent intent = new Intent(this, ActivityIntroPage.class);
                // The rules page opens in ActivityIntroPage using the API base URL plus a fixed
                // path, with a fixed page name.
                intent.putExtra("url", ApiUrls.baseUrl +"live_contest");
                intent.putExtra("name", "比赛规则");
                startActivity(intent);
                overridePendingTransition(R.anim.new_dync_in_from_right,R.anim.new_dync_out_to_left);
                break;

            case R.id.iv_back:
                finish();
                // Back uses the reverse slide animation of the forward screens.
                overridePendingTransition(R.anim.new_dync_in_from_left,R.anim.new_dync_out_to_right);
                break;

            case R.id.iv_avatar:
                if (getCurrentUser() != null) {
                    TradeAnalyzeActivity.start(this, getCurrentUser().id, String.valueOf(4));
                    overridePendingTransition(R.anim.new_dync_in_from_right,R.anim.new_dync_out_to_left);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The base class binds each item to the row layout through binding id 14; this subclass adds
     * the rank number and rank color.
     */
    private class RankingAdapter extends BaseBindAdapter<TradingCompetitionUserModel> {

        RankingAdapter(Context context, List<TradingCompetitionUserModel> data, int layoutId, int dataBindingId) {
            super(context, data, layoutId, dataBindingId);
        }

        @Override
        public void onBindHolder(BaseViewHolder helper, int position, TradingCompetitionUserModel item, Object payload) {
            super.onBindHolder(helper, position, item, payload);
            int color = getRankColor(position);
            // Ranks start at 1, so position 0 shows "1"; the same color tints both the number and
            // the avatar border.
            helper.setText(R.id.tv_ranking, String.valueOf(position + 1));
            helper.setTextColor(R.id.tv_ranking, color);
            CircleImageView imageView = helper.getView(R.id.user_icon);
            imageView.setBorderColor(color);
        }
    }

    /**
     * Maps a row position to its color: 0 gives themeColor, 1 firstRankColor, 2 secondRankColor,
     * and any other, such as 5, defaultRankColor.
     */
    private int getRankColor(int position) {
        int color;
        switch (position) {
            case 0:
                color = themeColor;
                break;
            case 1:
                color = firstRankColor;
                break;
            case 2:
                color = secondRankColor;
                break;
            default:
                color = defaultRankColor;
                break;
        }
        return color;
    }


}
