/*
 * Shows invitation rewards: a header with the invited count and total bonus, over a list of
 * invited users loaded page by page as the user scrolls. The header is filled from the Intent's
 * "data" if present, otherwise it is fetched once along with the first page. usersCallback handles
 * each page: page 1 replaces the list, later pages append, and a failed later page lowers page
 * again. The scroll listener asks for the next page near the end of the list while more exist and
 * no request is pending. Pending calls are cancelled and the share dialog released in onRelease.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.net.api.UserApi;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.InviteBonusModel;
import com.solbetia.xcfd.model.InviteUserModel;
import com.solbetia.xcfd.ui.dialog.InviteShareDialog;
import com.solbetia.xcfd.ui.widget.CircleImageView;
import com.solbetia.xcfd.ui.widget.DividerDecoration;
import com.solbetia.xcfd.util.PageParams;
import com.solbetia.xcfd.util.MathUtils;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.DateTimeHelper;
import com.solbetia.xcfd.util.Logger;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.ImageLoader2;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;

/**
 * 邀请奖励详情界面
 */

public class BonusDetailActivity extends BaseActivity {

    protected RecyclerView recyclerView;
    protected TextView noRecordView;

    protected TextView invitedCountView;
    protected TextView totalBonusView;
    protected Button moreAwardsButton;

    private InviteBonusModel.UserBean bonusUser;

    private InviteShareDialog shareDialog;
    /**
     * hasMore comes from the last non-empty page's header. loading is set by the scroll trigger
     * and cleared by either callback path, which keeps a second page request from starting while
     * one is pending.
     */
    private boolean hasMore;
    private boolean loading;
    private int page;
    private String noRecordText;
    /**
     * The activity owns this list and hands it to the adapter by reference, so appends here show
     * after notifyDataSetChanged.
     */
    List<InviteUserModel.UsersBean> users;
    private RewardsAdapter rewardsAdapter;
    /**
     * Only the latest calls are kept, for cancelling in onRelease. Each loadUsers replaces
     * usersCall.
     */
    private Call<InviteUserModel> usersCall;
    private Call<InviteBonusModel> bonusCall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus_detail);
        initViews();
        // page is 1 here, set in initViews.
        loadUsers(page);
    }

    private void loadUsers(int page) {
        // Without a signed-in user, nothing is requested.
        if (getCurrentUser() == null) return;

        usersCall = UserApi.getInviteeList(getCurrentUser().authentication_token, PageParams.getInstance().createPageParams(page), usersCallback);

        // The bonus header is fetched only while it is still unknown. Intent data skips the fetch,
        // and once loaded, later pages do not repeat it.
        if (bonusUser == null) {
            bonusCall = UserApi.getInvitedBonus(getCurrentUser().authentication_token, bonusCallback);
        }
    }

    ResponseCallback<InviteUserModel> usersCallback = new ResponseCallback<InviteUserModel>() {
        @Override
        public void onResp(InviteUserModel data, HeaderModel headerModel) {
            onUsersLoaded(data, headerModel);
        }

        @Override
        public void handleErr(BaseModel err, int code) {
            super.handleErr(err, code);
            // Clears loading so scrolling can try again. page is not lowered on this path.
            loading = false;
        }

        public void onUsersLoaded(InviteUserModel data, HeaderModel headerModel) {
            loading = false;
            // A failed later page is rolled back, so the next scroll asks for it again.
            if (!headerModel.success && page > 1) {
                --page;
                return;
            }
            // An empty page shows the no-record text only on page 1. On later pages it returns
            // quietly, and hasMore keeps its earlier value.
            if (data == null || data.users == null || data.users.size() <= 0) {
                if (page == 1) {
                    noRecordView.setVisibility(View.VISIBLE);
                    noRecordView.setText(noRecordText);
                }
                return;
            }

            noRecordView.setVisibility(View.GONE);
            // Until the first non-empty page, hasMore stays false. The scroll listener therefore
            // never calls getAdapter() before an adapter is set.
            hasMore = headerModel.hasMore;
            if (page == 1) {
                users.clear();
                users.addAll(data.users);
                // The adapter is created on the first non-empty page, and the list has no adapter
                // before then.
                if (null == rewardsAdapter) {
                    rewardsAdapter = new RewardsAdapter(BonusDetailActivity.this, users);
                    recyclerView.setAdapter(rewardsAdapter);
                }
                else {
                    rewardsAdapter.notifyDataSetChanged();
                }
            }
            else {
                users.addAll(data.users);
                // Only reached for page > 1, which requires an earlier non-empty page, so the
                // adapter already exists.
                rewardsAdapter.notifyDataSetChanged();
            }
        }
    };

    ResponseCallback<InviteBonusModel> bonusCallback = new ResponseCallback<InviteBonusModel>() {
        @Override
        public void onResp(InviteBonusModel data, HeaderModel headerModel) {
            onBonusLoaded(data, headerModel);
        }

        public void onBonusLoaded(InviteBonusModel data, HeaderModel headerModel) {
            // Ignores replies that arrive while the screen is closing.
            if (isFinishing()) return;

            if (data == null || data.user == null) return;

            bonusUser = data.user;
            invitedCountView.setText(String.valueOf(data.user.invited_count));
            // The invite bonus and the deposit bonus are summed with MathUtils.add and shown with
            // two decimals, the same way as for the Intent value in initViews.
            double totalBonus = MathUtils.add(data.user.invited_bonus, data.user.deposit_bonus);
            totalBonusView.setText(NumberFormatUtil.formatDecimal(2, totalBonus));
        }
    };

    private void initViews() {
        bonusUser = (InviteBonusModel.UserBean) getIntent().getSerializableExtra("data");
        users = new ArrayList<>();
        page = 1;
        noRecordText = getString(R.string.no_record);

        ImageButton leftButton = (ImageButton) this.findViewById(R.id.ib_top_left);
        recyclerView = (RecyclerView) this.findViewById(R.id.recycler_view);
        noRecordView = (TextView) this.findViewById(R.id.tv_no_record);
        invitedCountView = (TextView) this.findViewById(R.id.tv_invited_count);
        totalBonusView = (TextView) this.findViewById(R.id.tv_total_bonus);
        moreAwardsButton = (Button) this.findViewById(R.id.btn_get_more_awards);

        leftButton.setOnClickListener(clickListener);
        moreAwardsButton.setOnClickListener(clickListener);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        // The Intent value is shown right away, and with it set, loadUsers never requests the
        // bonus.
        if (bonusUser != null) {
            invitedCountView.setText(String.valueOf(bonusUser.invited_count));
            double totalBonus = MathUtils.add(bonusUser.invited_bonus, bonusUser.deposit_bonus);
            totalBonusView.setText(NumberFormatUtil.formatDecimal(2, totalBonus));
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!hasMore || loading) return;
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                int itemCount = recyclerView.getAdapter().getItemCount();
                // Loads once the last visible row is within the final two. E.g. with 20 items,
                // last visible 18 loads (18 < 18 is false), while last visible 17 returns.
                if (lastVisibleItemPosition < itemCount - 2) return;
                // Set before the request so further scroll events do not send duplicates.
                loading = true;
                // page is incremented before the request and is rolled back if the request
                // fails.
                ++page;
                loadUsers(page);
            }
        });
        // Divider inset of 12dp, converted to pixels.
        recyclerView.addItemDecoration(new DividerDecoration().setInsets(DensityUtils.dp2px(12f)));
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ib_top_left:
                    finish();
                    break;
                case R.id.btn_get_more_awards://分享赚钱 获取更多奖励
                    showShareDialog();
                    break;
            }
        }
    };

    private void showShareDialog() {
        if (shareDialog == null) {
            shareDialog = new InviteShareDialog(this);
        }
        // The QR content is prepared on every tap, while show is called only when the dialog is
        // not already showing.
        shareDialog.showInviteQr();
        if (!shareDialog.isShowing()) {
            shareDialog.show();
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Pending requests are cancelled so their callbacks do not run against a released screen.
        if (usersCall != null && !usersCall.isCanceled()) {
            usersCall.cancel();
        }
        if (bonusCall != null && !bonusCall.isCanceled()) {
            bonusCall.cancel();
        }
        if (shareDialog != null) {
            shareDialog.release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareDialog != null) {
            // Share results are passed to the share SDK only once the share dialog has been
            // created.
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reads the activity's users list directly, so its count follows that list.
     */
    private class RewardsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<InviteUserModel.UsersBean> items;
        Context context;

        RewardsAdapter(Context context, List<InviteUserModel.UsersBean> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RewardViewHolder(LayoutInflater.from(context).inflate(R.layout.item_rewards, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RewardViewHolder rewardHolder = (RewardViewHolder) holder;
            InviteUserModel.UsersBean item = items.get(position);

            // With a blank URL nothing is loaded, so a recycled row keeps the avatar it had
            // before.
            if (StringUtils.isNotBlank(item.avatar_url)) {
                ImageLoader2.loadPlain(context, (Object) item.avatar_url, (ImageView) rewardHolder.avatarView);
            }

            // A blank name shows as "- -".
            String name = StringUtils.isNotBlank(item.name) ? item.name : "- -";
            rewardHolder.nameView.setText(name);

            // Rows with status 1 show the fixed value 5 formatted by formatSigned, followed by "/"
            // and invited_amount when that is nonzero. Every other status shows "0.00".
            if (item.status == 1) {
                String reward = NumberFormatUtil.formatSigned(true, 2, 5);
                rewardHolder.rewardsView.setText(reward + (item.invited_amount != 0d ? "/" + item.invited_amount : ""));
            }
            else {
                rewardHolder.rewardsView.setText("0.00");
            }

            if (StringUtils.isNotBlank(item.created_at)) {
                try {
                    // created_at is parsed as ISO 8601 with a time zone and shown as yyyy-MM-dd. A
                    // parse failure is logged and leaves the time text unchanged.
                    Date date = DateFormatUtils.ISO_8601_EXTENDED_DATETIME_TIME_ZONE_FORMAT.parse(item.created_at);
                    String time = DateTimeHelper.formatDate(date, "yyyy-MM-dd");
                    rewardHolder.timeView.setText(time);
                }
                catch (Exception e) {
                    Logger.logError("RewardsAdapter", "onBindViewHolder: " + e.toString());
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Looks up the row's child views once, so binding does no further lookups.
         */
        class RewardViewHolder extends RecyclerView.ViewHolder {
            CircleImageView avatarView;
            TextView nameView;
            TextView rewardsView;
            TextView timeView;

            RewardViewHolder(View itemView) {
                super(itemView);
                avatarView = (CircleImageView) itemView.findViewById(R.id.iv_avatar);
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
                rewardsView = (TextView) itemView.findViewById(R.id.tv_rewards);
                timeView = (TextView) itemView.findViewById(R.id.tv_time);
            }
        }
    }
}
