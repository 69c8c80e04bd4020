/*
 * Shows another user's profile (name, avatar, monthly profit rate, win rate, day maximum profit)
 * and the list of products that user has traded. Each pull-down refresh sends two requests, one
 * for the user record and one for the product list, and each callback fills its own part of the
 * screen. The follow button's current label decides whether a tap follows or unfollows. The follow
 * callbacks update that label and the cached UserModel, then post a FollowEvent on Constants.bus.
 * Tapping a product row opens TradeDetailActivty with the product and this user's id.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbetia.xcfd.Constants;
import com.solbetia.xcfd.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.adapter.itemlayout.ItemTradeProductLayout;
import com.solbetia.xcfd.interfaces.PullDownRefreshListener;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.ProductTradeModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.net.RequestCallback;
import com.solbetia.xcfd.net.requests.UserRequests;
import com.solbetia.xcfd.ottoevent.FollowEvent;
import com.solbetia.xcfd.ui.toast.ToastUtil;
import com.solbetia.xcfd.ui.widget.recyclerview.HeaderFooterRecyclerView;
import com.solbetia.xcfd.ui.widget.recyclerview.RecyclerSwipeLayout;
import com.solbetia.xcfd.util.ImageLoaderUtil;
import com.solbetia.xcfd.util.MathUtil;

import java.util.List;

public class UserInfoActivity extends BaseActivity {

    private TextView tvFollow;
    private TextView tvMsterName;
    private TextView tvLetter;
    private ImageView ivBack;
    private ImageView ivAvatar;
    private TextView tvMonthlyProfitRate;
    private TextView tvWinrate;
    private TextView tvDayMaxProfitRate;
    private RecyclerSwipeLayout swipeLayout;
    private HeaderFooterRecyclerView recyclerList;
    private TradeProductAdapter adapter;
    /**
     * User whose profile is shown, taken from the "id" extra; the logged-in viewer's id and token
     * are kept separately in id and token.
     */
    private String userId;
    private RequestCallback<ListsModel.TradeProductList> tradeCallback;
    private RequestCallback<ListsModel.User> userCallback;
    private RequestCallback<BaseModel> followCallback;
    private RequestCallback<BaseModel> unfollowCallback;
    /**
     * Set by the latest successful user-info response and read by the letter button and the follow
     * callbacks, so it stays null until that first response arrives.
     */
    private UserModel user;
    private String id;
    private String token;
    private View userInfoTopLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_layout);
        initNetwork();
        initView();
        // The viewer's id and token are captured once here; a null id means nobody is logged in,
        // and userCallback compares id against the profile to detect the viewer's own page.
        if (SolbeTiaApplication.getInstance().getUserModel() != null) {
            id = SolbeTiaApplication.getInstance().getUserModel().id;
            token = SolbeTiaApplication.getInstance().getUserModel().authentication_token;
        } else {
            id = null;
            token = null;
        }
        // Started only after id and token are set, because the user-info callback compares against
        // id.
        swipeLayout.autoRefresh();

    }

    private void initView() {
        swipeLayout = (RecyclerSwipeLayout) findViewById(R.id.swipe_layout);
        recyclerList = swipeLayout.getRecyclerView();

        tvFollow = (TextView) findViewById(R.id.tv_follow);
        tvMsterName = (TextView) findViewById(R.id.tv_master_name);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivAvatar = (ImageView) findViewById(R.id.iv_superman_pic);
        tvMonthlyProfitRate = (TextView) findViewById(R.id.tv_superman_monthly_profit_rate);
        tvWinrate = (TextView) findViewById(R.id.tv_superman_total_win_rate);
        tvDayMaxProfitRate = (TextView) findViewById(R.id.tv_superman_day_max_profit_rate);
        tvLetter = (TextView) findViewById(R.id.tv_letter);
        this.userInfoTopLayout = findViewById(R.id.user_info_top_layout);
        ImageLoaderUtil.displayAsset("bgs/user_info_bg_pto.png",userInfoTopLayout);

        initListener();
    }

    private void initListener() {
        swipeLayout.setPullDownRefreshListener(new PullDownRefreshListener() {
            @Override
            public void onPullDown() {
                // Two independent requests are fired; each callback calls stopRefreshing, so the
                // spinner stops at whichever one answers first.
                UserRequests.getUserInfo(Constants.token, userId, userCallback);
                UserRequests.getTradeProduct(userId, tradeCallback);
            }
        });
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_back:

                        finish();
                        overridePendingTransition(R.anim.new_dync_in_from_left, R.anim.new_dync_out_to_right);
                        break;
                    case R.id.tv_follow:
                        // Following needs a login: a logged-out tap opens the login screen and
                        // returns before any request is sent.
                        if (SolbeTiaApplication.getInstance().getUserModel() == null) {
                            startActivity(new Intent(UserInfoActivity.this, ActivityLogin.class));
                            return;
                        }
                        // The label chooses the request, so it must match the exact strings set by
                        // userCallback and the follow callbacks; any other text does nothing.
                        if (tvFollow.getText().equals("+关注")) {

                            UserRequests.follow(followCallback, token, userId);
                        } else if (tvFollow.getText().equals("已关注")) {
                            UserRequests.unfollow(unfollowCallback, token, userId);
                        }
                        break;
                    case R.id.tv_letter:
                        // Unlike the follow branch, this one falls through to the slide animation
                        // whether it opened the login screen or the conversation.
                        if (SolbeTiaApplication.getInstance().getUserModel() == null) {
                            UserInfoActivity.this.startActivity(new Intent(UserInfoActivity.this, ActivityLogin.class));
                        } else {
                            Intent intent = new Intent(UserInfoActivity.this, ActivityConversation.class);
                            intent.putExtra("id", userId);
                            // user.name comes from the latest successful user-info response.
                            intent.putExtra("name", user.name);
                            startActivity(intent);
                        }
                        overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
                        break;
                    default:
                        break;
                }
            }
        };
        tvFollow.setOnClickListener(onClickListener);
        ivBack.setOnClickListener(onClickListener);
        tvLetter.setOnClickListener(onClickListener);
    }

    private void initNetwork() {
        userId = getIntent().getStringExtra("id");
        userCallback = new RequestCallback<ListsModel.User>() {
            @Override
            public void onResp(ListsModel.User response, HeaderModel header) {
                swipeLayout.stopRefreshing();
                if (header.success) {
                    user = response.user;
                    tvMsterName.setText(user.name);
                    ImageLoaderUtil.displayImage(user.avatar_url, ivAvatar);

                    // When the viewer opens their own profile (id equal to user.id), both the
                    // follow and message buttons are hidden; otherwise the follow label reflects
                    // user.follow.
                    if (id != null && id.equals(user.id)) {
                        tvFollow.setVisibility(View.GONE);
                        tvLetter.setVisibility(View.GONE);
                    } else {

                        if (user.follow) {
                            tvFollow.setText("已关注");
                        } else {
                            tvFollow.setText("+关注");
                        }
                        tvFollow.setVisibility(View.VISIBLE);
                        tvLetter.setVisibility(View.VISIBLE);
                    }


                     /*
                    * 月收益率
                    * */
                    if (user.month_profit_rate == 0 || "".equals(user.month_profit_rate)) {
                        tvMonthlyProfitRate.setText("- -");
                    } else {
                        // A non-zero rate is formatted by MathUtil.doubleLengthFormate with
                        // argument 1 and given a % suffix, while zero shows the "- -" placeholder.
                        tvMonthlyProfitRate.setText(MathUtil.doubleLengthFormate(user.month_profit_rate, 1) + "%");
                    }
                    /*
                    * 胜率
                    * */
                    if (user.winning_percentage == 0 || "".equals(user.winning_percentage)) {
                        // Unlike the other two figures, a zero win rate leaves the field empty
                        // instead of showing "- -".
                        tvWinrate.setText("");
                    } else {
                        tvWinrate.setText(MathUtil.doubleLengthFormate(user.winning_percentage, 1) + "%");
                    }
                    /*
                    * 日最大收益
                    * */
                    if (user.max_profit == 0 || "".equals(user.max_profit)) {
                        tvDayMaxProfitRate.setText("- -");
                    } else {
                        tvDayMaxProfitRate.setText(MathUtil.doubleLengthFormate(user.max_profit, 1) + "%");
                    }
                }
            }
        };
        tradeCallback = new RequestCallback<ListsModel.TradeProductList>() {
            @Override
            public void onResp(ListsModel.TradeProductList response, HeaderModel header) {
                swipeLayout.stopRefreshing();
                if (header.success) {
                    // The first success creates and attaches the adapter, and later refreshes
                    // replace the whole product list, since this screen does no paging.
                    if (adapter == null) {
                        adapter = new TradeProductAdapter(response.products);
                        recyclerList.setAdapter(adapter);
                    } else {
                        adapter.setData(response.products);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };
        followCallback = new RequestCallback<BaseModel>() {
            @Override
            public void onResp(BaseModel response, HeaderModel headerModel) {
                // On success the label, the model flag and a FollowEvent tagged with this
                // activity's simple class name all change together. On failure only a toast
                // appears and the label keeps its text, so the tap can be retried.
                if (headerModel.success) {
                    tvFollow.setText("已关注");
                    user.follow = true;
                    Constants.bus.post(new FollowEvent(user,UserInfoActivity.this.getClass().getSimpleName()));
                    ToastUtil.showShortToast("关注成功");
                } else {

                    ToastUtil.showShortToast("关注失败，请重试");
                }
            }
        };
        unfollowCallback = new RequestCallback<BaseModel>() {
            @Override
            public void onResp(BaseModel response, HeaderModel headerModel) {
                // Mirror of the follow callback: it returns the label to "+关注", so the next tap
                // follows again.
                if (headerModel.success) {
                    tvFollow.setText("+关注");
                    user.follow = false;
                    Constants.bus.post(new FollowEvent(user,UserInfoActivity.this.getClass().getSimpleName()));
                    ToastUtil.showShortToast("取消关注成功");
                } else {
                    ToastUtil.showShortToast("取消关注失败，请重试");

                }
            }
        };
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result for request code 100 reruns the pull-down refresh.
        if(requestCode == 100) {
            swipeLayout.autoRefresh();

        }

        // A result code equal to R.layout.fragment_deal is passed on as this activity's own result
        // before it finishes, so it travels further back to the caller.
        if (resultCode == R.layout.fragment_deal) {
            setResult(R.layout.fragment_deal);
            finish();

        }
    }



    /**
     * Lists the products this user has traded; each row is an ItemTradeProductLayout, and tapping
     * it opens that product's trade detail.
     */
    private class TradeProductAdapter extends HeaderFooterRecyclerView.HeaderFooterAdapter<ProductTradeModel> {

        public TradeProductAdapter(List<ProductTradeModel> data) {
            super(data);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(new ItemTradeProductLayout(UserInfoActivity.this));
        }

        /**
         * Besides binding the view, the product is stored in the holder, because holders are
         * reused and the click handler needs the row's current product.
         */
        @Override
        public void onBindHolder(RecyclerView.ViewHolder holder, int position, ProductTradeModel data) {
            ((ItemTradeProductLayout) holder.itemView).bind(data);
            ((ViewHolder) holder).data = data;
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ProductTradeModel data;

            public ViewHolder(View itemView) {
                super(itemView);
                // The holder acts as its own click listener and registers itself once, when it is
                // created.
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserInfoActivity.this, TradeDetailActivty.class);
                Bundle bundle = new Bundle();
                // The keys "data" and "id" are the ones TradeDetailActivty reads for the product
                // and the user.
                bundle.putSerializable("data", data);
                bundle.putString("id", userId);
                intent.putExtras(bundle);
                // Started for a result with request code 0.
                UserInfoActivity.this.startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
            }
        }
    }
}
