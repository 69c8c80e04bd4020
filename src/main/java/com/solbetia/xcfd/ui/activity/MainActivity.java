/*
 * Runs the app's main screen: a four-tab bottom bar whose radio buttons swap fragments in one
 * content frame, a toolbar whose widgets change per tab, and a start-side drawer with the user's
 * avatar, level, follower counts and coupon badge. Login state drives most of it. A sticky
 * UserEvent from RxBus calls updateUserInfo, which fills the drawer, fetches coupons and launches
 * any deep-link intent queued by onCreate or onNewIntent; tabs that need a login open the login
 * screen, and onActivityResult later picks the tab. Three buses feed it: RxBus for app events, an
 * Otto bus on Constants.bus for tab-jump events, and greenrobot EventBus for websocket order
 * results shown as toasts. onCreate must bind views before it subscribes, and onRelease cancels
 * pending calls, clears RxBus and unregisters.
 */
package com.solbetia.xcfd.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.solbetia.app.ApiUrls;
import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.Constants;
import com.solbetia.xcfd.event.CountEvent;
import com.solbetia.xcfd.event.EmptyEvent;
import com.solbetia.xcfd.event.IndexEvent;
import com.solbetia.xcfd.im.cache.ImUserUtil;
import com.solbetia.xcfd.im.util.TopicHelp;
import com.solbetia.xcfd.im.util.UnReadUtil;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.ChartQuotesModel;
import com.solbetia.xcfd.model.CouponModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.JMessage;
import com.solbetia.xcfd.model.MainSkin;
import com.solbetia.xcfd.model.SpSettingDot;
import com.solbetia.xcfd.model.UserDetailModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.model.config.UpdateProductCacheEvent;
import com.solbetia.xcfd.model.websocket.WsError;
import com.solbetia.xcfd.model.websocket.WsOrder;
import com.solbetia.xcfd.network.MarketDataService;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.CouponApi;
import com.solbetia.xcfd.net.api.UserApi;
import com.solbetia.xcfd.net.config.ConfigUrlManager;
import com.solbetia.xcfd.trade.CrashReporter;
import com.solbetia.xcfd.trade.ErrorMessages;
import com.solbetia.xcfd.trade.ProductStorage;
import com.solbetia.xcfd.trade.TradeDataException;
import com.solbetia.xcfd.trade.WebSocketConfig;
import com.solbetia.xcfd.route.RouterService;
import com.solbetia.xcfd.event2.FlagEvent;
import com.solbetia.xcfd.event2.GuideEvent;
import com.solbetia.xcfd.rxevent.OpenDealEvent;
import com.solbetia.xcfd.event2.SizeEvent;
import com.solbetia.xcfd.rxevent.UnreadEvent;
import com.solbetia.xcfd.event2.UserEvent;
import com.solbetia.xcfd.event2.ValueEvent;
import com.solbetia.xcfd.ui.activity.kt.CDeposit2Activity;
import com.solbetia.xcfd.ui.dialog.AdvancedIdentityDialog;
import com.solbetia.xcfd.ui.dialog.CheckNotifyDialog;
import com.solbetia.xcfd.ui.dialog.CouponDialog;
import com.solbetia.xcfd.ui.dialog.VipUpDialog;
import com.solbetia.xcfd.ui.fragment.MessagesFragment;
import com.solbetia.xcfd.ui.fragment.MyTradeFragment;
import com.solbetia.xcfd.ui.fragment.kt.NewDiscoveryFragment;
import com.solbetia.xcfd.ui.instrument.fragment.InstrumentsFragment;
import com.solbetia.xcfd.ui.popup.MarketArticlePopup;
import com.solbetia.xcfd.ui.popup.NoviceGuidePopup;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.toast.ToastHelper;
import com.solbetia.xcfd.ui.widget.DragLayout;
import com.solbetia.xcfd.ui.widget.BorderLayout;
import com.solbetia.xcfd.ui.widget.CircleImageView;
import com.solbetia.xcfd.ui.widget.IndicatedTabStrip;
import com.solbetia.xcfd.ui.widget.NewDiscoveryBorderLayout;
import com.solbetia.xcfd.util.ActivityUtil;
import com.solbetia.xcfd.util.AppRestartUtil;
import com.solbetia.xcfd.util.AppSettings;
import com.solbetia.xcfd.util.CacheCleaner;
import com.solbetia.xcfd.util.ContentUtils;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.EventTracker;
import com.solbetia.xcfd.util.ImageLoader2;
import com.solbetia.xcfd.util.IntentExtras;
import com.solbetia.xcfd.util.LocaleUtil;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.PageParams;
import com.solbetia.xcfd.util.PrefUtils;
import com.solbetia.xcfd.util.RxBus;
import com.solbetia.xcfd.util.SearchLauncher;
import com.solbetia.xcfd.util.VersionChecker;
import org.apache.commons.lang3.StringUtils;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.realm.Realm;
import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

import skin.support.widget.SkinCompatSupportable;

/**
 * Implements SkinCompatSupportable so the skin library can call applySkin; getCurrentUser,
 * addDisposable, addCall, mContext, mActivity and noNetDialog are inherited members used
 * throughout.
 */
public class MainActivity extends ExtendBaseActivity implements SkinCompatSupportable {
    private static final String TAG = "MainActivity";

    /**
     * Delegates to the VersionChecker singleton; onRelease calls cancelCheck on the same
     * singleton, so a check started here ends when the activity releases.
     */
    private void checkVersion() {
        VersionChecker.getInstance().checkVersion(this);
    }

    /**
     * Every subscription goes through addDisposable, which ties it to this activity's disposable
     * set. The product-cache event uses throttleFirst: the first event in a one-hour window passes
     * and later ones in that window are dropped, so this path starts at most one server fetch per
     * hour.
     */
    private void registerEvents() {
        addDisposable(RxBus.getInstance().toObservable(UpdateProductCacheEvent.class)
                .throttleFirst(1, TimeUnit.HOURS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(MainActivity::onProductCacheUpdate, Throwable::getMessage));

        // 用户操作相关事件
        addDisposable(RxBus.getInstance().subscribe(ValueEvent.class, this::onValueEvent));

        // 监听当前未读事件
        addDisposable(RxBus.getInstance().subscribeSticky(UnreadEvent.class, this::onUnreadChanged));
        // Both unread subscriptions are sticky, so each gets the last event posted before
        // subscribing and the badge is right even if the count changed before this activity
        // existed. Either event only triggers a recount from UnReadUtil; their payloads are
        // unused.
        addDisposable(RxBus.getInstance().subscribeSticky(SizeEvent.class, this::onUnreadSizeChanged));
        // Deal-screen opens are throttled to one per 6000 ms: events at 0 s, 2 s and 7 s open the
        // screen at 0 s and 7 s only. The error consumer maps the throwable to its message and
        // discards it.
        addDisposable(RxBus.getInstance().toObservable(OpenDealEvent.class)
                .throttleFirst(6000, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onOpenDealEvent, Throwable::getMessage));
    }

    /**
     * Static so the method reference needs no activity instance; the event's payload is ignored
     * and it only triggers a server refresh of the product store.
     */
    private static void onProductCacheUpdate(UpdateProductCacheEvent event) throws Exception {
        ProductStorage.getInstance().fetchFromServer();
    }

    /**
     * Dispatches on e.code. Most branches need a logged-in user and reread the changed field from
     * getCurrentUser rather than from the event; IDENTITY_CHANGED passes a possibly null user to
     * updateAuthButton, which hides the real-name entry in that case.
     */
    private void onValueEvent(ValueEvent e) throws Exception {
        if (e == null) return;

        UserModel user = getCurrentUser();
        // 更新头像
        if (e.code == ValueEvent.AVATAR_CHANGED) {
            if (user != null) {
                loadAvatar(user.avatar_url);
            }
        }
        // 修改昵称
        else if (e.code == ValueEvent.NAME_CHANGED) {
            if (user != null) {
                usernameText.setText(user.name);
            }
        }
        // 修改实名认证状态
        else if (e.code == ValueEvent.IDENTITY_CHANGED) {
            updateAuthButton(user);
        }
        // 粉丝数量变化
        else if (e.code == ValueEvent.FANS_CHANGED) {
            if (user != null) {
                fansCountText.setText(String.valueOf(user.followers_count));
            }
        }
        // 关注数量变化
        else if (e.code == ValueEvent.FOLLOWS_CHANGED) {
            if (user != null) {
                followCountText.setText(String.valueOf(user.followed_users_count));
            }
        }
        // 清除缓存
        else if (e.code == ValueEvent.CACHE_CLEARED) {
            // Order of the cache reset: wipe caches, reload products from local storage, then
            // fetch from the server; onCacheCleared runs the same reload pair for EmptyEvent.
            CacheCleaner.getInstance().clearAllCaches();
            ProductStorage.getInstance().loadFromLocal();
            ProductStorage.getInstance().fetchFromServer();
        }
    }

    private void onUnreadChanged(UnreadEvent event) throws Exception {
        refreshUnreadCount();
    }

    private void onUnreadSizeChanged(SizeEvent event) throws Exception {
        refreshUnreadCount();
    }

    /**
     * Ignores events without a product; the throttle in registerEvents has already dropped
     * repeats.
     */
    private void onOpenDealEvent(OpenDealEvent event) throws Exception {
        if (event == null || event.product == null) return;
        Log.d(TAG, "bindData: ");
        DealActivity.start(mContext, event.product);
    }

    /**
     * Example: a total of 150 shows "99+" with the badge visible; 7 shows "7"; 0 sets the text to
     * "0" but hides the badge.
     */
    private void refreshUnreadCount() {
        int total = UnReadUtil.getTotal();
        String txt = total > 99 ? "99+" : String.valueOf(total);
        unreadText.setText(txt);
        unreadText.setVisibility(total > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Only sets the flag; onResume consumes it. Because the GuideEvent subscription is sticky, a
     * guide request posted before this activity subscribed still sets it.
     */
    private void onResumeFlag(GuideEvent event) throws Exception {
        needRefreshOnResume = true;
    }

    private void subscribeResumeFlag() {
        addDisposable(RxBus.getInstance().subscribeSticky(GuideEvent.class, this::onResumeFlag));
    }

    /**
     * The sticky UserEvent is the main route into updateUserInfo; event.user may be null, which
     * resets the drawer to its logged-out look.
     */
    private void onUserEvent(UserEvent event) throws Exception {
        updateUserInfo(event.user);
    }

    private void subscribeUserEvent() {
        addDisposable(RxBus.getInstance().subscribeSticky(UserEvent.class, this::onUserEvent));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent with a "uri" extra is turned into an activity intent by RouterService and
        // held in pendingIntent; it is started not here but by updateUserInfo once a non-null user
        // arrives. An intent without the extra leaves any earlier pending intent in place.
        super.onNewIntent(intent);
        Uri uri;
        if ((uri = IntentExtras.getUriExtra(intent, "uri")) != null) {
            pendingIntent = RouterService.route(this, uri);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // After recreation the fragment fields are null, so clicking the checked tab runs
        // showFragment, whose first-add path replaces whatever fragment the manager restored. The
        // checks run in bottom-bar order and stop at the first checked button; if none is checked
        // no tab is shown here.
        super.onRestoreInstanceState(savedInstanceState);
        if (discoveryButton.isChecked()) {
            discoveryButton.performClick();
        } else if (marketButton.isChecked()) {
            marketButton.performClick();
        } else if (dealButton.isChecked()) {
            dealButton.performClick();
        } else if (messagesButton.isChecked()) {
            messagesButton.performClick();
        }
    }

    @Override
    protected void onRelease() {
        // Teardown: cancels the config manager, takes the IM connection offline, stops the product
        // store and clears RxBus. Each Retrofit call is cancelled only if it was created, since a
        // field stays null when its request was never made.
        super.onRelease();
        ConfigUrlManager.getInstance().cancel();
        // im 登出
        TopicHelp.offline();
        ProductStorage.getInstance().stop();
        RxBus.getInstance().clear();

        if (loginCall != null) loginCall.cancel();
        if (thirdPartyCall != null) thirdPartyCall.cancel();
        if (couponCall != null) couponCall.cancel();
        if (couponNoticeCall != null) couponNoticeCall.cancel();
        // Undoes the Otto registration made in onCreate.
        Constants.bus.unregister(this);
        VersionChecker.getInstance().cancelCheck();

        // The article popup runs a timer; the popup exists only if a market article message has
        // arrived.
        if (articlePopup != null)
            articlePopup.cancelTimer();

    }

    private void updateUserInfo(UserModel user) {

        // Returns early while finishing so no views, dialogs or activities are touched. With a
        // user it refreshes coupons, avatar, name, level and counts; without one it restores the
        // login prompt. Both paths end in updateAuthButton.
        if (isFinishing()) return;
        if (user != null) {
            // 获取用户优惠券
            loadCoupons();

            // 头像
            loadAvatar(user.avatar_url);
            // 昵称
            usernameText.setText(user.name);
            // vip 等级
            int level = user.level == 0 ? 1 : user.level;
            // Level 0 is treated as 1 and anything above 7 is clamped to 7, so the two seven-entry
            // color arrays are indexed by level minus one: level 0 uses index 0, level 4 uses
            // index 3, and level 9 becomes 7 and uses index 6.
            level = level > 7 ? 7 : level;
            // Level 7 swaps the numbered border badge for its own icon; lower levels show the
            // border with the number inside.
            if (level >= 7) {
                levelBorder.setVisibility(View.GONE);
                lv7Icon.setVisibility(View.VISIBLE);
            } else {
                lv7Icon.setVisibility(View.GONE);
                levelBorder.setVisibility(View.VISIBLE);
            }
            levelBorder.setBorderColor(levelBgColors[level - 1]);
            usernameText.setTextColor(levelTextColors[level - 1]);
            levelText.setText(String.valueOf(level));

            // 粉丝数量
            fansCountText.setText(String.valueOf(user.followers_count));
            // 关注数量
            followCountText.setText(String.valueOf(user.followed_users_count));

            // A deep-link intent queued by onCreate or onNewIntent is launched only here, once a
            // user is known, and is then cleared so it runs once.
            if (pendingIntent != null) {
                startActivity(pendingIntent);
                pendingIntent = null;
            }

            // A new AdvancedIdentityDialog is made each time the flag is set;
            // refreshAuthentication later dismisses the one held in identityDialog once identity
            // is confirmed.
            if (user.need_advanced_identity) {
                identityDialog = new AdvancedIdentityDialog(mActivity);
                identityDialog.show();
            }
            // Errors from the VIP level popup are logged and swallowed, so they cannot stop the IM
            // profile save that follows.
            try {
                checkLevelMessage(user);
            } catch (Exception e) {
                Logger.logError(TAG, "processLoginData: 弹窗出现逻辑错误");
            }

            // Saves the user's IM profile after the drawer has been filled.
            ImUserUtil.get().saveUserInfo(user.toImUserInfo());

        } else {
            // Logged-out look: the name slot shows the login prompt in the level-1 text color,
            // both level badges hide, the coupon-changed flag is reset and the coupon badge hides.
            usernameText.setText(loginTitle);
            usernameText.setTextColor(levelTextColors[0]);
            levelBorder.setVisibility(View.GONE);
            lv7Icon.setVisibility(View.GONE);
            SolbeTiaApplication.getInstance().setCouponsChanged(false);

            couponCountText.setVisibility(View.GONE);
        }
        updateAuthButton(user);
    }

    /**
     * Shows the real-name entry only for a logged-in user whose advanced_identity_at is empty; a
     * null user or any non-empty timestamp hides it.
     */
    private void updateAuthButton(UserModel user) {
        if (user != null && TextUtils.isEmpty(user.advanced_identity_at)) {
            showRealNameAuth();
        } else {
            hideRealNameAuth();
        }
    }

    /**
     * Returns quietly for a null response or an empty coupon list. The dialog is created once and
     * reused, and each call rebinds the latest coupons before showing it.
     */
    private void showCoupons(CouponModel data) {
        if (data == null || data.coupons == null || data.coupons.size() <= 0) {
            return;
        }

        if (couponDialog == null) {
            couponDialog = new CouponDialog(this);
        }

        couponDialog.bindCoupons(data.coupons).show();
    }

    /**
     * Builds a page-1, status-1 query in the shared paramsMap, which is cleared first so keys from
     * earlier calls do not carry over. The list request feeds the drawer badge. read=false is
     * added only after that request is issued, and the second request reuses the same map to fetch
     * coupons for the popup; it is sent only when AppSettings allows the coupon notice.
     */
    private void loadCoupons() {
        if (getCurrentUser() == null) {
            return;
        }

        paramsMap.clear();
        paramsMap.put("status", 1);
        paramsMap.put("page", 1);
        couponCall = CouponApi.listCoupons(paramsMap, null, getCurrentUser().authentication_token, couponListCallback);
        paramsMap.put("read", false);
        if (AppSettings.getInstance().canShowCouponNotice()) {
            couponNoticeCall = CouponApi.listCoupons(paramsMap, null, getCurrentUser().authentication_token, couponNoticeCallback);
        }
    }


    /**
     * Otto handler on Constants.bus. It switches to the deal tab and, if that fragment exists,
     * pages it to event.count. The click goes through showFragment, so with no user it opens the
     * login screen instead, and myTradeFragment may still be null.
     */
    @Subscribe
    public void ToHold(CountEvent event) {
        if (isFinishing()) return;
        if (event != null) {

            // 切换到交易页面
            dealButton.performClick();

            // 切换到我的持仓
            if (myTradeFragment != null) {
                myTradeFragment.navigateToPage(event.count);
            }
        }
    }

    /**
     * Otto handler: switches to the market tab and selects page event.index. The market tab needs
     * no login, so the click has already created instrumentsFragment if it was missing.
     */
    @Subscribe
    public void ToInstrumentEvent(IndexEvent event) {
        if (isFinishing()) return;
        if (event != null) {

            // 切换到行情页面
            marketButton.performClick();

            // 设置 VP 选择项
            if (instrumentsFragment != null) {
                instrumentsFragment.selectPage(event.index);
            }
        }
    }

    /**
     * Resolves strings, colors and views once. updateUserInfo indexes the two color arrays by
     * level minus one, so each must keep exactly seven entries in level order. Listeners are
     * attached here, so this must run after setContentView and before any performClick.
     */
    private void initViews() {
        discoveryTitle = getString(R.string.discovery);
        dealTitle = getString(R.string.my_deal);
        messageTitle = getString(R.string.message);
        levelBgColors = new int[]{
                ContextCompat.getColor(this, R.color.lv_1_bg),
                ContextCompat.getColor(this, R.color.lv_2_bg),
                ContextCompat.getColor(this, R.color.lv_3_bg),
                ContextCompat.getColor(this, R.color.lv_4_bg),
                ContextCompat.getColor(this, R.color.lv_5_bg),
                ContextCompat.getColor(this, R.color.lv_6_bg),
                ContextCompat.getColor(this, R.color.lv_7_bg)
        };
        levelTextColors = new int[]{
                ContextCompat.getColor(this, R.color.lv_1_color),
                ContextCompat.getColor(this, R.color.lv_2_color),
                ContextCompat.getColor(this, R.color.lv_3_color),
                ContextCompat.getColor(this, R.color.lv_4_color),
                ContextCompat.getColor(this, R.color.lv_5_color),
                ContextCompat.getColor(this, R.color.lv_6_color),
                ContextCompat.getColor(this, R.color.lv_7_color)
        };
        loginTitle = getString(R.string.login_and_register);

        discoveryButton = (RadioButton) findViewById(R.id.btn_discovery);
        marketButton = (RadioButton) findViewById(R.id.btn_market);
        dealButton = (RadioButton) findViewById(R.id.btn_deal);
        messagesButton = (RadioButton) findViewById(R.id.btn_messages);
        topAvatarView = (CircleImageView) findViewById(R.id.iv_top_avatar);
        titleText = (TextView) findViewById(R.id.title);
        fundHistoryText = (TextView) findViewById(R.id.tv_fund_history);
        editIcon = (ImageView) findViewById(R.id.iv_edit);
        completeText = (TextView) findViewById(R.id.tv_complete);
        editLayout = findViewById(R.id.edit_layout);
        unreadText = (TextView) findViewById(R.id.tv_unread);
        searchIcon = findViewById(R.id.search_icon);
        instrumentTab = (IndicatedTabStrip) findViewById(R.id.instrument_tab);
        priceRemindButton = findViewById(R.id.iv_price_remind);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setScrimColor(getResources().getColor(R.color.transparent_85_black));

        discoveryButton.setOnClickListener(tabClickListener);
        marketButton.setOnClickListener(tabClickListener);
        dealButton.setOnClickListener(tabClickListener);
        messagesButton.setOnClickListener(tabClickListener);
        topAvatarView.setOnClickListener(toolbarClickListener);
        editIcon.setOnClickListener(toolbarClickListener);
        completeText.setOnClickListener(toolbarClickListener);
        searchIcon.setOnClickListener(toolbarClickListener);
        fundHistoryText.setOnClickListener(toolbarClickListener);
        priceRemindButton.setOnClickListener(toolbarClickListener);
    }

    /**
     * Below API 19 the placeholder view is hidden. Otherwise the status bar is made translucent,
     * the placeholder takes its height, and the content frame is pushed down by that height plus
     * 48 dp for the toolbar. For example, with a 72 px status bar and 48 dp converting to 144 px,
     * the top margin is 216 px. A height of zero or less is still given to the placeholder, but
     * the margin is left untouched.
     */
    private void setupStatusBar() {
        View statusBar = findViewById(R.id.status_Bar);
        if (Build.VERSION.SDK_INT < 19) {
            statusBar.setVisibility(View.GONE);
        } else {
            int statusBarHeight = DensityUtils.getStatusBarHeight();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            statusBar.getLayoutParams().height = statusBarHeight;
            if (statusBarHeight <= 0) return;
            int marginTop = statusBarHeight + DensityUtils.dp2px(48);
            ((FrameLayout.LayoutParams) findViewById(R.id.fl_content).getLayoutParams()).setMargins(0, marginTop, 0, 0);
        }
    }

    /**
     * Starts search after a 100 ms delay, anchored on the search icon.
     */
    public void openSearch() {
        SearchLauncher.startSearchDelayed(this, searchIcon, false, 100, 0);
    }

    /**
     * Opening the drawer also refreshes the coupon badge for a logged-in user; loadCoupons repeats
     * the user check.
     */
    public void openDrawer() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(Gravity.START);
            if (getCurrentUser() != null) {
                loadCoupons();
            }
        }
    }

    public void closeDrawer() {
        if (drawerLayout != null)
            drawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * Maps the DrawerLayout state to DragLayout.Status for callers; a null drawer reads as closed.
     */
    public DragLayout.Status getDragStatus() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START) ? DragLayout.Status.OPEN : DragLayout.Status.CLOSE;
    }

    /**
     * Shows the edit area without switching its icon; the hidden search icon comes back only
     * through hideEditLayout or updateTitle.
     */
    public void hideSearch() {
        showEditMode(false);
    }

    /**
     * The edit area and the search icon take turns in the toolbar: this hides search and shows the
     * edit layout. With true it also brings the edit icon, not the complete text, to the front.
     */
    public void showEditMode(boolean needShowEditIcon) {
        searchIcon.setVisibility(View.GONE);
        editLayout.setVisibility(View.VISIBLE);
        if (needShowEditIcon) {
            showEditIcon();
        }
    }

    public void showEditIcon() {
        completeText.setVisibility(View.GONE);
        editIcon.setVisibility(View.VISIBLE);
    }

    public void hideEditLayout() {
        editLayout.setVisibility(View.GONE);
        searchIcon.setVisibility(View.VISIBLE);
    }

    public void updateTitle(int resId) {

        // Records the page in currentPage, which onActivityResult uses to go back to the previous
        // tab when a deal login is abandoned. Each case sets every toolbar widget it uses; an id
        // other than the four layouts changes only currentPage.
        currentPage = resId;

        switch (resId) {

            case R.layout.fragment_market:
                titleText.setVisibility(View.GONE);
                fundHistoryText.setVisibility(View.GONE);
                instrumentTab.setVisibility(View.VISIBLE);
                priceRemindButton.setVisibility(View.VISIBLE);
                // Edit mode shows when the instruments fragment is missing or its getCurrentPage()
                // returns 0; otherwise the search icon takes its place.
                if (instrumentsFragment == null || instrumentsFragment.getCurrentPage() == 0) {
                    showEditMode(true);
                } else {
                    editLayout.setVisibility(View.GONE);
                    searchIcon.setVisibility(View.VISIBLE);
                }
                break;
            case R.layout.fragment_deal:
                titleText.setText(dealTitle);
                instrumentTab.setVisibility(View.GONE);
                editLayout.setVisibility(View.GONE);
                searchIcon.setVisibility(View.GONE);
                priceRemindButton.setVisibility(View.GONE);
                titleText.setVisibility(View.VISIBLE);
                fundHistoryText.setVisibility(View.VISIBLE);
                // The fund-history view doubles as the messages tab's help link. Its text is set
                // here, and toolbarClickListener dispatches on that exact text, so these strings
                // must match the ones compared there.
                fundHistoryText.setText("资金历史");
                break;
            case R.layout.fragment_messages_head:
                instrumentTab.setVisibility(View.GONE);
                editLayout.setVisibility(View.GONE);
                searchIcon.setVisibility(View.GONE);
                priceRemindButton.setVisibility(View.GONE);
                fundHistoryText.setVisibility(View.VISIBLE);
                fundHistoryText.setText("帮助中心");
                titleText.setText(messageTitle);
                titleText.setVisibility(View.VISIBLE);
                break;
            case R.layout.new_discovery_fragment_layout:
                instrumentTab.setVisibility(View.GONE);
                editLayout.setVisibility(View.GONE);
                fundHistoryText.setVisibility(View.GONE);
                priceRemindButton.setVisibility(View.GONE);
                titleText.setText(discoveryTitle);
                // On discovery the title is INVISIBLE rather than GONE, so it keeps its space in
                // the toolbar while hidden.
                titleText.setVisibility(View.INVISIBLE);
                searchIcon.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Binds the drawer and top-bar views and points every drawer entry at drawerClickListener,
     * which dispatches by view id. updateUserInfo uses levelBorder, usernameText and the counters
     * bound here, so this must run before the UserEvent subscription.
     */
    private void initDrawer() {
        discoveryBorderLayout = (NewDiscoveryBorderLayout) findViewById(R.id.ndfl_bl_topContiner);
        topBarLayout = (LinearLayout) findViewById(R.id.am_ll_topBarContiner);
        drawerAvatar = (CircleImageView) findViewById(R.id.iv_avatar);
        levelBorder = (BorderLayout) findViewById(R.id.border_level);
        levelText = (TextView) findViewById(R.id.tv_level);
        lv7Icon = findViewById(R.id.iv_lv7);
        View faqView = findViewById(R.id.tv_faq);
        View llNameView = findViewById(R.id.ll_name);
        usernameText = (TextView) findViewById(R.id.tv_username);
        fansCountText = (TextView) findViewById(R.id.tv_my_fans_count);
        followCountText = (TextView) findViewById(R.id.tv_attention_count);
        couponCountText = (TextView) findViewById(R.id.tv_coupons_count);
        View rechargeView = findViewById(R.id.tv_recharge);
        View withdrawMoneyView = findViewById(R.id.tv_withdraw_money);
        initSettingDot();
        View accountFundView = findViewById(R.id.account_fund);
        View taskCenterView = findViewById(R.id.task_center);
        View inviteFriendView = findViewById(R.id.invite_friend);
        View tradeAnalysisView = findViewById(R.id.trade_analysis);
        View rlAttentionView = findViewById(R.id.rl_attention);
        View rlMyFansView = findViewById(R.id.rl_my_fans);
        View setttingView = findViewById(R.id.tv_setting);
        View myCouponView = findViewById(R.id.my_coupon);
        realNameAuthView = findViewById(R.id.realm_name_authentication);

        drawerAvatar.setOnClickListener(drawerClickListener);
        faqView.setOnClickListener(drawerClickListener);
        llNameView.setOnClickListener(drawerClickListener);
        rechargeView.setOnClickListener(drawerClickListener);
        withdrawMoneyView.setOnClickListener(drawerClickListener);
        realNameAuthView.setOnClickListener(drawerClickListener);
        accountFundView.setOnClickListener(drawerClickListener);
        taskCenterView.setOnClickListener(drawerClickListener);
        inviteFriendView.setOnClickListener(drawerClickListener);
        tradeAnalysisView.setOnClickListener(drawerClickListener);
        rlAttentionView.setOnClickListener(drawerClickListener);
        rlMyFansView.setOnClickListener(drawerClickListener);
        setttingView.setOnClickListener(drawerClickListener);
        myCouponView.setOnClickListener(drawerClickListener);
    }

    /**
     * Shows the settings dot unless SpSettingDot says it is hidden, and checks that again on every
     * FlagEvent; the lambda captures the view because it is not stored in a field.
     */
    private void initSettingDot() {
        View settingDotView = findViewById(R.id.sm_btv_settingDot);
        settingDotView.setVisibility(SpSettingDot.getSpSettingDot().hiddenSettingDot() ? View.GONE : View.VISIBLE);
        addDisposable(RxBus.getInstance().subscribe(FlagEvent.class
                , e -> onSettingDotEvent(settingDotView, e)
        ));
    }

    private void onSettingDotEvent(View settingDotView, FlagEvent e) throws Exception {
        if (e == null) return;
        settingDotView.setVisibility(SpSettingDot.getSpSettingDot().hiddenSettingDot() ? View.GONE : View.VISIBLE);

        // A FlagEvent with flag set also fetches the user's identity status again.
        if (e.flag) {
            refreshAuthentication();
        }
    }

    /**
     * Fetches user details. If the server reports a non-empty advanced_identity_at, it copies that
     * value, the name and cleared identity fields onto the user object read before the call, and
     * dismisses a showing identity dialog. IDENTITY_CHANGED is posted whether or not anything
     * changed, so onValueEvent always checks the real-name entry again.
     */
    private void refreshAuthentication() {
        UserModel u = getCurrentUser();
        if (u == null) return;
        addCall(UserApi.getUserDetail(u.authentication_token, new ResponseCallback<UserDetailModel>() {

            @Override
            public void onResp(UserDetailModel data, HeaderModel headerModel) {
                // The response may arrive after the activity has begun finishing; it then does
                // nothing.
                if (mActivity == null || mActivity.isFinishing()) return;
                if (data == null || data.user == null) return;
                if (!TextUtils.isEmpty(data.user.advanced_identity_at)) {
                    u.advanced_identity_at = data.user.advanced_identity_at;
                    u.identity_deadline = null;
                    u.name = data.user.name;
                    u.need_advanced_identity = false;
                    if (identityDialog != null && identityDialog.isShowing()) {
                        identityDialog.dismiss();
                    }
                }
                RxBus.getInstance().post(new ValueEvent(ValueEvent.IDENTITY_CHANGED));
            }


        }));
    }

    private void hideRealNameAuth() {
        realNameAuthView.setVisibility(View.GONE);
    }

    private void showRealNameAuth() {
        realNameAuthView.setVisibility(View.VISIBLE);
    }

    public void setToolbarAlpha(@IntRange(from = 0, to = 255) int alpha) {
        // mutate() gives this background its own drawable state, so the alpha change does not
        // spread to other views sharing the same drawable. 0 is fully transparent and 255 opaque.
        topBarLayout.getBackground().mutate().setAlpha(alpha);
    }

    public NewDiscoveryBorderLayout getDiscoveryBorderLayout() {
        return discoveryBorderLayout;
    }

    /**
     * Detaches all tabs, then attaches or first adds the chosen one; a first add replaces any tab
     * the manager restored after a recreation. Deal and messages need a login: without one the
     * login screen opens with ORIGIN_PAGE, and the result picks the tab.
     */
    public void showFragment(int fragmentId) {
        // Ignored while finishing; otherwise every existing tab is detached before one is
        // attached.
        if (isFinishing()) return;
        hideFragments();
        switch (fragmentId) {
            case R.layout.new_discovery_fragment_layout:

                updateTitle(R.layout.new_discovery_fragment_layout);
                if (discoveryFragment != null) {
                    // commitAllowingStateLoss lets the switch run even after state was saved, at
                    // the cost of the change being lost if the activity is later restored from
                    // that state.
                    getSupportFragmentManager().beginTransaction().attach(discoveryFragment)
                            .commitAllowingStateLoss();
                } else {
                    discoveryFragment = new NewDiscoveryFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, discoveryFragment)
                            .commitAllowingStateLoss();
                }
                break;
            case R.layout.fragment_market:
                updateTitle(R.layout.fragment_market);
                if (instrumentsFragment != null) {
                    getSupportFragmentManager().beginTransaction().attach(instrumentsFragment)
                            .commitAllowingStateLoss();
                } else {
                    instrumentsFragment = new InstrumentsFragment();
                    // The toolbar's tab strip is handed to the new fragment before it is added.
                    if (instrumentsFragment.getTabStrip() != instrumentTab) {
                        instrumentsFragment.setTabStrip(instrumentTab);
                    }
                    getSupportFragmentManager().beginTransaction().replace(R.id.fl_content,
                            instrumentsFragment).commitAllowingStateLoss();
                }
                break;
            case R.layout.fragment_deal:
                // With no user the tab is not shown: the login screen opens with this layout id as
                // ORIGIN_PAGE, and the break skips the title update, which leaves every tab
                // detached until onActivityResult picks one.
                if (getCurrentUser() == null) {
                    Intent loginIntent = new Intent(this, LoginRegisterActivity.class);
                    loginIntent.putExtra("ORIGIN_PAGE", R.layout.fragment_deal);
                    startActivityForResult(loginIntent, 0);
                    break;
                }
                updateTitle(R.layout.fragment_deal);
                if (myTradeFragment != null) {
                    getSupportFragmentManager().beginTransaction().attach(myTradeFragment)
                            .commitAllowingStateLoss();
                } else {
                    myTradeFragment = new MyTradeFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, myTradeFragment)
                            .commitAllowingStateLoss();
                }
                break;
            case R.layout.fragment_messages_head:
                // Same login gate as the deal tab, using the messages layout id.
                if (getCurrentUser() == null) {
                    Intent loginIntent = new Intent(this, LoginRegisterActivity.class);
                    loginIntent.putExtra("ORIGIN_PAGE", R.layout.fragment_messages_head);
                    startActivityForResult(loginIntent, 0);
                    break;
                }
                Logger.logDebug(TAG, "showFragment: fragment_messages_head" + (messagesFragment != null));
                updateTitle(R.layout.fragment_messages_head);
                if (messagesFragment != null) {
                    getSupportFragmentManager().beginTransaction().attach(messagesFragment)
                            .commitAllowingStateLoss();
                } else {
                    messagesFragment = new MessagesFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, messagesFragment)
                            .commitAllowingStateLoss();
                }
                break;
        }

        // Runs for every id, the login branches included. Only discovery shows its border layout
        // and takes its fragment's toolbar alpha; every other id makes the toolbar opaque.
        // discoveryFragment is non-null here because the discovery case sets it first.
        if (fragmentId == R.layout.new_discovery_fragment_layout) {
            discoveryBorderLayout.setVisibility(View.VISIBLE);
            setToolbarAlpha(discoveryFragment.getToolbarAlpha());
        } else {
            discoveryBorderLayout.setVisibility(View.INVISIBLE);
            setToolbarAlpha(255);
        }
    }

    /**
     * Each detach is its own transaction. Detach keeps the fragment in the manager and destroys
     * only its view, which is why showFragment can later attach the same instance.
     */
    public void hideFragments() {
        if (isFinishing()) return;
        if (discoveryFragment != null) {
            getSupportFragmentManager().beginTransaction().detach(discoveryFragment).commitAllowingStateLoss();
        }
        if (instrumentsFragment != null) {
            getSupportFragmentManager().beginTransaction().detach(instrumentsFragment).commitAllowingStateLoss();
        }
        if (myTradeFragment != null) {
            getSupportFragmentManager().beginTransaction().detach(myTradeFragment).commitAllowingStateLoss();
        }
        if (messagesFragment != null) {
            getSupportFragmentManager().beginTransaction().detach(messagesFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press of a key-repeat run is handled: an open drawer is closed,
        // otherwise a confirm dialog offers to log out.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawers();
            } else {
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.prompt))
                        .setMessage(getString(R.string.are_you_sure_to_logout))
                        .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                logout();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), null).create().show();
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Tells the server only when a non-blank token exists, then clears the local user, tells the
     * analytics SDK that the process is ending and exits through AppRestartUtil. The server call
     * is not awaited.
     */
    private void logout() {
        if (getCurrentUser() != null && StringUtils.isNotBlank(getCurrentUser().authentication_token) && logoutCallback != null) {
            UserApi.logout(getCurrentUser().authentication_token, logoutCallback);
        }
        SolbeTiaApplication.getInstance().setUser((UserModel) null);
        MobclickAgent.onKillProcess(this);
        AppRestartUtil.exit(this);
    }

    public void autoLogin() {
        // Picks a login path from the stored login type: "0" replays the saved user name and
        // password, and "1" re-signs a third-party identity; any other value does nothing. Both
        // paths end in onUserDetailLoaded, and their calls are kept so onRelease can cancel them.
        if (StringUtils.equals(PrefUtils.getString(getString(R.string.key_login_type)), "0")) {
            // Skipped unless both the stored user name and password are non-blank.
            if (StringUtils.isNotBlank(PrefUtils.getUserName()) && StringUtils.isNotBlank(PrefUtils.getPassword())) {
                Map<String, Object> params = new HashMap<>();
                params.put("login", PrefUtils.getUserName());
                params.put("password", PrefUtils.getPassword());

                loginCall = UserApi.loginWithDefaultHost(new ResponseCallback<UserDetailModel>() {
                    @Override
                    public void onResp(UserDetailModel data, HeaderModel headerModel) {
                        handleUserDetail(data, headerModel);
                    }

                    public void handleUserDetail(UserDetailModel data, HeaderModel headerModel) {
                        if (data == null || data.user == null || isFinishing()) {
                            return;
                        }
                        onUserDetailLoaded(data);
                    }

                    // Errors are dropped; the user simply stays logged out.
                    @Override
                    public void handleErr(BaseModel data, int retcode) {
                    }

                }, params);
            }
        } else if (StringUtils.equals(PrefUtils.getString(getString(R.string.key_login_type)), "1")) {
            Logger.logDebug(TAG, "三方登录: ");
            // 三方登录
            String provider = PrefUtils.getString(getString(R.string.key_provider));
            String uid = PrefUtils.getString(getString(R.string.key_uid));
            // The timestamp has second precision and is formatted in the default locale.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LocaleUtil.getDefaultLocale()).format(new Date());
            String solbetia = "Solbetia";
            String arrays[] = {provider, uid, time, solbetia};

            // Sorting with String.compareTo makes the signed text independent of the order the
            // four values were listed: values starting with a digit sort before uppercase-first
            // ones, which sort before lowercase-first ones. For example "b", "A", "c", "1" become
            // "1,A,b,c" before hashing.
            Arrays.sort(arrays);

            // The signature is the SHA-1 of the four sorted values joined by commas.
            String sign = ContentUtils.sha1(String.format("%s,%s,%s,%s", arrays[0], arrays[1], arrays[2], arrays[3]));

            // The request is sent only if the provider, uid, time and signature are all non-blank;
            // with no stored provider or uid nothing is sent.
            if (StringUtils.isNotBlank(provider) && StringUtils.isNotBlank(uid) && StringUtils.isNotBlank(time) && StringUtils.isNotBlank(sign)) {

                Map<String, Object> params = new HashMap<>();
                params.put("provider", provider);
                params.put("uid", uid);
                params.put("time", time);
                params.put("sign", sign);

                thirdPartyCall = UserApi.thirdPartyRegister(this, params, new ResponseCallback<UserDetailModel>() {
                    @Override
                    public void onResp(UserDetailModel data, HeaderModel headerModel) {
                        handleUserDetail(data, headerModel);
                    }

                    public void handleUserDetail(UserDetailModel data, HeaderModel headerModel) {
                        if (data == null || data.user == null || isFinishing()) {
                            return;
                        }

                        onUserDetailLoaded(data);
                    }
                });
            }
        }
    }



    private void onUserDetailLoaded(UserDetailModel data) {
        // Stores the user application-wide and remembers the name; a user without a phone number
        // is sent to the authentication screen. The drawer views are not touched here.
        if (isFinishing() || data.user == null) return;
        SolbeTiaApplication.getInstance().setUser(data.user);
        PrefUtils.setSpUserName(data.user.name);
        if (StringUtils.isBlank(data.user.phone)) {
            startActivity(new Intent(this, ActivityUserAuthentication.class));
        }
    }


    /**
     * When the user carries a level message and settings allow the VIP popup, it shows the popup,
     * sets its level against the level table from MarketDataService, and asks the server to delete
     * the level message. The response only decides which log line is written.
     */
    private void checkLevelMessage(UserModel u) {
        if (u == null) return;
        boolean levelMessage = u.level_msg;
        String level_image = u.level_image;
        String authToken = u.authentication_token;
        if (levelMessage && AppSettings.getInstance().canShowVipDialog()) {
            showVipDialog(level_image);
            updateVipLevel(u.level);
            // 设置弹窗无标记
            UserApi.deleteLevelMessage(authToken, new ResponseCallback<BaseModel>() {
                @Override
                public void onResp(BaseModel data, HeaderModel headerModel) {
                    if (headerModel != null && headerModel.success) {
                        Logger.logError(TAG, "onResp:ok ");
                    } else {
                        Logger.logError(TAG, "onResp:error ");
                    }
                }
            });
        }
    }

    /**
     * vipDialog is non-null when called from checkLevelMessage, because showVipDialog creates it
     * first.
     */
    private void updateVipLevel(int level) {
        if (vipDialog != null) {
            vipDialog.setLevel(MarketDataService.getInstance().getUserLevels(), level);
        }
    }

    private void showVipDialog(String level_image) {
        if (vipDialog == null) {
            vipDialog = new VipUpDialog(this);
        }
        vipDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on resultCode, not requestCode: the layout ids double as result codes that
        // name the tab to show after the login screen, alongside codes 200 and 202.
        switch (resultCode) {
            case R.layout.new_discovery_fragment_layout:
                discoveryButton.performClick();
                break;
            case R.layout.fragment_deal:
                // If the deal login left no user, goes back to the tab recorded in currentPage
                // when that was discovery or market; otherwise nothing is clicked.
                if (getCurrentUser() != null) {
                    dealButton.performClick();
                } else {
                    if (currentPage == R.layout.new_discovery_fragment_layout) {
                        discoveryButton.performClick();
                    } else if (currentPage == R.layout.fragment_market) {
                        marketButton.performClick();
                    }
                }
                break;
            case R.layout.fragment_messages_head:
                // After the messages login: messages with a user, discovery without.
                if (getCurrentUser() == null) {
                    discoveryButton.performClick();
                } else {
                    messagesButton.performClick();
                }
                break;
            // Result 200 resets user-specific state. It clears the instruments fragment's
            // optionalFragment data and the account and message caches, leaves the deal or
            // messages tab, clears unread counts, and puts back the placeholder counts and default
            // avatars.
            case 200:
                needRefresh = false;
                if (instrumentsFragment != null) {
                    showEditIcon();
                    if (instrumentsFragment.optionalFragment != null) {
                        instrumentsFragment.optionalFragment.clearData();
                    }
                }
                if (myTradeFragment != null) {
                    myTradeFragment.clearAccountData();
                }
                if (messagesFragment != null) {
                    messagesFragment.clearUserCache();
                }

                if (dealButton.isChecked() || messagesButton.isChecked()) {
                    discoveryButton.performClick();
                }
                UnReadUtil.clear();
                unreadText.setVisibility(View.GONE);
                followCountText.setText("- -");
                fansCountText.setText("- -");
                ImageLoader2.loadResource(this, R.drawable.ico_default_user_avatar, topAvatarView);
                ImageLoader2.loadResource(this, R.drawable.ico_default_user_avatar, drawerAvatar);
                break;
            // Result 202 opens the deal tab for a logged-in user unless it is already checked,
            // then closes the drawer.
            case 202:
                if (getCurrentUser() != null) {
                    if (!dealButton.isChecked()) {
                        dealButton.performClick();
                    }
                    closeDrawer();
                }
                break;
        }
    }

    private void loadAvatar(String url) {
        // Blank URLs are ignored and the current images stay; a non-blank URL fills both the
        // drawer and toolbar avatars.
        if (isFinishing()) return;
        if (StringUtils.isNotBlank(url)) {
            ImageLoader2.loadPlain(this, url, drawerAvatar);
            ImageLoader2.loadPlain(this, url, topAvatarView);
        }
    }

    private void loadChartQuotes() {
        // Runs clearChartCache once on the io scheduler, so the Realm work stays off the main
        // thread; addDisposable holds the subscription.
        addDisposable(Observable.create(this::clearChartCache).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe());
    }

    private void clearChartCache(ObservableEmitter e) throws Exception {
        // A fresh Realm instance is opened on the worker thread, since Realm instances are
        // confined to the thread that opens them, and it is closed at the end.
        Realm realm = Realm.getDefaultInstance();
        // Selects chart records whose lastDate is before now.
        RealmResults<ChartQuotesModel> models = realm.where(ChartQuotesModel.class)
                .lessThan("lastDate", new Date())
                .findAll();


        if (models != null && models.size() > 0) {
            try {
                // Deletes only the nested quote lists, inside one transaction, and keeps the chart
                // records themselves. An exception from the transaction is swallowed, so the realm
                // is still closed below.
                realm.executeTransaction(transationRealm -> {
                    deleteQuotes(models, transationRealm);
                });
            } catch (Exception ignored) {
            }
        }

        realm.close();
    }

    /**
     * Static helper for the transaction lambda; skips records whose quote list is null or empty.
     */
    private static void deleteQuotes(RealmResults<ChartQuotesModel> models, Realm transationRealm) {
        for (ChartQuotesModel model : models) {
            if (model.realmGet$quotes() != null && model.realmGet$quotes().size() > 0) {
                model.realmGet$quotes().deleteAllFromRealm();
                Logger.logDebug(TAG, "execute: 删除数据");
            }
        }
    }

    @Override
    public void onNetChanged(int netMobile) {
        if (isFinishing())
            return;
        // A non-zero value dismisses a showing no-network dialog and, if no user is logged in,
        // retries autoLogin; the retry happens only when that dialog was showing. Zero falls
        // through to the base class.
        if (netMobile != 0) {
            if (noNetDialog != null && noNetDialog.isShowing()) {
                noNetDialog.dismiss();

                // 自动登录
                if (getCurrentUser() == null) {
                    autoLogin();
                }
            }
        } else {
            super.onNetChanged(netMobile);
        }
    }

    /**
     * Shows the notification prompt only when system notifications are off for the app and
     * PrefUtils.isNotify() is false; the dialog is created once and reused.
     */
    private void showNoticeDialog() {
        if (ActivityUtil.isNotificationEnabled(mContext)) {
            return;
        }

        if (PrefUtils.isNotify()) {
            return;
        }

        if (checkNotifyDialog == null) {
            checkNotifyDialog = new CheckNotifyDialog(mContext);
        }
        checkNotifyDialog.show();
    }

    /**
     * greenrobot handler on the main thread with priority 1, so it runs before lower-priority
     * subscribers of the same event type; errors with no message are ignored.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    public void receiveWsOrderEvent(WsError event) {
        if (event == null || event.getErrMsg() == null) return;
        ToastHelper.getInstance().show(event.getErrMsg(), true);
        Logger.logError(TAG, "receiveWsOrderEvent: 捕获到全局错误：" + event.toString());
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    public void receiveWsOrderEvent(WsOrder event) {
        if (event == null) return;

        // Book errors return early. Their message is shown if present; otherwise a generic
        // description of backStatus is shown and the missing message is reported to CrashReporter.
        if (event.isBookErr()) {
            String bookErrMsg = event.getBookErrMsg();
            if (bookErrMsg != null) {
                ToastHelper.getInstance().show(bookErrMsg, true);
            } else {
                ToastHelper.getInstance().show(ErrorMessages.describeError(event.backStatus));
                CrashReporter.report(mContext,
                        TAG,
                        new NullPointerException("bookErrMsg==null"),
                        "receiveWsOrderEvent()#bookErr==null",
                        true,
                        0);
            }
            return;
        }

        String msg;
        // Each backStatus builds its own toast: "8" a rejection with side and product name, "0" a
        // placement notice, "R" a cancellation with the leaves quantity, "1" a partial fill with
        // delegated and dealt quantities, and "2" a fill with the dealt quantity. buySell 1 reads
        // as buy and any other value as sell.
        switch (event.backStatus) {
            case "8":

                msg = "订单拒绝：" + (event.buySell == 1 ? "买入" : "卖出") + WebSocketConfig.getCnName(event.productName);
                break;
            case "0":
                // Order types 2 and 3 get a short success text; other types name the product and
                // the delegated quantity.
                if (event.orderType == 2 || event.orderType == 3) {
                    msg = "委托成功";
                } else {
                    msg = "已下单：" + WebSocketConfig.getCnName(event.productName) + "  " + event.getDelegationSumStr() + "个 ";
                }
                break;
            case "R":
                msg = "已取消：" + (event.buySell == 1 ? "买入" : "卖出") + WebSocketConfig.getCnName(event.productName) + " " + event.getLeavesQtyStr();
                break;
            case "1":
                msg = "已成交：" + (event.buySell == 1 ? "买入" : "卖出") + WebSocketConfig.getCnName(event.productName) + " " + event.getDelegationSumStr() + "，部分成交 " + event.getDealNumStr();
                break;
            case "2":
                msg = "已成交：" + (event.buySell == 1 ? "买入" : "卖出") + WebSocketConfig.getCnName(event.productName) + " " + event.getDealNumStr();
                break;

            // Unknown statuses fall back to ErrorMessages, are logged and reported with a
            // TradeDataException, and the description is still shown.
            default:
                msg = ErrorMessages.describeError(event.backStatus);
                Logger.logError(TAG, "receiveWsOrderEvent: mCallbackType未捕获类型！！！");
                CrashReporter.report(mContext, TAG, new TradeDataException(), "receiveWsOrderEvent()#receiveWsOrderEvent: mCallbackType未捕获类型:" + event.backStatus, true, 0);
        }
        ToastHelper.getInstance().show(msg);
    }

    private void subscribeJMessage() {
        // Unlike the other RxBus subscriptions, this one passes an error handler, which prints the
        // stack trace.
        addDisposable(
                RxBus.getInstance()
                        .subscribeWithError(JMessage.class, this::onJMessage,
                                Throwable::printStackTrace)
        );
    }

    private void onJMessage(JMessage jMessage) throws Exception {
        // Any typed message first refreshes an existing messages fragment. Only market_article
        // messages go on to the popup; other types stop after the refresh.
        if (isActivityFinish()) {
            return;
        }

        if (jMessage == null) return;

        JMessage.MessageType messageType = jMessage.getType();

        if (messageType == null) return;

        if (messagesFragment != null) {
            messagesFragment.refreshMessages();
        }

        switch (messageType) {
            case market_article:
                showMarketArticle(jMessage);
                break;
        }
    }

    /**
     * The popup is made once; its click listener is set again for each message, so a tap opens
     * the message shown.
     */
    private void showMarketArticle(JMessage jMessage) {
        // Messages whose data is not a MarketArticle are ignored.
        if ((jMessage.data instanceof JMessage.MarketArticle)) {

            JMessage.MarketArticle marketArticle = (JMessage.MarketArticle) jMessage.data;
            if (articlePopup == null) {
                articlePopup = new MarketArticlePopup(mContext);
            }
            articlePopup.getContainer().setOnClickListener(view -> this.onArticleClick(jMessage, view));

            // 显示弹窗
            articlePopup.getTitleView().setText(marketArticle.title);
            // A popup that is already showing is dismissed, then shown again with the new message
            // at the top of the drawer layout.
            if (articlePopup.isShowing())
                articlePopup.dismiss();
            articlePopup.setMessage(jMessage);
            articlePopup.showAtLocation((View) findViewById(R.id.drawer_layout),
                    Gravity.TOP,
                    0,
                    0);
        }
    }

    /**
     * Uses the message captured when the listener was set, then dismisses the popup.
     */
    private void onArticleClick(JMessage jMessage, View view) {
        jMessage.goIntent(mContext);
        articlePopup.dismiss();
    }

    /**
     * Clears stale chart quotes in the background and loads the product store.
     */
    private void loadInitialData() {
        loadChartQuotes();
        ProductStorage.getInstance().load();
    }

    @Override
    public void applySkin() {
        // Skin-library callback: posts a MainSkin event carrying this activity on RxBus for
        // subscribers to restyle.
        RxBus.getInstance().post(new MainSkin(this));
    }

    private CircleImageView topAvatarView;
    private TextView titleText;

    private TextView fundHistoryText;
    private View editIcon;
    private TextView completeText;
    private View editLayout;
    private TextView unreadText;
    private View searchIcon;
    private IndicatedTabStrip instrumentTab;
    private View priceRemindButton;
    private DrawerLayout drawerLayout;
    /**
     * Tab buttons are public. This class switches tabs only through performClick on them, which
     * keeps the checked state and the shown fragment together.
     */
    public RadioButton discoveryButton;
    public RadioButton marketButton;
    public RadioButton dealButton;
    public RadioButton messagesButton;
    /**
     * Public fragment references; each is null until its tab is first shown, and null again after
     * recreation until a tab click creates it.
     */
    public InstrumentsFragment instrumentsFragment;
    public MyTradeFragment myTradeFragment;
    private MessagesFragment messagesFragment;
    private NewDiscoveryFragment discoveryFragment;
    /**
     * Layout id of the last page passed to updateTitle; 0 before any.
     */
    private int currentPage;
    private String discoveryTitle;
    private String dealTitle;
    private String messageTitle;
    /**
     * Kept only so onRelease can cancel the request.
     */
    private Call<UserDetailModel> loginCall;
    private Call<UserDetailModel> thirdPartyCall;
    private Call<CouponModel> couponCall;
    private Call<CouponModel> couponNoticeCall;
    /**
     * Shared login intent built in onCreate and launched with request code 0 from many listeners.
     */
    private Intent loginIntent;
    /**
     * Routed deep-link intent waiting for a logged-in user; see updateUserInfo.
     */
    Intent pendingIntent;
    private boolean needRefresh;
    CheckNotifyDialog checkNotifyDialog;
    private CircleImageView drawerAvatar;
    private BorderLayout levelBorder;
    private TextView levelText;
    private View lv7Icon;
    private String loginTitle;
    private TextView usernameText;
    private TextView fansCountText;
    private TextView followCountText;
    private TextView couponCountText;
    private View realNameAuthView;
    /**
     * Set by a sticky GuideEvent and cleared in onResume when the novice guide is shown.
     */
    private boolean needRefreshOnResume;
    /**
     * Seven colors each, indexed by level minus one.
     */
    private int[] levelTextColors;
    private int[] levelBgColors;
    private CouponDialog couponDialog;
    VipUpDialog          vipDialog;
    private AdvancedIdentityDialog identityDialog;
    private MarketArticlePopup articlePopup;
    private NewDiscoveryBorderLayout discoveryBorderLayout;
    private LinearLayout topBarLayout;

    /**
     * Sets the coupon badge from headerModel.total, not from the returned list: 0 hides it, 5
     * shows "5" and 120 shows "99+". A failed response or a null body leaves the badge as it was.
     */
    ResponseCallback<CouponModel> couponListCallback = new ResponseCallback<CouponModel>() {
        @Override
        public void onResp(CouponModel data, HeaderModel headerModel) {
            handleResult(data, headerModel);
        }

        public void handleResult(CouponModel data, HeaderModel headerModel) {
            if (isFinishing()) return;
            if (!headerModel.success || data == null) return;
            SolbeTiaApplication.getInstance().setCouponsChanged(false);
            couponCountText.setVisibility(headerModel.total > 0 ? View.VISIBLE : View.GONE);
            couponCountText.setText(headerModel.total > 99 ? "99+" : String.valueOf(headerModel.total));
        }
    };

    /**
     * Shows the coupon popup from the notice request, but only while a user is still logged in.
     */
    ResponseCallback<CouponModel> couponNoticeCallback = new ResponseCallback<CouponModel>() {
        @Override
        public void onResp(CouponModel data, HeaderModel headerModel) {
            handleResult(data, headerModel);
        }

        public void handleResult(CouponModel data, HeaderModel headerModel) {
            if (isFinishing()) return;
            if (!headerModel.success || data == null) return;
            if (getCurrentUser() == null) {
                return;
            }

            showCoupons(data);
        }
    };
    /**
     * One parameter map reused by loadCoupons, cleared at each call.
     */
    Map<String, Object> paramsMap = PageParams.getInstance().newParams();

    View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                // Decides by the current text, so the branch depends on which tab last ran
                // updateTitle.
                case R.id.tv_fund_history:
                    if (fundHistoryText == null) return;
                    String text = fundHistoryText.getText().toString();
                    if (text.equals("资金历史")) {
                        go(FundHistoryActivity.class);
                    } else if (text.equals("帮助中心")) {
                        ActivityIntroPage.start(mContext, ApiUrls.mobileH5Url + "#/faq", null, false, false, 1, "L2_MSG_HELP");
                        EventTracker.trackHelpCenter(mContext);
                    }
                    break;
                // Leaves edit mode, reloads the list and puts the edit icon back.
                case R.id.tv_complete:
                    if (instrumentsFragment != null && instrumentsFragment.optionalFragment != null) {
                        instrumentsFragment.optionalFragment.setEditMode(false);
                        instrumentsFragment.optionalFragment.requestData();
                    }
                    editIcon.setVisibility(View.VISIBLE);
                    completeText.setVisibility(View.GONE);
                    break;
                // Edit mode needs a logged-in user and a non-empty list; otherwise the click does
                // nothing.
                case R.id.iv_edit:
                    if (getCurrentUser() != null) {
                        if (instrumentsFragment != null &&
                                instrumentsFragment.optionalFragment != null &&
                                instrumentsFragment.optionalFragment.hasItems()) {
                            instrumentsFragment.optionalFragment.setEditMode(true);
                            editIcon.setVisibility(View.GONE);
                            completeText.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case R.id.search_icon:
                    openSearch();
                    break;
                case R.id.iv_price_remind:

                    // Price reminders need a login; without one the shared login intent opens.
                    if (getCurrentUser() == null) {
                        startActivityForResult(loginIntent, 0);
                        return;
                    }
                    startActivity(new Intent(mActivity, PriceRemindListActivity.class));
                    break;
                case R.id.iv_top_avatar:
                    openDrawer();
                    break;
            }
        }
    };

    View.OnClickListener drawerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes the drawer first and acts 270 ms later through postDelayed on the clicked
            // view, so the close animation starts before the next screen opens. Most entries open
            // the login screen when no user is logged in.
            drawerLayout.closeDrawers();
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    switch (v.getId()) {
                        case R.id.iv_avatar:
                            if (getCurrentUser() != null) {
                                // A user whose annual_income and tolerable_risk are both set
                                // (neither is -1) goes to the edit screen, otherwise to the
                                // info-completion screen; both use request code 100.
                                if (getCurrentUser().annual_income != -1 && getCurrentUser().tolerable_risk != -1) {
                                    startActivityForResult(new Intent(MainActivity.this, ActivityEditInformation.class), 100);
                                } else {
                                    startActivityForResult(new Intent(MainActivity.this, PerfectInfoTaskActivity.class), 100);
                                }
                            } else {
                                startActivityForResult(loginIntent, 0);
                            }
                            break;
                        case R.id.task_center:
                            if (getCurrentUser() != null) {
                                startActivityForResult(new Intent(MainActivity.this, TaskCenterActivity.class), 201);
                            } else {
                                startActivityForResult(loginIntent, 0);
                            }
                            break;
                        case R.id.tv_recharge:
                            if (getCurrentUser() != null) {
                                CDeposit2Activity.Companion.start(mActivity);
                            } else {
                                startActivityForResult(loginIntent, 0);
                            }
                            break;
                        case R.id.account_fund:
                            if (getCurrentUser() != null) {
                                startActivityForResult(new Intent(MainActivity.this, AccountFundActivity.class), 201);
                            } else {
                                startActivityForResult(loginIntent, 0);
                            }
                            break;
                        case R.id.invite_friend:
                            if (getCurrentUser() != null) {
                                startActivityForResult(new Intent(MainActivity.this, InviteNewActivity.class), 201);
                            } else {
                                startActivityForResult(loginIntent, 0);
                            }
                            break;
                        case R.id.trade_analysis:
                            if (getCurrentUser() != null) {
                                TradeAnalyzeActivity.start(MainActivity.this, getCurrentUser().id, String.valueOf(1), 201);
                            } else {
                                startActivityForResult(loginIntent, 0);
                            }
                            break;
                        case R.id.rl_attention:
                            if (getCurrentUser() != null) {
                                startActivityForResult(new Intent(MainActivity.this, ActivityMyFriends.class)
                                        .putExtra("type", getString(R.string.attention)), 201);
                            } else {
                                startActivityForResult(loginIntent, 0);
                            }
                            break;
                        case R.id.rl_my_fans:
                            if (getCurrentUser() != null) {
                                startActivityForResult(new Intent(MainActivity.this, ActivityMyFriends.class)
                                        .putExtra("type", getString(R.string.fans)), 201);
                            } else {
                                startActivityForResult(loginIntent, 0);
                            }
                            break;
                        case R.id.tv_withdraw_money:
                            if (getCurrentUser() != null) {
                                startActivity(new Intent(MainActivity.this, WithdrawActivity.class));
                            } else {
                                startActivityForResult(loginIntent, 0);
                            }
                            break;
                        case R.id.realm_name_authentication:
                            // Without a user this entry does nothing; updateAuthButton also hides
                            // it in that case.
                            if (getCurrentUser() != null) {
                                BridgeActivity.start(mActivity, 1);
                            }
                            break;
                        case R.id.tv_setting:
                            if (getCurrentUser() != null) {
                                startActivityForResult(new Intent(MainActivity.this, SettingActivity.class), 1);
                            } else {
                                startActivityForResult(loginIntent, 0);
                            }
                            break;
                        case R.id.ll_name:
                            if (getCurrentUser() == null) {
                                startActivityForResult(loginIntent, 0);
                            } else {
                                startActivityForResult(new Intent(MainActivity.this, LevelActivity.class), 0);
                            }
                            break;
                        case R.id.my_coupon:
                            if (getCurrentUser() != null) {
                                startActivity(new Intent(MainActivity.this, CouponActivity.class));
                            } else {
                                startActivityForResult(loginIntent, 0);
                            }
                            break;
                        case R.id.tv_faq:
                            //手续费
                            FeeToolsActivity.start(mContext, "USDMXN");
                            // The transition override applies the slide animations to the fee
                            // screen just started.
                            overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
                            break;
                    }
                }
            }, 270L);
        }
    };

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each bottom-bar button maps to the layout id that showFragment and updateTitle use
            // as the page key.
            switch (v.getId()) {
                case R.id.btn_market:
                    showFragment(R.layout.fragment_market);
                    break;
                case R.id.btn_deal:
                    showFragment(R.layout.fragment_deal);
                    break;
                case R.id.btn_messages:
                    showFragment(R.layout.fragment_messages_head);
                    break;

                case R.id.btn_discovery:
                    showFragment(R.layout.new_discovery_fragment_layout);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the launch is marked done and the Otto bus registered, the layout is
        // inflated before status-bar and view setup, loginIntent exists before any listener fires,
        // and initViews and initDrawer run before the first performClick and the user
        // subscription, both of which touch those views.
        super.onCreate(savedInstanceState);
        SolbeTiaApplication.getInstance().markLaunchDone();
        Constants.bus.register(this);
        setContentView(R.layout.activity_main);
        setupStatusBar();
        checkVersion();

        loginIntent = new Intent(new Intent(this, LoginRegisterActivity.class));
        initViews();
        initDrawer();
        loadInitialData();
        // Auto-login runs only when no user is held; its result arrives later through
        // onUserDetailLoaded.
        if (getCurrentUser() == null) {
            autoLogin();
        }
        // Discovery is the start tab; clicking rather than calling showFragment keeps the radio
        // state in step.
        discoveryButton.performClick();

        subscribeResumeFlag();
        subscribeUserEvent();
        registerEvents();
        Uri uri;
        // The launch intent's uri is routed here and held until updateUserInfo sees a user.
        if ((uri = IntentExtras.getUriExtra(getIntent(), "uri")) != null) {
            pendingIntent = RouterService.route(this, uri);
        }
        // EmptyEvent reloads the product store after a cache clear.
        addDisposable(RxBus.getInstance().subscribe(EmptyEvent.class, this::onCacheCleared));

        subscribeJMessage();

        showNoticeDialog();
    }

    private void onCacheCleared(EmptyEvent e) throws Exception {
        // Shows a toast, then reloads products locally and from the server.
        Logger.logDebug(TAG, "onCreate: 需要重新缓存配置信息");
        StaticToast.showShort(getString(R.string.cache_is_cleared));
        ProductStorage.getInstance().loadFromLocal();
        ProductStorage.getInstance().fetchFromServer();
    }

    @Override
    protected boolean swipeBackEnable() {
        // Swipe-back is turned off for this screen.
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Coupons reload on start only when the application flags them as changed.
        if (getCurrentUser() != null && SolbeTiaApplication.getInstance().needRefreshCoupons()) {
            loadCoupons();
        }
    }

    // 检查是否需要显示引导提示
    @Override
    public void onResume() {
        super.onResume();
        // Uses the guide flag once: marks the guide as showing, stores a new NoviceGuidePopup on
        // the application, and posts the first step to dealButton so it runs on a later main-loop
        // pass, after the view is attached.
        if (needRefreshOnResume) {
            needRefreshOnResume = false;
            AppSettings.getInstance().setGuideShowing(true);
            SolbeTiaApplication.getInstance().noviceGuidePopup = new NoviceGuidePopup();
            dealButton.post(() -> showNoviceGuide());
        }
    }

    /**
     * Anchors the first guide step on the deal tab button, reading the popup that onResume stored
     * on the application instance.
     */
    private void showNoviceGuide() {
        SolbeTiaApplication.getInstance().noviceGuidePopup.showGuide(dealButton,
                NoviceGuidePopup.GuideStep.GUIDE_START,
                MainActivity.this);
    }

    /**
     * Callback passed to UserApi.logout; nothing is done with its result.
     */
    ResponseCallback<BaseModel> logoutCallback = new ResponseCallback<BaseModel>() {
        @Override
        public void onResp(BaseModel data, HeaderModel headerModel) {
            handleResult(data,headerModel);
        }

        public void handleResult(BaseModel data, HeaderModel headerModel) {

        }
    };
    /**
     * Returns true to the base-class hook; the greenrobot-annotated receiveWsOrderEvent handlers
     * need an EventBus registration that this class never makes itself.
     */
    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }
}
