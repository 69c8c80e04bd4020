/*
 * Builds the settings screen. initView binds the rows, shows the version and the size of the local
 * Realm database, and sends every row tap through one shared click listener to other screens,
 * cache cleanup, logout or the update check. Red-dot indicators are read from SpSettingDot at
 * start and read again whenever a FlagEvent arrives on RxBus. A hidden row switches between the
 * release and test servers, which reloads every network client's base address and restarts the app
 * from ActivityLaunch. The Realm instance opened in initView and any pending async delete are both
 * released in onRelease.
 */
package com.solbetia.xcfd.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solbetia.app.ApiUrls;
import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.event.EmptyEvent;
import com.solbetia.xcfd.event2.FlagEvent;
import com.solbetia.xcfd.event2.UserEvent;
import com.solbetia.xcfd.im.net.ImRequests;
import com.solbetia.xcfd.im.util.TopicHelp;
import com.solbetia.xcfd.im.util.UserHelp;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.SpSettingDot;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.network.AccountManager;
import com.solbetia.xcfd.network.HistoryCache;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.UserApi;
import com.solbetia.xcfd.trade.ProductStorage;
import com.solbetia.xcfd.trade.RetrofitClient;
import com.solbetia.xcfd.trade.RetrofitClient2;
import com.solbetia.xcfd.trade.WebSocketConfig;
import com.solbetia.xcfd.search.SearchRecordStore;
import com.solbetia.xcfd.ui.activity.kt.SkinSetActivity;
import com.solbetia.xcfd.ui.dialog.SmallAlertDialog;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.CircleView;
import com.solbetia.xcfd.ui.widget.windowfloat.FloatDataStore;
import com.solbetia.xcfd.ui.widget.windowfloat.FloatWindowManager;
import com.solbetia.xcfd.util.AppRestartUtil;
import com.solbetia.xcfd.util.ActivityUtil;
import com.solbetia.xcfd.util.CacheCleaner;
import com.solbetia.xcfd.util.MathUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.PrefUtils;
import com.solbetia.xcfd.util.RxBus;
import com.solbetia.xcfd.util.VersionChecker;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import io.realm.Realm;
import io.realm.RealmAsyncTask;

import java.io.File;

public class SettingActivity extends ExtendBaseActivity {

    /**
     * Opened in initView and used again by cache cleanup and logout. Cache cleanup reopens it if
     * it has been closed, and onRelease closes it.
     */
    private Realm realm;
    /**
     * Set once in initView from the version comparison. It decides whether the update check opens
     * the updater or only shows a toast.
     */
    private boolean isNewVersion;
    private String latestVersionText;
    /**
     * Handle of the async delete started by cache cleanup, kept so onRelease can cancel it if it
     * is still running.
     */
    private RealmAsyncTask realmSubscription;
    private TextView cacheSizeText;
    private FrameLayout tradeSettingLayout;
    private FrameLayout skinLayout;
    private CircleView floatDot;
    private CircleView tradeDot;
    private CircleView skinDot;
    private CircleView kycDot;
    private SmallAlertDialog tipDialog;

    private void initView() {
        latestVersionText = getString(R.string.the_current_version_is_the_latest);
        TextView titleText = (TextView) findViewById(R.id.title_text);
        ImageButton backBtn = (ImageButton) findViewById(R.id.back);
        View accounts_and_security = findViewById(R.id.accounts_and_security);
        View push_setting = findViewById(R.id.push_setting);
        View clean_cache = findViewById(R.id.clean_cache);
        cacheSizeText = (TextView) findViewById(R.id.cache_size);
        View report_user_error = findViewById(R.id.report_user_error);
        View introduce = findViewById(R.id.introduce);
        View about = findViewById(R.id.about);
        TextView versionText = (TextView) findViewById(R.id.version);
        View check_new_version = findViewById(R.id.check_new_version);
        View new_version = findViewById(R.id.new_version);
        View logout = findViewById(R.id.logout);
        floatDot = ((CircleView) findViewById(R.id.sa_csb_float));
        tradeSettingLayout = (FrameLayout) findViewById(R.id.sa_fl_tradeSetting);
        tradeDot = (CircleView) findViewById(R.id.sa_csb_tradeSetting);
        skinLayout = (FrameLayout) findViewById(R.id.sa_fl_skin);
        skinDot = (CircleView) findViewById(R.id.sa_fl_skin_dot);
        kycDot = (CircleView) findViewById(R.id.sa_fl_kyc);

        // The environment switch row is hidden here, but its label and click handler are still set
        // up from the stored choice.
        View fl_test = findViewById(R.id.fl_test);
        fl_test.setVisibility(View.GONE);
        tv_test = (TextView) findViewById(R.id.tv_test);
        // The stored flag picks the label text, which names the server a tap would switch to.
        isReleaseConfig = PrefUtils.getBoolean("IS_RELEASE_CONFIG");
        tv_test.setText(isReleaseConfig?"切换到测试服":"切换到正式服");
        fl_test.setOnClickListener(this::onTestEnvClick);

        // This must run after the four dot views are found above, because updateDots writes to
        // them straight away.
        subscribeSettingDot();

        titleText.setText(getString(R.string.set));
        versionText.setText(NumberFormatUtil.formatOrDash("V4.0.2"));

        // The Realm file size is shown as the cache size. For example, a file of 3,145,728 bytes
        // divided by 1024 * 1024 gives 3, shown with an "M" suffix. If the file does not exist,
        // the label keeps its layout text.
        realm = Realm.getDefaultInstance();
        File file = new File(realm.getPath());
        if (file.exists()) {
            double cacheSize = MathUtils.divide(file.length(), 1024 * 1024);
            cacheSizeText.setText(NumberFormatUtil.formatOrDash(NumberFormatUtil.formatDecimal(2, cacheSize) + "M"));
        }

        // The dots are removed and the rest is read as an integer, so "4.0.2" becomes 402. An
        // update is flagged only when the application's latest version code is greater than that.
        // NumberUtils.toInt returns 0 for text that is not a number.
        isNewVersion = NumberUtils.toInt("4.0.2".replaceAll("\\.", "")) < SolbeTiaApplication.getInstance().getLatestVersionCode();
        new_version.setVisibility(isNewVersion ? View.VISIBLE : View.GONE);

        accounts_and_security.setOnClickListener(onClickListener);
        push_setting.setOnClickListener(onClickListener);
        clean_cache.setOnClickListener(onClickListener);
        introduce.setOnClickListener(onClickListener);
        about.setOnClickListener(onClickListener);
        logout.setOnClickListener(onClickListener);
        backBtn.setOnClickListener(onClickListener);
        report_user_error.setOnClickListener(onClickListener);
        check_new_version.setOnClickListener(onClickListener);
        tradeSettingLayout.setOnClickListener(onClickListener);
        skinLayout.setOnClickListener(onClickListener);
    }

    private boolean isReleaseConfig;
    private TextView tv_test;

    private void onTestEnvClick(View view) {
        switchEnvironment();
    }

    @SuppressWarnings("Convert2MethodRef")
    private void subscribeSettingDot() {
        updateDots(SpSettingDot.getSpSettingDot());
        // Any FlagEvent causes a full re-read of SpSettingDot, and the event's own contents are
        // not used.
        addDisposable(RxBus.getInstance().subscribeWithError(FlagEvent.class, event -> onSettingDotChanged(event), Throwable::getMessage));
    }

    private void onSettingDotChanged(FlagEvent event) throws Exception {
        updateDots(SpSettingDot.getSpSettingDot());
    }

    /**
     * Each dot is shown when its hidden flag is false, and made INVISIBLE (keeping its space) when
     * the flag is true. The float and KYC flags are read fresh from SpSettingDot, while the skin
     * and trade flags come from the snapshot passed in.
     */
    private void updateDots(SpSettingDot settingDot) {
        boolean hiddenFloat = SpSettingDot.getSpSettingDot().isHiddenFloat();
        floatDot.setVisibility(hiddenFloat ? View.INVISIBLE : View.VISIBLE);
        boolean hiddenSkin = settingDot.isHiddenSkin();
        skinDot.setVisibility(hiddenSkin ? View.INVISIBLE : View.VISIBLE);
        boolean hiddenTrade = settingDot.isHiddenTrade();
        tradeDot.setVisibility(hiddenTrade ? View.INVISIBLE : View.VISIBLE);
        boolean hiddenKyc = SpSettingDot.getSpSettingDot().isHiddenKyc();
        kycDot.setVisibility(hiddenKyc ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * 环境切换
     */
    private void switchEnvironment() {
        // The choice is toggled and stored before reloadBaseUrl runs. After that the signed-in
        // user is cleared and every activity is finished.
        isReleaseConfig = !isReleaseConfig;
        tv_test.setText(isReleaseConfig?"切换到测试服":"切换到正式服");
        // 正式服
        PrefUtils.putBoolean("IS_RELEASE_CONFIG", isReleaseConfig);

        reloadBaseUrl();
        StaticToast.showShort("切换成功 准备重启");
        SolbeTiaApplication.getInstance().setUser((UserModel) null);
        AppRestartUtil.finishAll(mActivity);
        Intent intent = new Intent(this, ActivityLaunch.class);
        // NEW_TASK together with CLEAR_TASK starts ActivityLaunch in a fresh task with an empty
        // back stack, so no earlier screen stays open after the switch.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("NEW_TASK", true);
        startActivity(intent);
    }

    /**
     * Resets the base address of each network client, including the IM requests, and clears cached
     * product data, so later requests use the newly selected server. switchEnvironment stores the
     * new flag before calling this.
     */
    private void reloadBaseUrl() {
        UserHelp.clean();
        // 重载Base_Url
        ApiUrls.refreshUrls();

        AccountManager.getInstance().resetBaseUrl();

        RetrofitClient2.getInstance().updateBaseUrl();
        RetrofitClient.getInstance().resetBaseUrl();

        HistoryCache.getInstance().resetBaseUrl();

        //重载IM URL
        ImRequests.changeBaseUrl();

        ProductStorage.getInstance().clearLoading();

        WebSocketConfig.clearProductCache();
    }

    /**
     * One listener serves every row and dispatches on the view id. Ids with no matching case are
     * ignored.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.accounts_and_security:
                    startActivity(new Intent(SettingActivity.this, AccountSecurityActivity.class));
                    break;
                case R.id.push_setting:
                    startActivity(new Intent(SettingActivity.this, SetPushActivity.class));
                    overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
                    break;
                case R.id.clean_cache:
                    // The instance may have been closed, so a fresh default instance is taken
                    // before the transaction starts.
                    if (realm == null || realm.isClosed())
                        realm = Realm.getDefaultInstance();
                    /**
                     * 清理缓存
                     */
                    realmSubscription = realm.executeTransactionAsync(new Realm.Transaction() {
                        @Override
                        public void execute(@NonNull Realm transactionRealm) {
                              /* Delete asynchronously. */
                            transactionRealm.deleteAll();
                            RxBus.getInstance().post(new EmptyEvent());
                        }
                    });
                    // The size label is set to zero right away instead of after the async delete
                    // finishes. Other caches are cleared through CacheCleaner in the same step.
                    CacheCleaner.getInstance().clearAllCaches();
                    cacheSizeText.setText("0.00M");
                    break;
                case R.id.report_user_error:
                    startActivity(new Intent(SettingActivity.this, FeedbackActivity.class));
                    break;
                case R.id.introduce://声明
                    startActivity(new Intent(SettingActivity.this, DisclaimerActivity.class));
                    overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
                    break;
                case R.id.about:
                    startActivity(new Intent(SettingActivity.this, AboutActivity.class));
                    overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
                    break;
                case R.id.check_new_version:
                    // Relies on the flag computed once in initView.
                    if (isNewVersion)
                        VersionChecker.getInstance().checkVersionWithOptions(mActivity, true);
                    else StaticToast.showShort(latestVersionText);
                    break;
                case R.id.logout:
                    // The user id is saved before the session is cleared. The server logout is
                    // sent with an empty callback, so the local logout neither waits for nor
                    // depends on the reply.
                    if (getCurrentUser() != null) {
                        if (StringUtils.isNotBlank(getCurrentUser().id)) {
                            PrefUtils.putString(getString(R.string.user_id), getCurrentUser().id);
                        }

                        if (StringUtils.isNotBlank(getCurrentUser().authentication_token)) {
                            UserApi.logout(getCurrentUser().authentication_token, new ResponseCallback<BaseModel>() {

                                @Override
                                public void onResp(BaseModel resp, HeaderModel header) {

                                }
                            });
                        }
                    }
                    // The local sign-out steps run even when no user was signed in. Stored
                    // credentials and IM tokens are blanked, listeners get a UserEvent with a null
                    // user, search records in the open Realm are cleared, and result code 200 is
                    // returned to the caller.
                    TopicHelp.offline();
                    PrefUtils.putString(getString(R.string.key_user), "");
                    PrefUtils.putString(getString(R.string.key_password), "");
                    PrefUtils.setNimToken("");
                    PrefUtils.setNimAccount("");
                    SolbeTiaApplication.getInstance().setUser((UserModel) null);
                    RxBus.getInstance().post(UserEvent.class, new UserEvent(null));
                    PrefUtils.clearLoginInfo(SettingActivity.this);
                    SearchRecordStore.getInstance().clearSearchRecords(realm);
                    setResult(200);
                    finish();
                    break;
                case R.id.back:
                    finish();
                    break;
                case R.id.sa_fl_tradeSetting:
                    // Each of these two rows sets its dot flag before opening its screen.
                    SpSettingDot.setTradeDot(true);
                    go(TradeSettingActivity.class);
                    break;
                case R.id.sa_fl_skin:
                    SpSettingDot.seSkinDot(true);
                    go(SkinSetActivity.class);
                    break;
            }
        }
    };

    @Override
    protected void onRelease() {
        super.onRelease();
        // Closes the Realm opened in initView or reopened by cache cleanup, then cancels an async
        // delete that has not already been cancelled.
        if (realm != null && !realm.isClosed())
            realm.close();
        if (realmSubscription != null && !realmSubscription.isCancelled())
            realmSubscription.cancel();
    }

    /**
     * Click handler for the floating-window row. When overlay permission is granted, it sets the
     * float dot flag and opens FloatsActivity; otherwise it shows a prompt.
     */
    public void goFloat(View view) {
        FloatWindowManager.getInstance().showByPermission(new FloatWindowManager.FloatWindowCallback() {

            @Override
            public void onGranted() {
                FloatDataStore.setFloatDot(true);
                go(FloatsActivity.class);
            }

            @Override
            public void onDenied() {
                // The dialog is built once and reused on later denials. Its confirm button tries
                // to open the system permission screen and falls back to a toast if that fails.
                if (tipDialog == null) {
                    tipDialog = new SmallAlertDialog(mContext);
                    tipDialog.setContent("您需要开启悬浮窗权限才可以使用哦，点击确认去开启");
                    tipDialog.setTitle("提醒");
                    tipDialog.setConfirm("去开启", this::onOpenClick);
                    tipDialog.setCancel("取消");
                }
                tipDialog.show();
            }

            private void onOpenClick(View v) {
                if (!ActivityUtil.openFloatPermissionSetting(mContext)) {
                    StaticToast.showShort("请去设置打开悬浮窗");
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views.
        setContentView(R.layout.setting_activity);
        initView();
    }
}
