/*
 * Shows one user's public trading profile: a header with the user's stats, follow and chat
 * actions, a paging card of open positions and a pie chart of the most-traded products, above a
 * list of per-product trade results. onCreate builds the header and list, wires the listeners,
 * then fires three independent network requests for the user, the positions and the products. Each
 * response fills its own part of the header or list when it arrives. The products list is shared
 * by reference between the adapter and the chart code. The fragments list is shared by the pager,
 * the page counter and a five-second timer that advances the pager. Follow state is read back from
 * the follow button's text, and onRelease cancels the user and product calls and stops the timer.
 */
package com.solbetia.xcfd.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.xcfd.Constants;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.MBaseQuickAdapter;
import com.solbetia.xcfd.adapter.OrderMapper;
import com.solbetia.xcfd.adapter.commonAdapter.MyFragmentPagerAdapter;
import com.solbetia.xcfd.event.UserEvent;
import com.solbetia.xcfd.event2.ValueEvent;
import com.solbetia.xcfd.im.cache.ImUserUtil;
import com.solbetia.xcfd.im.ui.activity.P2PTopicActivity;
import com.solbetia.xcfd.im.util.TopicHelp;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.HoldPostions;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.ProductTradeModel;
import com.solbetia.xcfd.model.ShareOrder;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.UserApi;
import com.solbetia.xcfd.ui.dialog.BottomConfirmDialog;
import com.solbetia.xcfd.ui.dialog.PhotoPreviewDialog;
import com.solbetia.xcfd.ui.fragment.TradeAnalyzeHoldFragment;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.view.TradeAnalyze.PieChartView;
import com.solbetia.xcfd.ui.view.TradeAnalyze.PieSlice;
import com.solbetia.xcfd.ui.widget.CircleImageView;
import com.solbetia.xcfd.ui.widget.skin.widget.SkinDividerDecoration;
import com.solbetia.xcfd.util.BaseOnPageChangeListener;
import com.solbetia.xcfd.util.EventTracker;
import com.solbetia.xcfd.util.ImageLoader2;
import com.solbetia.xcfd.util.ListUtils;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.RxBus;
import com.solbetia.xcfd.util.RxSchedulers;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;

/**
 * @describe:交易分析
 */
public class TradeAnalyzeActivity extends ExtendBaseActivity {
    /**
     * Intent extra holding the entry-point code parsed in start(); handleIntent reads it back with
     * -1 as the default when it is absent.
     */
    private final static String KEY_EVENT_INTENT = "KEY_EVENT_INTENT";
    /**
     * Id of the profiled user, read from the "id" extra; the requests and the screens launched
     * from here all use it.
     */
    private String userId;
    private ImageView backIcon;//返回
    private TextView nameText;//名称
    private ImageView chatIcon;//聊天
    private RecyclerView recyclerView;
    private MBaseQuickAdapter<ProductTradeModel, BaseViewHolder> tradeAdapter;
    /**
     * This same list instance is handed to the adapter in initAdapter, so requestTradeProducts
     * appends to it rather than replacing it; initData must create it before initAdapter runs.
     */
    private List<ProductTradeModel> products;//交易分析表
    /**
     * Null until requestUser succeeds; the click handlers check it before use.
     */
    private UserModel user;//当前点击的用户

    /**
     * Launches the screen, asking for a result unless requestCode is -1. eventIntentCode goes
     * through NumberUtils.toInt, which gives 0 for null or non-numeric text, and handleIntent
     * records no source for 0. A null context or userId only shows an error toast.
     */
    public static void start(final Activity context, final String userId, final String eventIntentCode, final int requestCode) {
        if (context != null && userId != null) {
            Intent chat = new Intent(context, TradeAnalyzeActivity.class);
            chat.putExtra("id", userId);
            chat.putExtra(KEY_EVENT_INTENT, NumberUtils.toInt(eventIntentCode));
            if (requestCode == -1) {
                context.startActivity(chat);
            } else {
                context.startActivityForResult(chat, requestCode);
            }
        } else {
            StaticToast.showLong("参数错误");
        }
    }

    /**
     * Same as the Activity overload but uses startActivity, since a plain Context cannot receive a
     * result.
     */
    public static void start(final Context context, final String userId, final String eventIntentCode) {
        if (context != null && userId != null) {
            Intent chat = new Intent(context, TradeAnalyzeActivity.class);
            chat.putExtra("id", userId);
            chat.putExtra(KEY_EVENT_INTENT, NumberUtils.toInt(eventIntentCode));
            context.startActivity(chat);
        } else {
            StaticToast.showLong("参数错误");
        }
    }

    /**
     * finish() only marks the screen for closing, so execution continues into handleIntent and the
     * rest of creation even when the id is missing.
     */
    @Override
    protected void getBundleExtras(final Bundle extras) {
        super.getBundleExtras(extras);
        userId = extras.getString("id");
        if (userId == null) {
            StaticToast.showLong("用户不存在");//不允许userId为空
            finish();
        }
        handleIntent(getIntent());
    }

    /**
     * inflateHeader runs first so headerView and its child views exist when initAdapter and the
     * listener setup use them.
     */
    private void initViews() {
        //inflate head view
        inflateHeader();
        //find views
        findViews();
    }

    private void initData() {
        products = new ArrayList<>();
    }

    /**
     * Builds the list adapter over the shared products list and installs it with headerView on
     * top. Row colours come from fields filled in findViews, so this must run after initViews.
     */
    private void initAdapter() {
        tradeAdapter = new MBaseQuickAdapter<ProductTradeModel, BaseViewHolder>
                (R.layout.item_activity_trade_analyze, products, mContext) {
            @Override
            protected void convert(BaseViewHolder holder, ProductTradeModel productTradeModel) {
                TextView winRateText = holder.getView(R.id.tv_trading_winrate);
                TextView profitRateText = holder.getView(R.id.tv_avg_profit_rate);
                holder.setText(R.id.tv_name, productTradeModel.name);
                holder.setText(R.id.tv_symbol, productTradeModel.symbol);
                holder.setText(R.id.tv_transaction_times, String.valueOf(productTradeModel.ptrade_count));
                winRateText.setText(NumberFormatUtil.formatOptionalPercent(false, productTradeModel.win_rate));
                // Positive rates are shown in red, negative in green and zero in the normal text
                // colour; e.g. win_rate 12.5 gets colorRed and -3 gets colorGreen.
                if (productTradeModel.win_rate > 0) {
                    winRateText.setTextColor(colorRed);//红色字体
                } else if (productTradeModel.win_rate < 0) {
                    winRateText.setTextColor(colorGreen);
                } else {
                    winRateText.setTextColor(textColorNormal);
                }
                profitRateText.setText(NumberFormatUtil.formatOptionalPercent(false, productTradeModel.avg_rate));
                // The average rate uses the same red-positive, green-negative rule, checked in the
                // opposite order.
                if (productTradeModel.avg_rate < 0) {
                    profitRateText.setTextColor(colorGreen);
                } else if (productTradeModel.avg_rate > 0) {
                    profitRateText.setTextColor(colorRed);
                } else {
                    profitRateText.setTextColor(textColorNormal);
                }
            }
        };
        //设置列表
        recyclerView.setLayoutManager(new LinearLayoutManager(TradeAnalyzeActivity.this));
        recyclerView.addItemDecoration(new SkinDividerDecoration(mContext));
        // The header is added and the empty view turned off after this, so the header stays shown
        // while products is still empty.
        recyclerView.setAdapter(tradeAdapter);
        //添加头布局
        tradeAdapter.addHeaderView(headerView);
        //消除空页面
        tradeAdapter.isUseEmpty(false);
    }

    /**
     * Must run after initAdapter, because setHeaderClickListeners registers the item click on
     * tradeAdapter.
     */
    private void setListeners() {
        setHeaderListeners();//头部监听设置
        setHeaderClickListeners();
    }

    /**
     * The three requests run independently; their responses can arrive in any order, and each one
     * only touches its own views.
     */
    private void loadData() {
        requestUser();//用户数据
        requestHoldPositions();////当前仓位请求
        requestTradeProducts();//一轮的交易分析数据
    }

    Call<HoldPostions> positionsCall;

    /*
    *获取持仓记录
    */
    private void requestHoldPositions() {
        // Responses are dropped while the screen is finishing or when the header reports failure,
        // leaving the hold section untouched.
        positionsCall = UserApi.getPublicPositions(userId, null, new ResponseCallback<HoldPostions>() {
            @Override
            public void onResp(HoldPostions holdPostions, HeaderModel header) {
                if (isFinishing()) return;
                if (!header.success) return;
                showHoldPositions(holdPostions);//显示持仓
            }
        });
    }

    /**
     * One TradeAnalyzeHoldFragment per open position; the page counter and autoScrollPage do
     * nothing while it is null or empty.
     */
    List<Fragment> fragments;
    /**
     * Subscription of the five-second pager timer started in setHeaderListeners and disposed in
     * onRelease.
     */
    Disposable timerDisposable;

    //显示持仓
    private void showHoldPositions(HoldPostions data) {
        // No data or no positions hides the whole hold section.
        if (data == null || ListUtils.isEmpty(data.positions)) {
            holdContainer.setVisibility(View.GONE);
            return;
        }
        holdContainer.setVisibility(View.VISIBLE);
        // fragments is replaced before mapping, so if OrderMapper yields nothing the method
        // returns with an empty list and the section visible, without setting a pager adapter or
        // counter.
        fragments = new ArrayList<>();
        List<ShareOrder> shareOrders = OrderMapper.toShareOrders(data.positions);
        if (ListUtils.isNotEmpty(shareOrders) == false) {
            return;
        }
        for (ShareOrder shareOrder : shareOrders) {
            fragments.add(TradeAnalyzeHoldFragment.newInstance(shareOrder, userId));
        }
        // The pager adapter is rebuilt from the new list each time positions arrive.
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        // With a single card the "1/1" counter is hidden.
        if (fragments.size() == 1) {
            currentIndexText.setVisibility(View.INVISIBLE);
            allIndexText.setVisibility(View.INVISIBLE);
        }
        // Shows the counter for the first page, e.g. "1" and "/3" for three positions.
        drawMiddleIndex(0);
    }

    @ColorInt
    private int resolveColor(int colorResId) {
        // Plain resource lookup, used for the avatar border and the pie slice colours rather than
        // getSkinCompatColor.
        return getResources().getColor(colorResId);
    }

    private Call<ListsModel.User> userCall;

    private void requestUser() {
        // A signed-out viewer sends an empty token; userId still selects whose profile is fetched.
        userCall = UserApi.getUser(getCurrentUser() == null ? "" : getCurrentUser().authentication_token,
                userId, new ResponseCallback<ListsModel.User>() {
                    @Override
                    public void onResp(ListsModel.User user, HeaderModel header) {
                        // A missing body, nested user or id closes the screen with a toast.
                        if (user == null || user.user == null || user.user.id == null) {
                            StaticToast.showLong("用户不存在");
                            finish();
                        } else {
                            // Stores the user for the click handlers, fills the header, then
                            // caches the user's info for the IM module.
                            TradeAnalyzeActivity.this.user = user.user;
                            bindUserInfo();
                            ImUserUtil.get().saveUserInfo(TradeAnalyzeActivity.this.user.toImUserInfo());
                        }
                    }
                });
    }

    private int textColorNormal;
    private int colorRed, colorGreen;
    /**
     * Monthly rates at or below this value are shown as a placeholder: -20.0 or -35.2 print "- -",
     * while -19.9 is formatted as a percentage.
     */
    double monthRateThreshold = -20.0;

    /*
    *绑定用户信息:构建数据在布局中的填充
    */
    private void bindUserInfo() {
        // Viewing one's own profile relabels the hold section; only for other users are the chat
        // icon and follow button made visible.
        if (getCurrentUser() != null && userId.equals(getCurrentUser().id)) {
            holdHintText.setText("我的持仓");
        } else {
            chatIcon.setVisibility(View.VISIBLE);
            followButton.setVisibility(View.VISIBLE);
        }
        // Level 5 and above shows the VIP badge and recolours the avatar border.
        if (user.level >= 5) {
            vipImage.setVisibility(View.VISIBLE);
            avatarImage.setBorderColor(resolveColor(R.color.rank_2));
        }
        // The text written here is the state onFollowClick later reads to choose between following
        // and unfollowing.
        if (user.follow) {
            followButton.setText(getString(R.string.already_attention));//已关注
        } else {
            followButton.setText(getString(R.string.add_attention));//加关注
        }
        ImageLoader2.loadAvatar(mContext, user.avatar_url, avatarImage);
        // Falls back to the id when the user has no name.
        nameText.setText(user.name != null ? user.name : user.id);
        // A ranking of 0 leaves the rank views as the layout defines them.
        if (user.max_competition_ranking != 0) {
            rankText.setVisibility(View.VISIBLE);
            rankHintText.setVisibility(View.VISIBLE);
            rankText.setText(String.valueOf(user.max_competition_ranking));
        }
        followingText.setText("关注 " + String.valueOf(user.followed_users_count));
        fansText.setText("粉丝 " + String.valueOf(user.followers_count));
        // The follow-order row appears only for a positive count; tapping it opens
        // openFollowOrders.
        if (user.forders_count > 0) {
            orderNumContainer.setVisibility(View.VISIBLE);
            followOrderNumText.setText(String.valueOf(user.forders_count));
        }
        if (user.month_profit_rate <= monthRateThreshold) {//monthRateThreshold=-20.0
            monthRateText.setText("- -");
        } else {
            monthRateText.setText(NumberFormatUtil.formatPercentFixed(2, user.month_profit_rate));
        }
        winRateText.setText(NumberFormatUtil.formatPercentFixed(2, user.winning_percentage));
        profitRateText.setText(NumberFormatUtil.formatPercentFixed(2, user.max_profit));
    }

    /*
    *找视图xml，并且对颜色预处理
    */
    private void findViews() {
        backIcon = (ImageView) findViewById(R.id.ata_iv_back);
        nameText = (TextView) findViewById(R.id.ata_tv_name);
        chatIcon = (ImageView) findViewById(R.id.ata_iv_chat);
        recyclerView = (RecyclerView) findViewById(R.id.ata_rv_recycyle);
        //skin resources
        textColorNormal = getSkinCompatColor(R.color.txt_333_skin);
        colorRed = getSkinCompatColor(R.color.red_skin);
        colorGreen = getSkinCompatColor(R.color.green_skin);
    }

    private View headerView;
    //head_activity_trade_analyze
    private CircleImageView avatarImage;
    private CircleImageView vipImage;
    private TextView followButton;
    private TextView rankHintText;
    private TextView rankText;
    private TextView followingText;
    private TextView fansText;
    private LinearLayout orderNumContainer;
    private TextView followOrderNumText;
    private TextView monthRateText;
    private TextView winRateText;
    private TextView profitRateText;
    private TextView currentIndexText;
    private TextView allIndexText;
    private TextView holdHintText;
    private ViewPager viewPager;
    private LinearLayout holdContainer;
    private TextView tradeNumsText;
    private TextView tradeNumsHintText;
    private PieChartView pieChartView;

    /*
    *加载头布局
    */
    private void inflateHeader() {
        // Inflated without a parent so it can be handed to the adapter as a header; the header
        // fields below are looked up inside it rather than in the activity layout.
        headerView = (LayoutInflater.from(mContext)).inflate(R.layout.head_activity_trade_analyze, null);
        avatarImage = (CircleImageView) headerView.findViewById(R.id.hatat_civ_headImg);
        vipImage = (CircleImageView) headerView.findViewById(R.id.hatat_civ_vip);
        followButton = (TextView) headerView.findViewById(R.id.hatat_tv_follow);
        rankHintText = (TextView) headerView.findViewById(R.id.hatat_tv_rankhint);
        rankText = (TextView) headerView.findViewById(R.id.hatat_tv_rank);
        followingText = (TextView) headerView.findViewById(R.id.hatat_tv_follw);
        fansText = (TextView) headerView.findViewById(R.id.hatat_tv_fans);
        orderNumContainer = (LinearLayout) headerView.findViewById(R.id.hatat_ll_ordernumContainer);
        followOrderNumText = (TextView) headerView.findViewById(R.id.hatat_tv_followordernum);
        monthRateText = (TextView) headerView.findViewById(R.id.hatat_tv_monthrate);
        winRateText = (TextView) headerView.findViewById(R.id.hatat_tv_winrate);
        profitRateText = (TextView) headerView.findViewById(R.id.hatat_tv_profitrate);
        currentIndexText = (TextView) headerView.findViewById(R.id.hatam_tv_currentindex);
        allIndexText = (TextView) headerView.findViewById(R.id.hatam_tv_allindex);
        holdHintText = (TextView) headerView.findViewById(R.id.hatam_tv_holdhint);
        viewPager = (ViewPager) headerView.findViewById(R.id.hatam_lvp_viewpager);
        holdContainer = (LinearLayout) headerView.findViewById(R.id.hatam_ll_container);
        tradeNumsText = (TextView) headerView.findViewById(R.id.hatab_tv_tradenums);
        tradeNumsHintText = (TextView) headerView.findViewById(R.id.hatab_tv_tradenumshint);
        pieChartView = (PieChartView) headerView.findViewById(R.id.hatab_tapc_chart);
        initPieChart();
    }

    private void initPieChart() {
        // Fixed sizes passed to the chart view; the background follows the current skin colour.
        pieChartView.setInnerRadius(40.0F);
        pieChartView.setLabelPadding(40.0F);
        pieChartView.setBackgroundColor(getSkinCompatColor(R.color.item_skin));
    }

    /*
    *展示返回：finish()
    */
    private void onBackClick(View view) {
        finish();
    }

    /*
    *头监听
    */
    private void setHeaderClickListeners() {
        // Item clicks are registered on the adapter, so tradeAdapter must already exist.
        backIcon.setOnClickListener(view -> this.onBackClick(view));
        tradeAdapter.setOnItemClickListener((baseQuickAdapter, view, position) ->
                onItemClick(baseQuickAdapter, view, position));
    }

    /**
     * Opens the holding detail for the clicked product's symbol, using the click position as an
     * index into products.
     */
    private void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        if (ListUtils.isEmpty(products)) return;
        ProductTradeModel model = products.get(position);
        HoldDetailActivity.start(mContext, userId, model.symbol);
    }

    /*
    *1.头像 2.追踪
    *3.ViewPager 布局
    *4.聊天
     */
    private void setHeaderListeners() {
        avatarImage.setOnClickListener(view -> this.onAvatarClick(view));
        followButton.setOnClickListener(view -> this.onFollowClick(view));
        chatIcon.setOnClickListener(view -> this.onChatClick(view));
        // Page changes, from swipes or from the timer below, redraw the counter. The timer ticks
        // every 5000 ms, first after 5000 ms, calls autoScrollPage and keeps running until
        // onRelease disposes it.
        viewPager.addOnPageChangeListener(new BaseOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                drawMiddleIndex(position);
            }
        });
        //使用观察者模式
        timerDisposable = Observable.interval(5000L, TimeUnit.MILLISECONDS)
                .compose(RxSchedulers.<Long>applySchedulers())
                .subscribe(aLong -> autoScrollPage(aLong));
        orderNumContainer.setOnClickListener(view -> this.openFollowOrders(view));
    }

    /**
     * Created on the first avatar tap and reused afterwards.
     */
    PhotoPreviewDialog avatarDialog;

    /*
    *头像显示
    */
    private void onAvatarClick(View view) {
        if (user == null || user.avatar_url == null) {
            return;
        }
        if (avatarDialog == null) {
            avatarDialog = new PhotoPreviewDialog(mContext);
        }
        String avatarPath;
        String url = user.avatar_url;
        // Drops any query string so the preview loads the bare path; e.g. "avatar.png?w=80"
        // becomes "avatar.png", and a URL without "?" is used as is.
        int queryIndex = url.indexOf("?");
        avatarPath = queryIndex < 0 ? url : url.substring(0, queryIndex);
        avatarDialog.showImage(avatarPath);//显示头像
        avatarDialog.show();
    }

    BottomConfirmDialog unfollowDialog;

    /*
    *追踪者
    */
    private void onFollowClick(View view) {
        // Signed-out viewers are sent to login with request code 100 instead.
        if (getCurrentUser() == null) {
            startActivityForResult(new Intent(mContext, LoginRegisterActivity.class), 100);
            return;
        }
        if (userId == null || user == null) return;
        // The button's current text decides the action: the add-attention text follows at once,
        // the already-attention text asks for confirmation first, and any other text does nothing.
        if (followButton.getText().equals(getString(R.string.add_attention))) {
            UserApi.followUser(new ResponseCallback<BaseModel>() {
                @Override
                public void onResp(BaseModel baseModel, HeaderModel header) {
                    // On success the button, the local user's follow flag and the signed-in user's
                    // following count are updated together, then both event buses are told so
                    // other screens can refresh.
                    if (mActivity.isFinishing()) return;
                    if (header.success) {
                        followButton.setText(getString(R.string.already_attention));
                        user.follow = true;
                        getCurrentUser().followed_users_count++;
                        Constants.bus.post(new UserEvent(user, TAG));//同步更新
                        RxBus.getInstance().post(new ValueEvent(ValueEvent.FOLLOW_CHANGED));
                        StaticToast.showLong(getString(R.string.attention_success));
                    } else {
                        StaticToast.showLong(getString(R.string.attention_failed_try_again));
                    }
                }
            }, getCurrentUser().authentication_token, userId);
        } else if (followButton.getText().equals(getString(R.string.already_attention))) {
            // The dialog is built once and its confirm action calls cancelFollow.
            if (unfollowDialog == null) {
                unfollowDialog = new BottomConfirmDialog(mContext, () -> {
                    cancelFollow();
                });//不追踪lambda
            }
            unfollowDialog.show();
        }
    }

    /*
    *取消追踪：提示取消成功
    */
    private void cancelFollow() {
        // Reached from the confirm dialog, which onFollowClick shows only for a signed-in viewer.
        UserApi.unfollowUser(new ResponseCallback<BaseModel>() {
            @Override
            public void onResp(BaseModel baseModel, HeaderModel header) {
                if (mActivity.isFinishing()) return;
                // The dialog is closed before the result is checked, so it also goes away on
                // failure.
                unfollowDialog.dismiss();
                if (header.success) {
                    followButton.setText(getString(R.string.add_attention));
                    user.follow = false;
                    // Mirrors the follow path in reverse: the count is decremented, the follow
                    // flag cleared and the same two events posted.
                    getCurrentUser().followed_users_count--;
                    Constants.bus.post(new UserEvent(user, TAG));
                    RxBus.getInstance().post(new ValueEvent(ValueEvent.FOLLOW_CHANGED));
                    StaticToast.showLong(getString(R.string.cancel_attention_success));
                } else {
                    StaticToast.showLong(getString(R.string.cancel_attention_failed_try_again));
                }
            }
        }, getCurrentUser().authentication_token, userId);
    }

    /*
    *聊天
    */
    private void onChatClick(View view) {
        // Signed-out viewers go to login with request code 100; otherwise a chat opens only once
        // the user and its id are loaded. The slide transition below runs on every path, including
        // the toast-only ones.
        if (getCurrentUser() == null) {
            startActivityForResult(new Intent(mContext, LoginRegisterActivity.class), 100);
        } else if (user != null) {
            if (StringUtils.isNotBlank(user.id)) {
                Intent intent = new Intent(mContext, P2PTopicActivity.class);
                intent.putExtra("name", user.name);
                intent.putExtra("id", user.id);
                // The topic id is derived from the other user's id by TopicHelp.
                intent.putExtra("topic_id", TopicHelp.getP2PTopicId(user.id));
                startActivity(intent);
            } else {
                StaticToast.showShort("正在获取用户信息...请稍后再试");
            }
        } else {
            StaticToast.showShort(getString(R.string.cannot_get_user_information));
        }
        //动画效果
        overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
    }

    /**
     * Advances the pager by one page, wrapping to the first; e.g. with 3 fragments, page 2 goes to
     * (2+1)%3 = 0. Nothing happens before positions have loaded.
     */
    private void autoScrollPage(Long aLong) throws Exception {
        if (viewPager == null) return;
        if (ListUtils.isEmpty(fragments)) return;
        int item = (viewPager.getCurrentItem() + 1) % fragments.size();
        viewPager.setCurrentItem(item);
    }

    private void openFollowOrders(View view) {
        FollowOrderRecordActivity.start(mContext, userId);
    }

    /*
    *展示中间的序号
    */
    private void drawMiddleIndex(int position) {
        // position is zero-based and shown one-based: position 1 of 4 fragments shows "2" and
        // "/4". A null or empty fragments list hides both counters.
        Logger.logDebug(TAG, "drawMiddleIndex: " + position);
        if (ListUtils.isEmpty(fragments)) {
            currentIndexText.setVisibility(View.INVISIBLE);
            allIndexText.setVisibility(View.INVISIBLE);
            return;
        }
        currentIndexText.setText(String.valueOf(position + 1));
        allIndexText.setText("/" + fragments.size());
    }

    private Call<ListsModel.TradeProductList> tradeProductsCall;

    /*
    *交易产品
    */
    private void requestTradeProducts() {
        // Ignored while finishing or on a failed header. New products are appended to the shared
        // list, the pie chart is drawn from them and the list is refreshed.
        tradeProductsCall = UserApi.getTradeProducts(userId, new ResponseCallback<ListsModel.TradeProductList>() {
            @Override
            public void onResp(ListsModel.TradeProductList tradeProductList, HeaderModel header) {
                if (isFinishing()) return;
                if (!header.success) return;
                if (tradeAdapter != null) {
                    products.addAll(tradeProductList.products);//load data
                    showTopProducts();
                }
                tradeAdapter.notifyDataSetChanged();
            }
        });
    }

    /*
     *根据(交易次数、胜率)选取前四个产品交易，交易次数优先
     */
    private void showTopProducts() {
        // Sorts a copy, so the list rows keep the server's order while the chart gets the top four
        // by compareTrades; e.g. trade counts 3, 9, 9, 1, 5 give 9, 9, 5, 3, with the two 9s
        // ordered by win rate.
        if (ListUtils.isEmpty(products)) return;
        List<ProductTradeModel> topProducts = new ArrayList<>();
        topProducts.addAll(products);
        if (topProducts.size() > 1) {
            Collections.sort(topProducts, (o1, o2) -> compareTrades(o1, o2));
        }
        // subList takes at most four items; with two products both are used.
        drawPieChart(topProducts.subList(0, topProducts.size() < 4 ? topProducts.size() : 4));
    }

    /**
     * Sorts by more trades first, then higher win rate. Equal pairs return 0.
     */
    private static int compareTrades(ProductTradeModel o1, ProductTradeModel o2) {
        // Returns -1 to put o1 first, so larger counts sort earlier; e.g. counts 10 and 4 give -1,
        // and equal counts with win rates 55 and 60 give 1.
        int i = -1;
        if (o1.ptrade_count != o2.ptrade_count) {
            return o1.ptrade_count < o2.ptrade_count ? 1 : i;
        } else {
            return o1.win_rate < o2.win_rate ? 1 : (o1.win_rate > o2.win_rate ? i : 0);//交易次数相同则比较胜率
        }
    }

    /*
    *画饼图
    */
    private void drawPieChart(List<ProductTradeModel> topProducts) {
        //筛选固定数据，用于生成饼状图
        ArrayList<PieSlice> datas = new ArrayList<>();
        // Starting at 0.0 means only a positive win rate moves maxPosition; if none is positive,
        // the first and most-traded slice is the one marked.
        double maxWinRate = 0.0;
        int maxPosition = 0;//胜率最高的产品
        int totalTrades = 0;//总交易次数
        for (int i = 0; i < topProducts.size(); i++) {
            ProductTradeModel model = topProducts.get(i);
            // totalTrades sums only the products passed in, at most four, not every product.
            totalTrades += model.ptrade_count;
            if (model.win_rate > maxWinRate) {
                maxWinRate = model.win_rate;
                maxPosition = i;
            }
        }
        for (int i = 0; i < topProducts.size(); i++) {
            ProductTradeModel model = topProducts.get(i);
            // Slice size is the trade count; the extra label is the raw win_rate plus a percent
            // sign, e.g. 62.5 gives "62.5%".
            float value = model.ptrade_count;
            String label = model.name;
            String extraLabel = String.valueOf(model.win_rate) + "%";
            int color;
            boolean hasLine;
            // The product with the best win rate gets a leader line and the win-rate prefix on its
            // label.
            if (i == maxPosition) {
                color = resolveColor(R.color.theme_color);//色彩信息
                hasLine = true;
                extraLabel = "胜率 " + extraLabel;
            } else {
                color = resolveColor(R.color.gray_99);
                hasLine = false;
            }
            // The final colour depends on the index alone: indexes 0 to 3 take the four pie
            // colours, replacing the colour chosen above; any higher index would stop the loop,
            // though the caller passes at most four.
            if (i == 0) {
                color = resolveColor(R.color.trade_analyze_pie_1);
            } else if (i == 1) {
                color = resolveColor(R.color.trade_analyze_pie_2);
            } else if (i == 2) {
                color = resolveColor(R.color.trade_analyze_pie_3);
            } else if (i == 3) {
                color = resolveColor(R.color.trade_analyze_pie_4);
            } else {
                break;
            }
            PieSlice entry = new PieSlice(value, extraLabel, color, hasLine, label);
            datas.add(entry);
        }
        pieChartView.setData(datas);
        // The centre text shows the summed count, e.g. 9+9+5+3 = 26.
        tradeNumsText.setText(String.valueOf(totalTrades));
    }

    /**
     * Every non-null intent records a trade-analysis view; codes 1 to 6 also record which screen
     * opened the profile, while -1 or any other value adds nothing.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) return;
        EventTracker.trackTradeAnalyze(mContext);
        int eventIntent = intent.getIntExtra(KEY_EVENT_INTENT, -1);
        if (eventIntent != -1) {
            if (eventIntent == 1) {
                EventTracker.trackUserInfoSlide(this);
            } else if (eventIntent == 2) {
                EventTracker.trackUserInfoHome(this);
            } else if (eventIntent == 3) {
                EventTracker.trackUserInfoChatroom(this);
            } else if(eventIntent == 4){
                EventTracker.trackUserInfoCompetition(this);
            } else if(eventIntent == 5){
                EventTracker.trackUserInfoMaster(this);
            } else if(eventIntent == 6){
                EventTracker.trackUserInfoDiscoveryCompetition(this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views and header first, then the product list, then the adapter that
        // wraps both, then the listeners that need the adapter, and the requests last so their
        // responses find everything in place.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_analyze);
        initViews();//渲染
        initData();//数据处理
        initAdapter();//视图
        setListeners();//监听器
        loadData();//数据加载
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if (tradeProductsCall != null) {
            tradeProductsCall.cancel();
        }
        if (userCall != null) {
            userCall.cancel();
        }
        if(timerDisposable!=null){
            timerDisposable.dispose();
        }
    }
}
