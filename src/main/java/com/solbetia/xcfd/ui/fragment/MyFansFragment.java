/*
 * Shows the signed-in user's followers in a paged list, which is requested through
 * UserApi.getFollowers and handled by responseCallback. On the first page, if the newest
 * follower's follower_at is under 86400 seconds old, that follower moves out of the rows into a
 * separate header view, and the remaining users fill the list. The first page also syncs the
 * user's followers_count and posts a change event when it differs from the server total. Otto
 * UserEvents update the follow state of the header or of the matching row. Tapping a row, or the
 * header while it is fresh, opens TradeAnalyzeActivity.
 */
package com.solbetia.xcfd.ui.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.squareup.otto.Subscribe;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.event.UserEvent;
import com.solbetia.xcfd.event2.ValueEvent;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.net.api.UserApi;
import com.solbetia.xcfd.ui.activity.TradeAnalyzeActivity;
import com.solbetia.xcfd.ui.widget.FollowLayout;
import com.solbetia.xcfd.util.DateTimeHelper;
import com.solbetia.xcfd.util.ImageLoader2;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.RxBus;
import com.solbetia.xcfd.util.TimeUtils2;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;

/**
 * 粉丝
 */
public class MyFansFragment extends SkinBaseRecycleFragment {

    /**
     * Simple name of the runtime class, passed as the tag to FollowLayout.bindUser for both the
     * header and every row.
     */
    private String className2 = this.getClass().getSimpleName();

    private FansAdapter adapter;
    private Call<ListsModel.UserFollowList> userFollowCall;
    /**
     * True only while the first page's newest follower is under a day old. It decides whether the
     * header is added, whether header clicks and updates act, and whether the empty view may show.
     */
    private boolean hasFreshFan = false;

    private View headerView;
    /**
     * Newest follower from the first page. It is cleared when that follower is a day old or older.
     */
    private UserModel currentFan;

    private ImageView avatarView;
    private TextView nameView;
    private TextView maxProfitView;
    private FollowLayout followButton;

    /**
     * Resolved once in initData and reused on every row bind.
     */
    private int redColor, blackColor;
    private Drawable upArrow;

    @Override
    protected BaseRecyclerAdapter createAdapter() {
        adapter = new FansAdapter(getActivity(), null, R.layout.item_my_follow);
        // The loading text stays until the first page replaces it with the no-fans text or with
        // rows.
        adapter.setDefEmptyViewText(R.string.loading);
        return adapter;
    }

    @Override
    public void initData() {
        super.initData();
        redColor = getResources().getColor(R.color.red);
        blackColor = getResources().getColor(R.color.black);
        // Bounds are required because the rows use setCompoundDrawables, which draws a drawable
        // without bounds at zero size.
        upArrow = ContextCompat.getDrawable(hostContext, R.drawable.fans_ico_up);
        if (upArrow != null) {
            upArrow.setBounds(0, 0, upArrow.getMinimumWidth(), upArrow.getMinimumHeight());
        }
        // The header must exist before autoRefresh, because the first-page response may attach it.
        initHeaderView();
        autoRefresh();
    }

    private void initHeaderView() {
        // The recyclerView is passed only for layout params and the view is not attached here;
        // handleResponse adds it to the adapter only when there is a fresh fan.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.head_item_my_follow, recyclerView, false);
        avatarView = (ImageView) headerView.findViewById(R.id.iv_avatar);
        nameView = (TextView) headerView.findViewById(R.id.tv_name);
        maxProfitView = (TextView) headerView.findViewById(R.id.tv_max_profit);
        followButton = (FollowLayout) headerView.findViewById(R.id.follow_btn);

        headerView.setOnClickListener(view -> onHeaderClick(view));
    }

    private void onHeaderClick(View view) {
        // Clicks do nothing unless a fresh fan is shown. The second argument is always the string
        // "-1".
        if (hasFreshFan && currentFan != null) {
            TradeAnalyzeActivity.start(getActivity(), currentFan.id, String.valueOf(-1));
            if (getActivity() != null) {
                getActivity().overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
            }
        }
    }

    /**
     * Fills the header from one user. The ISO follower_at is parsed and formatted into the
     * tv_max_profit view. If it is missing or fails to parse, the view keeps its previous text.
     */
    private void bindHeader(UserModel userModel) {
        ImageLoader2.loadAvatar(this, userModel.avatar_url, avatarView);
        nameView.setText(StringUtils.isNotBlank(userModel.name) ? userModel.name : "- -");
        String follow_at = userModel.follower_at;
        String dateStr = null;
        if (follow_at != null) {
            Date followDate = DateTimeHelper.parseIsoDateTime(follow_at);
            if (followDate != null) {
                dateStr = TimeUtils2.formatDate(followDate);
            }
        }
        if (dateStr != null) {
            maxProfitView.setText(dateStr);
        }

        // handleResponse copies mutual_following into follow, and this line copies it back the
        // other way, so both fields agree before FollowLayout binds.
        userModel.mutual_following = userModel.follow;
        followButton.bindUser(userModel, className2);
    }

    @Subscribe
    public void ottoEventReact(UserEvent event) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (event != null) {
                if (adapter != null) {
                    updateFollowState(event.user);
                }
            }
        }
    }

    /**
     * The header takes priority. If the event's user is currentFan while the header is shown, only
     * the header is rebound. That fan was cut out of the rows by subList, so searching the rows
     * would find nothing.
     */
    private void updateFollowState(UserModel userModel) {
        if (userModel != null && !TextUtils.isEmpty(userModel.id)) {

            if (currentFan != null) {
                if (userModel.id.equals(currentFan.id)) {
                    if (hasFreshFan) {
                        bindHeader(userModel);
                        return;
                    }
                }
            }

            if (adapter != null && adapter.getRealItemCount() > 0) {
                List<UserModel> users = adapter.getData();
                for (int i = 0; i < users.size(); i++) {
                    UserModel user = users.get(i);
                    // Only the first row with a matching id is updated, and changePosition redraws
                    // just that row.
                    if (user.id.equals(userModel.id)) {
                        user.follow = userModel.follow;
                        user.mutual_following = userModel.follow;
                        adapter.changePosition(i);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void requestData() {
        if (getCurrentUser() != null) {
            if (responseCallback != null) {
                // The call is kept so onRelease can cancel it.
                userFollowCall = UserApi.getFollowers(getCurrentUser().id, params, responseCallback);
            }
        }
    }


    ResponseCallback<ListsModel.UserFollowList> responseCallback = new ResponseCallback<ListsModel.UserFollowList>() {
        @Override
        public void onResp(ListsModel.UserFollowList userFollowList, HeaderModel headerModel) {
            handleResponse(userFollowList, headerModel);
        }

        public void handleResponse(ListsModel.UserFollowList data, HeaderModel headerModel) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            // The refresh indicator stops before the success check, so it also stops on failed
            // responses.
            finishRefresh();
            if (!headerModel.success) {
                return;
            }
            page = headerModel.page;
            adapter.setHasMore(headerModel.hasMore);
            if (data.users != null && data.users.size() > 0) {
                // Copies the server's mutual_following into follow, the field that
                // updateFollowState later overwrites from events.
                for (int i = 0; i < data.users.size(); i++) {
                    UserModel user = data.users.get(i);
                    user.follow = user.mutual_following;
                }
            }

            if (headerModel.page == 1) {
                // Any header is removed on every first page and added back below only if the
                // newest fan is still fresh.
                adapter.removeHeadView();
                if (getCurrentUser() != null) {
                    if (getCurrentUser().followers_count != headerModel.total) {
                        getCurrentUser().followers_count = headerModel.total;
                        RxBus.getInstance().post(new ValueEvent(ValueEvent.FOLLOWERS_COUNT_CHANGED));
                    }
                }
                if (data.users == null || data.users.size() == 0) {
                    adapter.setDefEmptyViewText(R.string.no_fans_you_have_at_now);
                    adapter.setShowEmpty(true);
                    adapter.setData(new ArrayList<>());
                    return;
                }

                currentFan = data.users.get(0);
                String followFanAt = currentFan.follower_at;
                // Despite the name, this holds the elapsed seconds since follower_at, not a
                // calendar-day boundary.
                long secondsOfDayBegin = 0;
                if (followFanAt != null) {
                    secondsOfDayBegin = DateTimeHelper.secondsSince(followFanAt);
                    // For example, 3600 seconds makes the fan fresh and shows the header, while
                    // 90000 hides the header and clears currentFan.
                    if (secondsOfDayBegin < 86400) {
                        Logger.logDebug(className, ": 当天最新粉丝：" + secondsOfDayBegin);
                        hasFreshFan = true;
                    } else {
                        Logger.logDebug(className, ": 不是当天粉丝：" + secondsOfDayBegin);
                        hasFreshFan = false;
                        currentFan = null;
                    }
                }
                // The empty view is suppressed while the header shows, because the rows may be
                // empty when only one fan exists.
                adapter.setShowEmpty(!hasFreshFan);
                List<UserModel> adapterUser = data.users;
                if (hasFreshFan) {
                    adapter.addHeaderView(headerView);
                    bindHeader(currentFan);
                    // With 5 users, user 0 goes to the header and users 1 to 4 become rows. With 1
                    // user, the rows are empty.
                    adapterUser = data.users.subList(1, data.users.size());
                }
                adapter.setData(adapterUser);
            } else {
                // Later pages are appended after the existing rows and leave the header untouched.
                if (data.users != null) {
                    adapter.addData(data.users);
                }
            }
        }
    };

    @Override
    protected void onRelease() {
        super.onRelease();
        // Cancels only the most recently started request.
        if (userFollowCall != null) {
            userFollowCall.cancel();
        }
    }

    private class FansAdapter extends BaseRecyclerAdapter<UserModel> {

        FansAdapter(Context mContext, List<UserModel> mData, int layoutId) {
            super(mContext, mData, layoutId);
        }

        @Override
        public void onBindHolder(BaseViewHolder holder, int position, UserModel item, Object payload) {
            ImageView avatar = (ImageView) holder.getView(R.id.iv_avatar);
            ImageLoader2.loadAvatar(MyFansFragment.this, item.avatar_url, avatar);
            holder.setText(R.id.tv_name, StringUtils.isNotBlank(item.name) ? item.name : "- -");
            TextView maxProfit = (TextView) holder.getView(R.id.tv_max_profit);
            // A positive max_profit is shown as a percent in red with the up arrow. Zero or a
            // negative value shows "- -" in black with no drawable. Both branches set the color
            // and drawable so a recycled row drops its old style.
            maxProfit.setText(item.max_profit > 0 ? NumberFormatUtil.formatOptionalPercent(false, item.max_profit) : "- -");
            if (item.max_profit > 0) {
                maxProfit.setTextColor(redColor);
                maxProfit.setCompoundDrawables(upArrow, null, null, null);
            } else {
                maxProfit.setTextColor(blackColor);
                maxProfit.setCompoundDrawables(null, null, null, null);
            }

            FollowLayout followLayout = (FollowLayout) holder.getView(R.id.follow_btn);

            followLayout.bindUser(item, className2);

            // The listener is rebound on every bind so a recycled view opens its current item.
            holder.itemView.setOnClickListener((v) -> onItemClick(item, v));
        }


        private void onItemClick(UserModel data, View view) {
            // Rows with a blank id ignore taps.
            if (StringUtils.isNotBlank(data.id)) {
                TradeAnalyzeActivity.start(getActivity(), data.id, String.valueOf(-1));
                if (getActivity() != null) {
                    getActivity().overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
                }
            }
        }
    }

    @Override
    public boolean isSubscribeEnabled() {
        return true;
    }
}
