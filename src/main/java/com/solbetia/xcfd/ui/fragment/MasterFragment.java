/*
 * Shows a ranked list of users for one ranking kind, "follow", "profit" or "win", taken from the
 * "type" argument. initData resolves the colours, the number-unit strings and the three column
 * labels for that kind, then starts a refresh. requestData calls the matching RankingApi endpoint,
 * and rankCallback either replaces the list for page 1 or appends later pages. The inner adapter
 * reads rankType, the labels and the colours from the fragment to fill each row. UserEvent
 * messages update the follow state of the matching row, and onRelease cancels every pending
 * ranking call.
 */
package com.solbetia.xcfd.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.squareup.otto.Subscribe;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.event.UserEvent;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.RankingApi;
import com.solbetia.xcfd.ui.activity.TradeAnalyzeActivity;
import com.solbetia.xcfd.ui.widget.FollowLayout;
import com.solbetia.xcfd.ui.widget.UserRankItemLayout;
import com.solbetia.xcfd.util.DateTimeHelper;
import com.solbetia.xcfd.util.ImageLoader2;
import com.solbetia.xcfd.util.MathUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;
import org.apache.commons.lang3.StringUtils;

import java.util.Date;
import java.util.List;

import retrofit2.Call;

public class MasterFragment extends SkinBaseRecycleFragment {
    public MyAdapterMaster adapter;
    /**
     * Used when the fragment has no arguments. newInstance always supplies "type".
     */
    private String rankType = "follow";
    /**
     * Passed to FollowLayout.bindUser for every row.
     */
    private String tagName = getClass().getSimpleName();
    String leftTypeLabel;
    String countTypeLabel;
    String rightTypeLabel;
    private String hundredMillionUnit;
    private String tenThousandUnit;
    /**
     * One call per ranking kind, so onRelease can cancel whichever request was sent.
     */
    private Call<ListsModel.UserRankList> profitCall;
    private Call<ListsModel.UserRankList> winCall;
    private Call<ListsModel.UserRankList> followCall;
    private int rank1Color;
    private int rank2Color;
    private int rank3Color;
    private int grayD4Color;
    private int greenColor;
    private int themeColor;
    private int grayColor;

    public static MasterFragment newInstance(String type) {
        MasterFragment fragment = new MasterFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if (followCall != null) followCall.cancel();
        if (profitCall != null) profitCall.cancel();
        if (winCall != null) winCall.cancel();
    }

    /**
     * Runs for each posted UserEvent. It does nothing once the activity is gone or finishing, or
     * before the adapter exists.
     */
    @Subscribe
    public void ottoEventReact(UserEvent event) {
        if (getActivity() == null || getActivity().isFinishing()) return;
        if (adapter != null) updateFollowState(event.user);
    }

    /**
     * Linear search by user id. Only the first match has its follow flag copied and its position
     * refreshed. If no row matches, nothing changes.
     */
    public void updateFollowState(UserModel user) {
        if (adapter == null || adapter.getData() == null || user == null) return;
        List<UserModel> models = adapter.getData();
        for (int i = 0; i < models.size(); i++) {
            if (StringUtils.equals(models.get(i).id, user.id)) {
                models.get(i).follow = user.follow;
                adapter.changePosition(i);
                return;
            }
        }
    }

    @Override
    protected BaseRecyclerAdapter createAdapter() {
        adapter = new MyAdapterMaster(getActivity(), null, R.layout.item_attention_master);
        return adapter;
    }

    @Override
    public void initData() {
        super.initData();
        if (getArguments() != null) {
            rankType = getArguments().getString("type");
        }
        rank1Color = ContextCompat.getColor(getActivity(), R.color.rank_1);
        rank2Color = ContextCompat.getColor(getActivity(), R.color.rank_2);
        rank3Color = ContextCompat.getColor(getActivity(), R.color.rank_3);
        grayD4Color = ContextCompat.getColor(getActivity(), R.color.gray_d4);
        greenColor = ContextCompat.getColor(getActivity(), R.color.green);
        grayColor = ContextCompat.getColor(getActivity(), R.color.gray);
        themeColor = ContextCompat.getColor(getActivity(), R.color.theme_color);
        hundredMillionUnit = getString(R.string.hundred_million);
        tenThousandUnit = getString(R.string.ten_thousand);
        // 按照类型赋值
        switch (rankType) {
            case "follow":
                leftTypeLabel = getString(R.string.day_profit_max);
                countTypeLabel = "被跟单(次)";
                rightTypeLabel = "跟单交易量";
                break;
            case "profit":
                leftTypeLabel = getString(R.string.month_win_rate);
                countTypeLabel = getString(R.string.month_trade_count);
                rightTypeLabel = getString(R.string.month_income);
                break;
            case "win":
                leftTypeLabel = getString(R.string.income_all);
                countTypeLabel = getString(R.string.trade_count_all);
                rightTypeLabel = getString(R.string.win_rate_all);
                break;
            default:
        }
        autoRefresh();
    }

    @Override
    public void requestData() {
        // The token is null when no user is logged in.
        String authenticationToken = getCurrentUser() != null ? getCurrentUser().authentication_token : null;
        switch (rankType) {
            case "profit":
                profitCall = RankingApi.fetchRanks(params, authenticationToken, rankCallback);
                break;
            case "win":
                winCall = RankingApi.fetchWinRanks(params, authenticationToken, rankCallback);
                break;
            case "follow":
                followCall = RankingApi.fetchFollowRanks(params,authenticationToken, rankCallback);
                break;
            default:
        }
    }

    /**
     * Binds one UserModel per row of item_attention_master. The labels and the choice of figures
     * come from the enclosing fragment's state.
     */
    public class MyAdapterMaster extends com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter {

        /**
         * Thresholds for shortening the follow volume into hundred-million or ten-thousand units.
         */
        int hundredMillion = 100000000;
        int tenThousand = 10000;
        /**
         * Captured once when the adapter is created. It decides whether a row's date shows the
         * year.
         */
        private Date today = new Date();

        @Override
        public void onBindHolder(BaseViewHolder holder, int position, Object item, Object payload) {
            bindItem(holder, position, (UserModel) item, payload);
        }

        MyAdapterMaster(Context context, List<UserModel> data, int layoutId) {
            super(context, data, layoutId);
        }

        public void bindItem(BaseViewHolder holder, final int position, final UserModel user, Object payload) {
            ImageLoader2.loadAvatar(getActivity(), user.avatar_url, (ImageView) holder.getView(R.id.iv_avatar));
            ((UserRankItemLayout) holder.getView(R.id.ur_layout)).setCornerColor(colorForRank(position));
            // 设置公共信息
            holder.setText(R.id.tv_ranking, String.valueOf(position + 1));
            holder.setText(R.id.tv_master_name, StringUtils.isNotBlank(user.name) ? user.name : "- -");
            FollowLayout followLayout = ((FollowLayout) holder.getView(R.id.follow_btn)).bindUser(user, tagName);
            // The follow button is hidden on the logged-in user's own row.
            followLayout.setVisibility(getCurrentUser() != null && StringUtils.equals(getCurrentUser().id, user.id) ? View.GONE : View.VISIBLE);
            if (user.last_order_at != null) {
                // A last order in the same year as today shows as "MM-dd". Any other year shows as
                // "yyyy-MM-dd". A null timestamp shows "- -".
                Date date = DateTimeHelper.parseDate(user.last_order_at, "yyyy-MM-dd'T'HH:mm:ssZZ");
                holder.setText(R.id.tv_time, DateTimeHelper.formatDate(date, DateTimeHelper.isSameYear(today, date) ? "MM-dd" : "yyyy-MM-dd"));
            } else {
                holder.setText(R.id.tv_time, "- -");
            }

            holder.setText(R.id.tv_left_type, leftTypeLabel);
            holder.setText(R.id.tv_count_type, countTypeLabel);
            holder.setText(R.id.tv_right_type, rightTypeLabel);

            TextView leftTV = (TextView) holder.getView(R.id.tv_left);
            TextView centerTV = (TextView) holder.getView(R.id.tv_count);
            TextView rightTV = (TextView) holder.getView(R.id.tv_right);
            // Each case fills these two values and the right column. After the switch, the left
            // value is shown as a percentage with two decimals and the centre value as an integer.
            double leftCount = 0;
            int centerCount = 0;
            switch (rankType) {
                case "follow":
                    leftCount = user.max_profit;
                    centerCount = user.total_follow_count;
                    // Both comparisons are strict. A volume of 250,000 is divided by 10,000 to 25
                    // and shown with the ten-thousand unit. Exactly 10,000 is shown unscaled.
                    if (user.total_follow_volume > hundredMillion) {
                        rightTV.setText(NumberFormatUtil.formatOrDash((NumberFormatUtil.formatDecimal(2, user.total_follow_volume / (double) hundredMillion)) + hundredMillionUnit));
                    } else if (user.total_follow_volume > tenThousand) {
                        rightTV.setText(NumberFormatUtil.formatOrDash((NumberFormatUtil.formatDecimal(2, user.total_follow_volume / (double) tenThousand)) + tenThousandUnit));
                    } else {
                        rightTV.setText(NumberFormatUtil.formatDecimal(2, user.total_follow_volume));
                    }
                    break;
                case "profit":
                    leftCount = user.month_winning_percentage;
                    centerCount = user.month_trade_count;
                    rightTV.setText(NumberFormatUtil.formatOrDash(MathUtils.toFixed(user.month_profit_rate, 2) + "%"));
                    // A rate of zero or more uses the theme colour. A negative rate uses green.
                    rightTV.setTextColor(user.month_profit_rate >= 0 ? themeColor : greenColor);
                    break;
                case "win":
                    leftCount = user.total_profit_rate;
                    centerCount = user.trade_count;
                    rightTV.setText(NumberFormatUtil.formatOrDash(MathUtils.toFixed(user.winning_percentage, 2) + "%"));
                    rightTV.setTextColor(user.winning_percentage >= 0 ? themeColor : greenColor);
                    break;
            }
            centerTV.setText(String.valueOf(centerCount));
            // Counts of zero or more use the theme colour. Negative counts use gray.
            centerTV.setTextColor(centerCount >= 0 ? themeColor : grayColor);
            leftTV.setText(NumberFormatUtil.formatOrDash(MathUtils.toFixed(leftCount, 2) + "%"));
            leftTV.setTextColor(leftCount >= 0 ? themeColor : greenColor);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() == null) {
                        return;
                    }
                    // Opens the trade analysis for this row's user with the fixed argument "5".
                    TradeAnalyzeActivity.start(getActivity(), user.id, String.valueOf(5));
                    getActivity().overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
                }
            });
        }
    }

    ResponseCallback<ListsModel.UserRankList> rankCallback = new ResponseCallback<ListsModel.UserRankList>() {

        @Override
        public void onResp(ListsModel.UserRankList userRankList, HeaderModel headerModel) {
            handleRankResult(userRankList, headerModel);
        }

        public void handleRankResult(ListsModel.UserRankList userRankList, HeaderModel headerModel) {
            if (getActivity() == null || getActivity().isFinishing()) return;
            // The refresh indicator is stopped before the success check, so it also stops on a
            // failed page.
            finishRefresh();
            if (!headerModel.success) return;
            // Page 1 replaces the adapter data and resets page to 1. Any other page stores the
            // page number and appends the users. Both paths update hasMore from the header.
            if (headerModel.page == 1) {
                page = 1;
                adapter.setHasMore(headerModel.hasMore);
                adapter.setData(userRankList.users);
            } else {
                page = headerModel.page;
                adapter.setHasMore(headerModel.hasMore);
                adapter.addData(userRankList.users);
            }
        }
    };

    /**
     * Takes a zero-based list position. Positions 0, 1 and 2 get the three rank colours, and every
     * later position gets grayD4Color.
     */
    public int colorForRank(int rank) {
        switch (rank) {
            case 0:
                return rank1Color;
            case 1:
                return rank2Color;
            case 2:
                return rank3Color;
            default:
                return grayD4Color;
        }
    }

    @Override
    public boolean isSubscribeEnabled() {
        return true;
    }

}
