/*
 * Shows the users the signed-in user follows in a paged list, which is requested through
 * UserApi.getFollowees and handled by responseCallback. The first page replaces the rows and syncs
 * followed_users_count, posting FOLLOWED_USERS_COUNT_CHANGED when it differs from the server
 * total. Later pages are appended. Otto UserEvents update the follow flag of the matching row, and
 * tapping a row opens TradeAnalyzeActivity. Unlike the followers list, it has no header row and
 * does not copy mutual_following into follow.
 */
package com.solbetia.xcfd.ui.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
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
import com.solbetia.xcfd.util.ImageLoader2;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.RxBus;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 我的关注
 */
public class MyFollowFragment extends SkinBaseRecycleFragment {

    /**
     * Passed as the tag to FollowLayout.bindUser on every row.
     */
    private String className3 = this.getClass().getSimpleName();

    private FollowAdapter adapter;
    private Call<ListsModel.UserFollowList> userFollowCall;

    private int redColor, blackColor;
    private Drawable upArrow;

    @Override
    protected BaseRecyclerAdapter createAdapter() {
        adapter = new FollowAdapter(getActivity(), null, R.layout.item_my_follow);
        // The loading text stays until the first page brings rows or sets the no-follows text.
        adapter.setDefEmptyViewText(R.string.loading);
        return adapter;
    }


    @Override
    public void initData() {
        super.initData();
        redColor = getResources().getColor(R.color.red);
        blackColor = getResources().getColor(R.color.black);
        // Bounds are set because setCompoundDrawables draws a drawable without bounds at zero
        // size.
        upArrow = ContextCompat.getDrawable(hostContext, R.drawable.fans_ico_up);
        if (upArrow != null) {
            upArrow.setBounds(0, 0, upArrow.getMinimumWidth(), upArrow.getMinimumHeight());
        }
        autoRefresh();
    }
    @Override
    public void requestData() {
        // No request is made without a signed-in user. The returned call is kept so onRelease can
        // cancel it.
        if (getCurrentUser() != null) {
            if (responseCallback != null) {
                userFollowCall = UserApi.getFollowees(getCurrentUser().id, params, responseCallback);
            }
        }
    }


    ResponseCallback<ListsModel.UserFollowList> responseCallback = new ResponseCallback<ListsModel.UserFollowList>() {
        @Override
        public void onResp(ListsModel.UserFollowList data, HeaderModel headerModel) {
            handleResponse(data, headerModel);
        }

        public void handleResponse(ListsModel.UserFollowList data, HeaderModel headerModel) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            // The refresh indicator stops before the success check, so failed responses also end
            // the refresh.
            finishRefresh();
            if (!headerModel.success) {
                return;
            }
            page = headerModel.page;
            adapter.setHasMore(headerModel.hasMore);
            // Only the first page carries the authoritative total. When it differs from
            // followed_users_count, the count is updated and an event is posted.
            if (headerModel.page == 1) {
                if (getCurrentUser() != null) {
                    if (getCurrentUser().followed_users_count != headerModel.total) {
                        getCurrentUser().followed_users_count = headerModel.total;
                        RxBus.getInstance().post(new ValueEvent(ValueEvent.FOLLOWED_USERS_COUNT_CHANGED));
                    }
                }

                // An empty first page clears the previous rows and changes the empty text.
                if (data == null || data.users == null || data.users.size() == 0) {
                    adapter.setDefEmptyViewText(R.string.no_attention_you_have_at_now);
                    adapter.setData(new ArrayList<UserModel>());
                    return;
                }

                // setData replaces all rows, so pulling to refresh drops earlier pages.
                adapter.setData(data.users);
            } else {
                // Pages after the first are appended after the existing rows.
                adapter.addData(data.users);
            }
        }
    };

    @Override
    protected void onRelease() {
        super.onRelease();
        if (userFollowCall != null) {
            userFollowCall.cancel();
        }
    }



    @Subscribe
    public void ottoEventReact(UserEvent event) {
        // Events arriving after the activity is finishing or gone are ignored.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (adapter != null) {
                updateFollowState(event.user);
            }
        }
    }

    /**
     * Only the first row whose id matches is updated, and changePosition redraws just that row.
     * Only follow is copied, while mutual_following keeps its server value.
     */
    private void updateFollowState(UserModel userModel) {
        if (adapter != null && adapter.getRealItemCount() > 0) {
            List<UserModel> users = adapter.getData();
            for (int i = 0; i < users.size(); i++) {
                UserModel user = users.get(i);
                if (user.id.equals(userModel.id)) {
                    user.follow = userModel.follow;
                    adapter.changePosition(i);
                    break;
                }
            }
        }
    }

    private class FollowAdapter extends BaseRecyclerAdapter<UserModel> {

        FollowAdapter(Context mContext, List<UserModel> mData, int layoutId) {
            super(mContext, mData, layoutId);
        }

        @Override
        public void onBindHolder(BaseViewHolder holder, int position, UserModel user, Object payload) {
            // A final copy so the anonymous click listener can capture it.
            final UserModel userModel = user;

            ImageView avatar = (ImageView) holder.getView(R.id.iv_avatar);
            ImageLoader2.loadAvatar(MyFollowFragment.this, userModel.avatar_url, avatar);
            holder.setText(R.id.tv_name, StringUtils.isNotBlank(userModel.name) ? userModel.name : "- -");
            TextView maxProfit = (TextView) holder.getView(R.id.tv_max_profit);
            // A positive max_profit shows as a percent in red with the up arrow. Otherwise the row
            // shows "- -" in black with no drawable. Both branches set the style so recycled rows
            // do not keep old colors.
            maxProfit.setText(userModel.max_profit > 0 ? NumberFormatUtil.formatOptionalPercent(false, userModel.max_profit) : "- -");
            if (userModel.max_profit > 0) {
                maxProfit.setTextColor(redColor);
                maxProfit.setCompoundDrawables(upArrow, null, null, null);
            } else {
                maxProfit.setTextColor(blackColor);
                maxProfit.setCompoundDrawables(null, null, null, null);
            }
            FollowLayout followLayout = (FollowLayout) holder.getView(R.id.follow_btn);
            followLayout.bindUser(userModel, className3);
            // The listener is set on every bind so a recycled view opens its current user. A blank
            // id makes the tap do nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (StringUtils.isNotBlank(userModel.id)) {
                        TradeAnalyzeActivity.start(getActivity(), userModel.id, String.valueOf(-1));
                        if (getActivity() != null) {
                            getActivity().overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean isSubscribeEnabled() {
        return true;
    }

}
