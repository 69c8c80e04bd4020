/*
 * Shows an invite-friends page. onCreate wires the views and click handling, fills two fixed lists
 * from string resources, then requests the signed-in user's invite bonus. The bonus response puts
 * the invited count and the sum of the invited and deposit bonuses into two text views. The invite
 * buttons open a share dialog when a user is signed in; otherwise they start the login screen with
 * request code 1, and a result for that code reloads the bonus. onRelease cancels any pending
 * bonus request and frees the dialog and the share SDK.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.InviteBonusModel;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.UserApi;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.EventTracker;
import com.solbetia.xcfd.util.ImageLoader2;
import com.solbetia.xcfd.util.MathUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class InviteNewActivity extends BaseActivity {
    TextView rulesText;
    private RecyclerView welfareList;//我的福利recyclerview
    private RecyclerView ruleList;//活动规则recyclerview

    private TextView invitedCountText;//已邀请好友数
    private TextView totalBonusText;//我的奖励
    /**
     * Handle of the latest bonus request, kept so onRelease can cancel it; each successful
     * loadBonus call overwrites it.
     */
    private Call<InviteBonusModel> bonusCall;
    /**
     * Replaced by each bonus response that carries a user.
     */
    private InviteBonusModel.UserBean user;
    /**
     * Created on the first share tap and reused after that; released in onRelease.
     */
    private com.solbetia.xcfd.ui.dialog.InviteShareDialog inviteShareDialog;
    private NestedScrollView scrollView;

    /**
     * Runs when the bonus request started in loadBonus answers, and writes to views that initViews
     * looked up.
     */
    ResponseCallback<InviteBonusModel> bonusCallback = new ResponseCallback<InviteBonusModel>() {
        @Override
        public void onResp(InviteBonusModel resp, HeaderModel header) {
            // Ignores a response that arrives while the activity is finishing, so no views are
            // updated during teardown.
            if (isFinishing()) return;

            // A null response or a missing user leaves the count and total that are already on
            // screen.
            if (resp != null && resp.user != null) {
                user = resp.user;
                invitedCountText.setText(String.valueOf(resp.user.invited_count));
                // The total is the invited bonus plus the deposit bonus, formatted with precision
                // 2. For example, 3.5 and 10 give a total of 13.5 before formatting.
                double total  = MathUtils.add(resp.user.invited_bonus, resp.user.deposit_bonus);
                totalBonusText.setText(NumberFormatUtil.formatDecimal(2, total));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        // Clears the window's background drawable, so the content layout has to paint the whole
        // screen.
        getWindow().setBackgroundDrawable(null);

        // Order matters here. initData sets adapters on the lists found by initViews, and the
        // bonus callback writes into text views that initViews must already have assigned.
        initViews();
        initData();
        loadBonus();
    }

    private void initViews() {
        EventTracker.trackInviteFriend(mContext);

        scrollView = findViewById(R.id.my_scroll_view);
        ImageButton closeBtn = findViewById(R.id.ib_close);
        ImageView imageViewBg = findViewById(R.id.iv_bg);
        TextView tvRule = findViewById(R.id.tv_rul);
        invitedCountText = findViewById(R.id.tv_invited_count);
        totalBonusText = findViewById(R.id.tv_total_bonus);
        TextView inviteButton = findViewById(R.id.tv_invite_friend_to_make_money);
        TextView secondInviteButton = findViewById(R.id.tv_invite_friend_to_make_money_2);

        rulesText = findViewById(R.id.tv_activity_rules);
        welfareList = findViewById(R.id.my_welfare_recyclerview);
        ruleList = findViewById(R.id.rule_recycler_View);
        // Both lists sit inside the NestedScrollView. With nested scrolling off, the outer scroll
        // view moves the whole page instead of the lists scrolling on their own.
        welfareList.setNestedScrollingEnabled(false);
        ruleList.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        welfareList.setLayoutManager(layoutManager1);
        ruleList.setLayoutManager(layoutManager2);
        // Allowed because each adapter gets one fixed list that never changes after initData.
        welfareList.setHasFixedSize(true);
        ruleList.setHasFixedSize(true);

        closeBtn.setOnClickListener(clickListener);
        tvRule.setOnClickListener(clickListener);
        inviteButton.setOnClickListener(clickListener);
        secondInviteButton.setOnClickListener(clickListener);
        findViewById(R.id.see_reward_details).setOnClickListener(clickListener);
        // Puts an 8dp gap, converted to pixels, above every rule row. Welfare rows below get 7dp.
        ruleList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.top = DensityUtils.dpToPx(8f);
            }
        });
        welfareList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.top = DensityUtils.dpToPx(7f);
            }
        });

        // Loads the page background from the app's assets into the background view.
        ImageLoader2.loadAssetFile((Context) this, "bgs/invite_bg.png", (View) imageViewBg);
    }

    /**
     * Builds five reward rows and eleven rule lines. Each row is a map with the keys "content1"
     * and "content2", which RewardAdapter reads by name, so the keys here must match.
     */
    private void initData(){
        Map<String , String > items = new HashMap<>();
        List<Map<String, String>> datas = new ArrayList<>();
        items.put("content1", getString(R.string.real_name_authentication));
        items.put("content2", getString(R.string.bouns_5));
        datas.add(items);
        Map<String , String > items1 = new HashMap<>();
        items1.put("content1", getString(R.string.transaction_10000_usd));
        items1.put("content2", getString(R.string.invite_upgrade_2));
        datas.add(items1);
        Map<String , String > items2 = new HashMap<>();
        items2.put("content1", getString(R.string.competition_1_to_50));
        items2.put("content2", getString(R.string.cash_100_rmb));
        datas.add(items2);
        Map<String , String > items3 = new HashMap<>();
        items3.put("content1", getString(R.string.deposit));
        items3.put("content2", getString(R.string.return_cash_percent_4_to_percent_6));
        datas.add(items3);
        Map<String , String > items4 = new HashMap<>();
        items4.put("content1", getString(R.string.complete_tasks_1_to_4));
        items4.put("content2", getString(R.string.cost_200_and_iphoneX));
        datas.add(items4);

        List<String> rules = new ArrayList<>();
        // The two heading lines, the activity time and the disclaimer, are prefixed with one
        // ideographic space (U+3000) as a leading indent.
        rules.add("\u3000"+getString(R.string.activity_time));
        rules.add(getString(R.string.activity_award_1));
        rules.add(getString(R.string.activity_award_2));
        rules.add(getString(R.string.activity_award_3));
        rules.add(getString(R.string.activity_award_4));
        rules.add(getString(R.string.activity_award_5));
        rules.add("\u3000"+getString(R.string.invite_disclaimer));
        rules.add(getString(R.string.disclaimer_1));
        rules.add(getString(R.string.disclaimer_2));
        rules.add(getString(R.string.disclaimer_3));
        rules.add(getString(R.string.disclaimer_4));

        welfareList.setAdapter(new RewardAdapter(this, datas));
        ruleList.setAdapter(new InviteNewActivity.AwardRuleAdapter(this, rules));
    }

    /**
     * A request is sent only for a signed-in user. With no user, nothing is sent and bonusCall
     * keeps its previous value.
     */
    private void loadBonus() {
        if (getCurrentUser() != null) {
            bonusCall = UserApi.getInvitedBonus(getCurrentUser().authentication_token, bonusCallback);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.ib_close:
                    finish();
                    break;
                case R.id.tv_rul:
                    // Jumps the outer scroll view to the top position of the rules text.
                    scrollView.scrollTo(0, rulesText.getTop());
                    break;
                case R.id.tv_invite_friend_to_make_money:
                case R.id.tv_invite_friend_to_make_money_2:
                    if (getCurrentUser() != null) {
                        showShareDialog();
                    } else {
                        Intent intent= new Intent(InviteNewActivity.this,LoginRegisterActivity.class);
                        // Request code 1 is what onActivityResult checks before reloading the
                        // bonus after login.
                        startActivityForResult(intent,1);
                    }
                    break;
                case R.id.see_reward_details:
                    startActivity(new Intent(mActivity,InviteDetailActivity.class));
                    break;
            }
        }
    };

    /**
     * Reuses one dialog instance across taps and asks it to show the invite QR view each time.
     */
    private void showShareDialog() {
        if (inviteShareDialog == null) {
            inviteShareDialog = new com.solbetia.xcfd.ui.dialog.InviteShareDialog(this);
        }
        inviteShareDialog.showInviteQr();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands every result to the Umeng share SDK, which needs it to finish share flows started
        // from this activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Any return from the login screen reloads the bonus, whatever the result code. If the
        // user is now signed in, the count and total fill in.
        if (requestCode == 1) {
            loadBonus();
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Cancels only a request that exists and is not already cancelled. onRelease also frees
        // the dialog and the share SDK instance.
        if (bonusCall != null && !bonusCall.isCanceled()) {
            bonusCall.cancel();
        }
        if (inviteShareDialog != null) {
            inviteShareDialog.release();
        }
        UMShareAPI.get(this).release();
    }

    /**
     * 我的福利适配器RewardAdapter
     */
    private class RewardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Context context;
        List<Map<String, String>> items;
        /**
         * Marks the special row type. The default getItemViewType returns 0, so -1 cannot clash
         * with the normal rows.
         */
        private int specialViewType = -1;

        RewardAdapter(Context context, List<Map<String, String>> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == specialViewType) {
                view = LayoutInflater.from(context).inflate(R.layout.item_my_welfare_especially, parent, false);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.item_my_welfare, parent, false);
            }
            return new RewardViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            RewardViewHolder viewHolder = (RewardViewHolder) holder;
            // Looks up the row data by the adapter position. Numbering and icons use the bound
            // position, which is the same here because the list never changes.
            Map<String, String> data = items.get(holder.getAdapterPosition());
            // Rows are shown numbered from 1. Position 0 displays "1".
            viewHolder.numberText.setText(String.valueOf(position + 1));
            viewHolder.content1Text.setText(data.get("content1"));
            viewHolder.content2Text.setText(data.get("content2"));

            // With five rows, the hot icon appears only on the last row (position 4). The new icon
            // appears on the second and third rows (positions 1 and 2).
            viewHolder.hotIcon.setVisibility(position == items.size() - 1 ? View.VISIBLE : View.GONE);
            viewHolder.newIcon.setVisibility(position == 1 || position == 2 ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Only the fourth row (position 3) gets the special layout. All other rows fall back
            // to the default type 0.
            if (position == 3) {
                return specialViewType;
            }
            return super.getItemViewType(position);
        }

        /**
         * Both item layouts must contain all five of these ids, because onBindViewHolder uses
         * every one of them.
         */
        class RewardViewHolder extends RecyclerView.ViewHolder {

            TextView numberText;
            TextView content1Text;
            TextView content2Text;
            ImageView newIcon;
            ImageView hotIcon;

            RewardViewHolder(View itemView) {
                super(itemView);
                numberText = itemView.findViewById(R.id.tv_number);
                content1Text = itemView.findViewById(R.id.tv_content_1);
                content2Text = itemView.findViewById(R.id.tv_content_2);
                newIcon = itemView.findViewById(R.id.iv_new);
                hotIcon = itemView.findViewById(R.id.iv_hot);
            }
        }
    }

    /**
     * 活动规则适配器AwardRuleAdapter
     */
    private class AwardRuleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        Context context;
        List<String> rules;

        AwardRuleAdapter(Context context, List<String> rules) {
            this.context = context;
            this.rules = rules;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_award_rule, parent, false);
            return new AwardRuleViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            AwardRuleViewHolder viewHolder = (AwardRuleViewHolder) holder;
            // Each rule line is shown as it is, including the indented headings.
            viewHolder.ruleText.setText(rules.get(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return rules.size();
        }

        class AwardRuleViewHolder extends RecyclerView.ViewHolder {

            TextView ruleText;

            AwardRuleViewHolder(View itemView) {
                super(itemView);
                ruleText = itemView.findViewById(R.id.tv_award_rule);
            }
        }
    }

}
