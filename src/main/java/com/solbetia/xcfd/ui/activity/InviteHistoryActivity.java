/*
 * Shows the signed-in user's invitation rewards, the paged list of invited users, a fixed list of
 * reward rules, and a share dialog for sending invites. onCreate binds the views, then starts two
 * async requests: one fills the three bonus totals and the invite count, the other fills the first
 * page of invited users. The fields currentPage, hasMore and usersList are shared between the page
 * request callback and the tvHasMore click handler, which either loads the next page or collapses
 * back to page one. Opening the share dialog also requests a share URL and message, which the
 * share buttons read later.
 */
package com.solbetia.xcfd.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meiqia.meiqiasdk.util.MQUtils;
import com.solbetia.xcfd.Constants;
import com.solbetia.xcfd.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.InviteBonusModel;
import com.solbetia.xcfd.model.InviteUserModel;
import com.solbetia.xcfd.net.RequestCallback;
import com.solbetia.xcfd.net.requests.UserRequests;
import com.solbetia.xcfd.ui.toast.ToastUtil;
import com.solbetia.xcfd.ui.widget.CircleImageView;
import com.solbetia.xcfd.ui.widget.MyRecyclerView;
import com.solbetia.xcfd.ui.widget.MyScrollview;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.ImageLoaderUtil;
import com.solbetia.xcfd.util.MQUtil;
import com.solbetia.xcfd.util.MapParamsUtil;
import com.solbetia.xcfd.util.MathUtil;
import com.solbetia.xcfd.util.PhoneCallUtil;
import com.solbetia.xcfd.util.DensityUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The view fields are only set by initView, so every other method here needs it to have run first.
 */
public class InviteHistoryActivity extends BaseActivity {


    ImageButton ibTopLeft;
    ImageButton ibTopInvite;
    RelativeLayout rlTopTitle;

    TextView tvInviteToFriend;
    TextView tvRewardsRul;
    TextView tvHasMore;
    /**
     * Copied from the response header only when a page comes back with users; it decides whether a
     * tap on tvHasMore loads the next page or resets to page one.
     */
    private boolean hasMore;

    TextView tvMyRewardsAll;
    TextView tvRegistRewardsALL;
    TextView tvRechargeRewardsALL;
    MyRecyclerView recyclerView;
    TextView tvInviteNumber;

    LinearLayout llHaveInvite;
    LinearLayout llNoHistory;
    TextView tvSend;

    RelativeLayout rlSendInvite;

    RelativeLayout rlInviteRuleTitle;
    RecyclerView recyclerRules;
    MyScrollview scrollView;
    View verticalLine;
    TextView tvContactService;
    TextView tvCallPhone;




    /**
     * Built again on every page-one response; later pages only notify it.
     */
    private MyRecyclerRewardsAdapter myRecyclerRewardsAdapter;
    private MyRecyclerRuleAdapter recyclerRuleAdapter;
    /**
     * The adapter holds this same list object, so appending to it and calling notifyDataSetChanged
     * is enough to show new rows.
     */
    private List<InviteUserModel.UsersBean> usersList;
    private List<Map<String, String>> listData;
    /**
     * Scratch variable for initData; a new HashMap is assigned before each rule because the list
     * keeps each map by reference.
     */
    private Map<String, String> map;

    /**
     * One-based page index; tvHasMore increments it and resets it to 1.
     */
    private int currentPage;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_history);
        currentPage = 1;
        // Runs first because every later step reads view fields that it assigns.
        initView();
        // Both requests are async, so their callbacks may arrive in either order and after
        // initData and initLinstener have run.
        initBonusNet();
        initInvitedNet(currentPage);
        initData();
        initLinstener();
    }

    /**
     * The parameter shadows the field, so the callback tests the page that was requested rather
     * than whatever currentPage holds when the reply arrives.
     */
    private void initInvitedNet(final int currentPage) {
        // Request parameters are the page number and 3, built by MapParamsUtil.
        Map<String, Object> map = MapParamsUtil.getInstance().putParams(currentPage, 3);
        RequestCallback<InviteUserModel> callback = new RequestCallback<InviteUserModel>() {
            @Override
            public void onResp(InviteUserModel response, HeaderModel header) {

                // A missing or empty user list on any page, including a later one, swaps to the
                // no-history layout.
                if (response != null && response.users!=null &&response.users.size()>0 ){
                    llNoHistory.setVisibility(View.GONE);
                    llHaveInvite.setVisibility(View.VISIBLE);

                    hasMore = header.hasMore;
                    // With more pages the label reads "view more"; on the last page past page one
                    // it reads "back". On a single page with nothing more, the layout's own text
                    // stays.
                    if (hasMore) {
                        tvHasMore.setText("查看更多");
                    }else if (currentPage!=1){
                        tvHasMore.setText("返回");
                    }

                    // Page one replaces the list and attaches a fresh adapter. Page 2 with 3 new
                    // users appends them to the existing list, for example growing it from 3 to 6
                    // rows.
                    if (currentPage==1){
                        usersList = response.users;

                        myRecyclerRewardsAdapter = new MyRecyclerRewardsAdapter(usersList);
                        recyclerView.setAdapter(myRecyclerRewardsAdapter);
                    }else {
                        usersList.addAll(response.users);
                        myRecyclerRewardsAdapter.notifyDataSetChanged();
                    }


                }else {
                    llNoHistory.setVisibility(View.VISIBLE);
                    llHaveInvite.setVisibility(View.GONE);
                }

            }
        };
        UserRequests.invitedHistory(Constants.token, map, callback);
    }

    /**
     * Fills the deposit bonus, the registration bonus, the invite count and their sum from one
     * request.
     */
    private void initBonusNet() {
        RequestCallback<InviteBonusModel> callback = new RequestCallback<InviteBonusModel>() {
            @Override
            public void onResp(InviteBonusModel response, HeaderModel header) {

                // Both start at zero so the total still shows when only one bonus is applied.
                double depositBonus = 0.00;
                double invitedBonus = 0.00;

                if (response != null && response.user != null) {
                    if (String.valueOf(response.user.deposit_bonus) != null) {
                        tvRechargeRewardsALL.setText("$" + MathUtil.doubleLengthFormate(response.user.deposit_bonus, 2));
                        // The value is parsed back from its string form to get the double used in
                        // the total.
                        depositBonus = MathUtil.stringParseDouble(String.valueOf(response.user.deposit_bonus));
                    }

                    if (String.valueOf(response.user.invited_bonus) != null) {
                        tvRegistRewardsALL.setText("$" + MathUtil.doubleLengthFormate(response.user.invited_bonus, 2));
                        invitedBonus = MathUtil.stringParseDouble(String.valueOf(response.user.invited_bonus));
                    }
                    if (String.valueOf(response.user.invited_count)!=null){
                        tvInviteNumber.setText(String.valueOf(response.user.invited_count));
                    }

                    // The total is computed on the client from the two parsed values. For example,
                    // 12.5 and 5 sum to 17.5 before two-decimal formatting.
                    tvMyRewardsAll.setText("$" + MathUtil.doubleLengthFormate(depositBonus + invitedBonus , 2));
                }
            }
        };
        UserRequests.invitedBonus(Constants.token, callback);
    }

    /**
     * Looks up every view in the layout and gives each RecyclerView a layout manager.
     */
    private void initView() {
        ibTopLeft = (ImageButton) findViewById(R.id.ib_top_left);
        ibTopInvite = (ImageButton) findViewById(R.id.ib_top_invite);
        rlTopTitle = (RelativeLayout) findViewById(R.id.rl_top_title);

        tvInviteToFriend = (TextView) findViewById(R.id.tv_invite_to_friend);
        tvRewardsRul = (TextView) findViewById(R.id.tv_rewards_rul);

        tvMyRewardsAll = (TextView) findViewById(R.id.tv_my_rewards_all);
        tvRegistRewardsALL = (TextView) findViewById(R.id.tv_regist_rewards_all);
        tvRechargeRewardsALL = (TextView) findViewById(R.id.tv_recharge_rewards_all);

        recyclerView = (MyRecyclerView) findViewById(R.id.recycler_View);
        tvInviteNumber = (TextView) findViewById(R.id.tv_invite_number);
        tvHasMore = (TextView) findViewById(R.id.tv_has_more);

        llHaveInvite = (LinearLayout) findViewById(R.id.ll_have_invite);
        llNoHistory = (LinearLayout) findViewById(R.id.ll_no_history);
        tvSend = (TextView) findViewById(R.id.tv_send);
        rlSendInvite = (RelativeLayout) findViewById(R.id.rl_send_invite);

        rlInviteRuleTitle = (RelativeLayout) findViewById(R.id.rl_invite_rule_title);
        recyclerRules = (RecyclerView) findViewById(R.id.recycler_rules);
        scrollView = (MyScrollview) findViewById(R.id.scroll_View);
        verticalLine = findViewById(R.id.vertical_line);
        tvContactService = (TextView) findViewById(R.id.tv_contact_service);
        tvCallPhone = (TextView) findViewById(R.id.tv_call_phone);


        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that item changes do not alter its own size, so it can skip full
        // relayouts when rows change.
        recyclerView.setHasFixedSize(true);

        // A second manager is needed because a LayoutManager can be attached to only one
        // RecyclerView at a time.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerRules.setLayoutManager(linearLayoutManager);

    }

    /**
     * All eight views share one listener, which dispatches by view id.
     */
    private void initLinstener() {
        ibTopLeft.setOnClickListener(onClickListener);
        tvRewardsRul.setOnClickListener(onClickListener);
        tvContactService.setOnClickListener(onClickListener);
        tvCallPhone.setOnClickListener(onClickListener);
        tvHasMore.setOnClickListener(onClickListener);
        rlSendInvite.setOnClickListener(onClickListener);
        ibTopInvite.setOnClickListener(onClickListener);
        tvInviteToFriend.setOnClickListener(onClickListener);

    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.ib_top_left:
                    finish();
                    // Called right after finish so the slide-out animation replaces the default
                    // transition.
                    overridePendingTransition(R.anim.new_dync_in_from_left, R.anim.new_dync_out_to_right);
                    break;
                case R.id.ib_top_invite:
                    showOptionDialog();

                    break;
                case R.id.tv_invite_to_friend:
                    showOptionDialog();

                    break;
                case R.id.tv_rewards_rul:
                    // Scrolls the page so the rules title sits just below the status bar and the
                    // top title bar. For example, a title at screen y 1500 with a 60 px status bar
                    // and a 120 px title bar gives scrollTo y 1320.
                    int location[] = new int[2];
                    rlInviteRuleTitle.getLocationOnScreen(location);
                    Logger.logDebug("InviteHistoryActivity","view 坐标X: " + location[0] + "坐标Y: "+location[1] + "标题高度"+rlTopTitle.getHeight());
                    scrollView.scrollTo(0,location[1]-DensityUtils.getStatusBarHeight()-rlTopTitle.getHeight());
                    break;

                case R.id.tv_has_more:
                    // With more pages this requests the next one, and the callback appends it.
                    if (hasMore){
                        currentPage++;
                        initInvitedNet(currentPage);
                    }else {
                        // With no more pages, page one only toasts "no more". Past page one the
                        // list is cleared and page one is fetched again, collapsing the list back
                        // to its first page.
                        if (currentPage==1){
                            ToastUtil.showShortToast("没有更多了");
                        }else {
                            usersList.clear();
                            myRecyclerRewardsAdapter.notifyDataSetChanged();
                            currentPage=1;
                            initInvitedNet(currentPage);
                        }
                    }

                    break;
                case R.id.rl_send_invite:
                    showOptionDialog();
                    break;
                case R.id.tv_contact_service:
                    MQUtil.conversationWrapper(InviteHistoryActivity.this);
                    break;
                case R.id.tv_call_phone:

                    // onRequestPermissionsResult repeats this same call when request code 10000 is
                    // granted.
                    PhoneCallUtil.permissionCall(InviteHistoryActivity.this,getResources().getString(R.string.service_tel));
                    break;
            }
        }
    };

    /**
     * Binds invited users to rows, reading the same list object as usersList.
     */
    class MyRecyclerRewardsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<InviteUserModel.UsersBean> users;

        public MyRecyclerRewardsAdapter(List<InviteUserModel.UsersBean> users) {
            this.users = users;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so layout_ attributes on the item's root are not applied
            // against the RecyclerView.
            return new RewardsViewHolder(View.inflate(InviteHistoryActivity.this, R.layout.item_has_invited, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RewardsViewHolder rewardsViewHolder = (RewardsViewHolder) holder;

            // Each field is set only when present; a recycled holder keeps the previous row's
            // value for a field that is skipped.
            if (!TextUtils.isEmpty(users.get(position).avatar_url)){
                ImageLoaderUtil.displayImage(users.get(position).avatar_url,rewardsViewHolder.ivAvatar);
            }
            if (!TextUtils.isEmpty(users.get(position).name)){
                rewardsViewHolder.tvName.setText(users.get(position).name);
            }
            if (!TextUtils.isEmpty(String.valueOf(users.get(position).invited_amount))){
                rewardsViewHolder.tvRechargeRewards.setText("$"+MathUtil.doubleLengthFormate(users.get(position).invited_amount,2) );
            }

            if (!TextUtils.isEmpty(users.get(position).created_at)){
                // Shows only the first ten characters of created_at, so a non-empty value needs at
                // least ten characters.
                rewardsViewHolder.tvTime.setText(users.get(position).created_at.substring(0,10));
            }

            // Status 0 shows "processing" in grey, 1 shows "valid" in the theme colour with the
            // red frame, and 2 shows "invalid" in grey. Any other value leaves the holder's
            // previous text and style.
            switch (users.get(position).status){

                case 0:
                    rewardsViewHolder.tvValidAndInvalid.setText("处理中");
                    rewardsViewHolder.tvValidAndInvalid.setTextColor(getResources().getColor(R.color.color_99));
                    rewardsViewHolder.tvValidAndInvalid.setBackgroundResource(R.drawable.shape_rectangle_no_corners);

                    break;
                case 1:
                    rewardsViewHolder.tvValidAndInvalid.setText("有效");
                    rewardsViewHolder.tvValidAndInvalid.setTextColor(getResources().getColor(R.color.theme_color));
                    rewardsViewHolder.tvValidAndInvalid.setBackgroundResource(R.drawable.shape_rectangle_no_corners_color_red);
                    break;
                case 2:
                    rewardsViewHolder.tvValidAndInvalid.setText("无效");
                    rewardsViewHolder.tvValidAndInvalid.setTextColor(getResources().getColor(R.color.color_99));
                    rewardsViewHolder.tvValidAndInvalid.setBackgroundResource(R.drawable.shape_rectangle_no_corners );
                    break;
            }

        }

        @Override
        public int getItemCount() {
            return users.size();
        }

        /**
         * Caches the five row views looked up once per inflated item.
         */
        class RewardsViewHolder extends RecyclerView.ViewHolder {

            CircleImageView ivAvatar;
            TextView tvName;
            TextView tvRechargeRewards;
            TextView tvValidAndInvalid;
            TextView tvTime;
            RewardsViewHolder(View view) {
                super(view);
                ivAvatar = (CircleImageView) view.findViewById(R.id.iv_avatar);
                tvName = (TextView) view.findViewById(R.id.tv_name);
                tvRechargeRewards = (TextView) view.findViewById(R.id.tv_recharge_rewards);
                tvValidAndInvalid = (TextView) view.findViewById(R.id.tv_valid_and_invalid);
                tvTime = (TextView) view.findViewById(R.id.tv_time);

            }
        }
    }
    /**
     * Replaced on every showOptionDialog call; the dialog button listener dismisses whichever
     * instance is current.
     */
    private Dialog chooseDialog;
    ImageButton ibInviteSina;
    ImageButton ibInviteWx;
    ImageButton ibInviteWxCircle;
    ImageButton ibInviteQQ;
    ImageButton ibInviteQQZone;
    ImageButton ibInviteQrCode;

    /**
     * The dialog is built and shown first, then its buttons are wired, then the share data is
     * requested. Until that reply arrives, shareUrl and shareMsg keep their previous values, or
     * null on first use.
     */
    private void showOptionDialog() {
        View view = View.inflate(this, R.layout.invite_friend_choose_dialog, null);
        processData(view);

        ibInviteSina = (ImageButton) view.findViewById(R.id.ib_invite_sina);
        ibInviteWx = (ImageButton) view.findViewById(R.id.ib_invite_wx);
        ibInviteWxCircle = (ImageButton) view.findViewById(R.id.ib_invite_wx_circle);
        ibInviteQQ = (ImageButton) view.findViewById(R.id.ib_invite_qq);
        ibInviteQQZone = (ImageButton) view.findViewById(R.id.ib_invite_qq_zone);
        ibInviteQrCode = (ImageButton) view.findViewById(R.id.ib_invite_qr_code);

        ibInviteSina.setOnClickListener(onDialogClickListener);
        ibInviteWx.setOnClickListener(onDialogClickListener);
        ibInviteWxCircle.setOnClickListener(onDialogClickListener);
        ibInviteQQ.setOnClickListener(onDialogClickListener);
        ibInviteQQZone.setOnClickListener(onDialogClickListener);
        ibInviteQrCode.setOnClickListener(onDialogClickListener);

        initShareNet();

    }

    /**
     * Written by the share request callback; read by directShare and by the QR code button.
     */
    private String shareUrl;
    private String shareMsg;

    /**
     * Created lazily once and reused for every share request.
     */
    RequestCallback<BaseModel> callback;

    private void initShareNet() {
        // With no user model the request is skipped, so the share fields keep whatever they held
        // before.
        if (SolbeTiaApplication.getInstance().getUserModel() != null ) {

            if (callback==null){
                callback = new RequestCallback<BaseModel>() {
                    @Override
                    public void onResp(BaseModel response, HeaderModel headerModel) {
                        if (response != null) {
                            shareUrl = response.url;
                            shareMsg = response.msg;
                        }
                    }
                };

            }
            UserRequests.getUmengShare(Constants.token, callback);
        }

    }

    /**
     * Each share button shares to its SHARE_MEDIA platform and then closes the dialog; the QR code
     * button opens ActivityQrCodeInvite with the share URL under the extra "URL".
     */
    View.OnClickListener onDialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ib_invite_sina:
                    directShare(SHARE_MEDIA.SINA);
                    chooseDialog.dismiss();
                    break;
                case R.id.ib_invite_wx:
                    directShare(SHARE_MEDIA.WEIXIN);
                    chooseDialog.dismiss();
                    break;

                case R.id.ib_invite_wx_circle:
                    directShare(SHARE_MEDIA.WEIXIN_CIRCLE);
                    chooseDialog.dismiss();
                    break;

                case R.id.ib_invite_qq_zone:
                    directShare(SHARE_MEDIA.QZONE);
                    chooseDialog.dismiss();
                    break;

                case R.id.ib_invite_qq:
                    directShare(SHARE_MEDIA.QQ);
                    chooseDialog.dismiss();
                    break;

                case R.id.ib_invite_qr_code:

                    Intent intent = new Intent(InviteHistoryActivity.this, ActivityQrCodeInvite.class);
                    intent.putExtra("URL", shareUrl);
                    startActivity(intent);
                    chooseDialog.dismiss();
                    break;

            }

        }
    };


    /**
     * Reports the share outcome to the user as a short toast for success, error or cancel.
     */
    UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            ToastUtil.showShortToast("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            ToastUtil.showShortToast("分享失败");

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            ToastUtil.showShortToast("取消分享");

        }
    };

    /**
     * Builds a share with a fixed title, the launcher icon as image, and the current shareMsg and
     * shareUrl, then starts it with umShareListener as callback.
     */
    private void directShare(SHARE_MEDIA platform) {

        ShareAction action = new ShareAction(InviteHistoryActivity.this);
        action.setPlatform(platform);
        action.withTitle("星盈实盘");
        action.withText(shareMsg);
        action.withTargetUrl(shareUrl);
        action.withMedia(new UMImage(InviteHistoryActivity.this, R.drawable.ic_launch));
        action.setListenerList(umShareListener);
        action.share();
    }

    /**
     * Creates the styled dialog, sizes it full-width and content-high with the menu animation, and
     * shows it. The y offset equal to the display height pushes it toward the bottom of the
     * screen.
     */
    private void processData(View view) {
        // 进入、退出动画设置
        chooseDialog = new Dialog(this, R.style.DialogStyle); // 创建自定义样式Dialog
        chooseDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)); // 设置布局
        Window window = chooseDialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.x = 0;
        wlp.y = getWindowManager().getDefaultDisplay().getHeight();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Pushes the edited attributes to the dialog's window so the size and offset take effect.
        chooseDialog.onWindowAttributesChanged(wlp);
        chooseDialog.setCanceledOnTouchOutside(true);
        chooseDialog.show();

    }

    /**
     * Builds five fixed rule entries under the keys title, titleExplain, content1 and content2.
     * Only the third entry has titleExplain, and the third and fifth have no content2, so their
     * second block is hidden.
     */
    private void initData() {
        listData = new ArrayList<>();
        map = new HashMap<>();
        map.put("title", "邀请者奖励");
        map.put("content1", "好友有效注册赠送5美元赠金,每月30美金封顶");
        map.put("content2", "根据受邀者每月充值金额（美元）获得奖金：\n 1）充值金额（0-799）×2%\n 2）充值金额（800-1499）×4%\n 3）充值金额（1500-2999）×5%\n 4）充值金额（3000及以上）×6%\n 注：以上奖金为50%现金+50%赠金");
        listData.add(map);

        map = new HashMap<>();
        map.put("title", "受邀者奖励");
        map.put("content1", "有效注册额外加送5美元赠金");
        map.put("content2", "首次充值金额（美元）按照充值量赠送：\n 1）首次充值金额（100-199）；奖励10美元\n 2）首次充值金额（200-499）；奖励20美元\n 3）首次充值金额（500以上）；奖励50美元\n 注：以上奖金为50%现金+50%赠金");
        listData.add(map);

        map = new HashMap<>();
        map.put("title", "充值时效");
        map.put("titleExplain", "（ A为邀请者 B为应邀者）");
        map.put("content1", "B注册后90天内的充值金额可作为A的提成基数,逾期A不再提成");
        listData.add(map);

        map = new HashMap<>();
        map.put("title", "奖励结算");
        map.put("content1", "奖励的资金大于$10时自动结算到你的实盘账户");
        map.put("content2", "奖励结算月结（月初工作日）");
        listData.add(map);

        map = new HashMap<>();
        map.put("title", "特别说明");
        map.put("content1", "如采用特殊技术手段,或是推荐的好友身份异常,一经核实,星盈保留拒绝支付奖励的权利");
        listData.add(map);


        recyclerRuleAdapter = new MyRecyclerRuleAdapter(listData);
        recyclerRules.setAdapter(recyclerRuleAdapter);
    }

    /**
     * Binds the rule maps to rows, with the second content block and its number label shown only
     * when content2 exists.
     */
    class MyRecyclerRuleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        List<Map<String, String>> listRules;

        public MyRecyclerRuleAdapter(List<Map<String, String>> listData) {
            this.listRules = listData;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RuleViewHolder(View.inflate(InviteHistoryActivity.this, R.layout.item_rewards_rule, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            RuleViewHolder ruleViewHolder = (RuleViewHolder) holder;
            // The last row hides its bottom divider. The other branch shows it again because
            // holders are recycled between positions.
            if (position==listRules.size()-1){
                ruleViewHolder.itemRuleBottomLine.setVisibility(View.GONE);
            }else {
                ruleViewHolder.itemRuleBottomLine.setVisibility(View.VISIBLE);
            }
            Map<String, String> map = listRules.get(position);
            // Text is set only when its key is present; an absent key leaves the view's existing
            // text.
            if (map.get("title")!=null){
                ruleViewHolder.tvRuleType.setText(map.get("title"));
            }
            if (map.get("titleExplain")!=null){
                ruleViewHolder.tvRuleTypeExplain.setText(map.get("titleExplain"));
            }
            if (map.get("content1")!=null){
                ruleViewHolder.tvRuleContent1.setText(map.get("content1"));
            }

            // The number label and the second block are toggled together. For example, the
            // "recharge timing" entry has no content2, so both are gone.
            if (map.get("content2")!=null){
                ruleViewHolder.tvNumber1.setVisibility(View.VISIBLE);
                ruleViewHolder.llContent2.setVisibility(View.VISIBLE);
                ruleViewHolder.tvRuleContent2.setText(map.get("content2"));
            }else {
                ruleViewHolder.tvNumber1.setVisibility(View.GONE);
                ruleViewHolder.llContent2.setVisibility(View.GONE);
            }


            // New params are built on every bind. The top margin is 12 dp only above LOLLIPOP, so
            // API 21 gets 0 and API 22 gets 12 dp.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

            if (Build.VERSION.SDK_INT> Build.VERSION_CODES.LOLLIPOP){

                lp.topMargin = DensityUtils.dp2px(12);
            }else {
                lp.topMargin = 0;
            }


            ruleViewHolder.llContent2.setLayoutParams(lp);
        }

        @Override
        public int getItemCount() {
            return listRules.size();
        }

        class RuleViewHolder extends RecyclerView.ViewHolder {
            TextView tvRuleType;
            TextView tvRuleTypeExplain;
            TextView tvNumber1;
            TextView tvRuleContent1;
            LinearLayout llContent1;
            TextView tvRuleContent2;
            LinearLayout llContent2;
            View itemRuleBottomLine;
            public RuleViewHolder(View view) {
                super(view);
                tvRuleType = (TextView) view.findViewById(R.id.tv_rule_type);
                tvRuleTypeExplain= (TextView) view.findViewById(R.id.tv_rule_type_explain);
                tvNumber1 = (TextView) view.findViewById(R.id.tv_number1);
                tvRuleContent1 = (TextView) view.findViewById(R.id.tv_rule_content_1);
                llContent1 = (LinearLayout) view.findViewById(R.id.ll_content_1);
                tvRuleContent2 = (TextView) view.findViewById(R.id.tv_rule_content_2);
                llContent2 = (LinearLayout) view.findViewById(R.id.ll_content_2);
                itemRuleBottomLine = view.findViewById(R.id.item_rule_bottom_line);

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            // Request code 1111 reopens the customer-service conversation, or shows the SDK's
            // no-storage-permission message.
            case 1111:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    MQUtil.conversationWrapper(InviteHistoryActivity.this);
                } else {
                    MQUtils.show(InviteHistoryActivity.this, R.string.mq_sdcard_no_permission);
                }
                break;
            // Request code 10000 repeats the service phone call, or toasts that there is no
            // permission for direct calling.
            case 10000:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PhoneCallUtil.permissionCall(InviteHistoryActivity.this,getResources().getString(R.string.service_tel));
                } else {
                    ToastUtil.showShortToast("当前没有直拨电话权限");
                }
                break;
        }
    }
}
