/*
 * Gives screens a shared activity base that handles lifecycle chores and screenshot sharing. In
 * onCreate it records the page id for analytics, registers a local shutdown receiver that finishes
 * the activity, and may show a no-network dialog. In onStart it registers a media-store observer.
 * When a fresh screenshot appears, the observer pins a thumbnail to the content view for six
 * seconds; tapping the thumbnail opens a share dialog. Retrofit calls and Rx disposables
 * registered through addCall and addDisposable are cancelled by release(). release() runs once,
 * from onStop when finishing or from onDestroy.
 */
package com.solbetia.xcfd.ui.activity;

import android.Manifest;
import android.arch.lifecycle.Lifecycle;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.blankj.utilcode.util.ObjectUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solbetia.app.ApiUrls;
import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.callback.NetChangeListener;
import com.solbetia.xcfd.im.ui.activity.PublicTopicActivity;
import com.solbetia.xcfd.im.util.MsgHelp;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.ui.dialog.ScreenShotShareDialog;
import com.solbetia.xcfd.ui.dialog.SmallAlertDialog;
import com.solbetia.xcfd.ui.dialog.NoNetDialog;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.skin.SkinManager;
import com.solbetia.xcfd.util.ActivityUtil;
import com.solbetia.xcfd.util.CacheReleaser;
import com.solbetia.xcfd.util.ChannelUtils;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.ImageLoader2;
import com.solbetia.xcfd.util.ListUtils;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.NetworkUtils2;
import com.solbetia.xcfd.util.VersionChecker;
import org.apache.commons.lang3.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Implements NetChangeListener so network changes can show or hide the no-network dialog.
 * Subclasses hook in through getBundleExtras, onRelease, swipeBack, and the boolean toggles such
 * as swipeBackEnable and sendPageIdEnable.
 */
public abstract class BaseActivity extends AppCompatActivity implements NetChangeListener {
    protected Context mContext;
    protected BaseActivity mActivity;
    /**
     * Built from the runtime class, so each subclass gets its own tag without overriding it.
     */
    protected String TAG = getClass().getSimpleName();
    private ScreenShotShareDialog shareDialog;
    private SmallAlertDialog realmDialog;
    private FrameLayout contentParent;
    private View shareWindowView;
    private ImageView ivScreenshot;
    /**
     * Columns read by processMediaUri; values are looked up by column name, so their order here
     * does not matter.
     */
    static final String[] projection = new String[]
            {
                    MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.DATE_ADDED,
                    MediaStore.Images.ImageColumns.WIDTH,
                    MediaStore.Images.ImageColumns.HEIGHT
            };
    /**
     * Observer and handler are created lazily in onStart. The handler carries the delayed
     * thumbnail-removal message.
     */
    ContentObserver contentObserver;
    WeakActivityHandler handler;
    /**
     * Created lazily by addCall and addDisposable; release() drains both.
     */
    List<Call> mCallList;
    io.reactivex.disposables.CompositeDisposable disposables;
    /**
     * Checked against the lowercased file path only after that path already contains
     * "screenshots".
     */
    private static final String[] SCREENSHOT_KEYWORDS =
            {
                    "screenshot", "screen_shot", "screen-shot", "screen shot",
                    "screencapture", "screen_capture", "screen-capture", "screen capture",
                    "screencap", "screen_cap", "screen-cap", "screen cap"
            };
    /**
     * Registered with LocalBroadcastManager in onCreate for the shutdown action and unregistered
     * in release().
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    /**
     * Created once by onCreate or onNetChanged and reused for later network drops.
     */
    public NoNetDialog noNetDialog;
    /**
     * BehaviorSubject hands its latest event to each new subscriber; release() pushes ON_DESTROY
     * as the final event.
     */
    private io.reactivex.subjects.BehaviorSubject<Object> lifecycleSubject = io.reactivex.subjects.BehaviorSubject.create();
    /**
     * Makes release() idempotent. onStop calls it when finishing, and onDestroy calls it again
     * afterwards.
     */
    private boolean isReleased;
    /**
     * Page id resolved from the class name in dataAnalysis. When empty, the Umeng page tracking in
     * onResume and onPause is skipped.
     */
    protected String mSendName;

    /**
     * Each call made while observers are subscribed re-sends ON_CREATE to every current observer,
     * not just the caller.
     */
    public io.reactivex.subjects.BehaviorSubject<Object> getLifecycleSubject() {
        // When it has observers, ON_CREATE is emitted before the subject is returned.
        if (lifecycleSubject.hasObservers()) {
            lifecycleSubject.onNext(Lifecycle.Event.ON_CREATE);
        }
        return lifecycleSubject;
    }

    /**
     * Blank ids are dropped. Otherwise the page id goes to the IM statistics channel and then to
     * Google Analytics.
     */
    protected void sendStaticData(String pageId) {
        if (StringUtils.isBlank(pageId)) {
            return;
        }
        sendPageId2IM(pageId);
        GAStatic(pageId);
    }

    private void sendPageId2IM(String pageId) {
        if (StringUtils.isBlank(pageId)) {
            return;
        }
        MsgHelp.sendStatistic(pageId);
    }

    /**
     * Sets the screen name on the application's shared tracker before sending the screen-view hit,
     * so the hit is attributed to this name.
     */
    private void GAStatic(String name) { //google analytics
        if (StringUtils.isNotBlank(name)) {
            Tracker tracker = SolbeTiaApplication.getInstance().getAnalyticsTracker();
            tracker.setScreenName(name);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Runs from onCreate. mSendName is assigned even when sendPageIdEnable() is false, so Umeng
     * page tracking still happens; only the Google Analytics and IM reports are switched off.
     */
    private void dataAnalysis() {
        mSendName = ChannelUtils.getActivityPageId(getClass().getSimpleName());
        if (sendPageIdEnable()) {
            if (!ObjectUtils.isEmpty(mSendName)) {
                GAStatic(mSendName);
            }
            if (!ObjectUtils.isEmpty(mSendName)) {
                sendPageId2IM(mSendName);
            }
        }
    }

    /**
     * Returns true after finishing the activity when nobody is logged in; callers should stop
     * their setup on true.
     */
    protected boolean checkUnLogin() {
        if (getCurrentUser() == null) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * 清除资源，主要是清除缓存数据和取消网络请求
     */
    protected void release() {
        // The second call, usually from onDestroy after onStop, returns here without repeating any
        // cleanup.
        if (isReleased) return;
        isReleased = true;
        if (lifecycleSubject != null) {
            // Lifecycle observers receive ON_DESTROY before the disposables are cleared below.
            lifecycleSubject.onNext(Lifecycle.Event.ON_DESTROY);
        }
        if (disposables != null) {
            // clear() disposes every held Disposable but leaves the container usable, unlike
            // dispose().
            disposables.clear();
        }
        if (mCallList != null) {
            for (Call call : mCallList) {
                if (call != null && !call.isCanceled()) {
                    call.cancel();
                }
            }
        }
        // Detaches the floating screenshot thumbnail if it is still on screen.
        if (contentParent != null && contentParent.indexOfChild(shareWindowView) != -1) {
            contentParent.removeView(shareWindowView);
        }
        if (shareDialog != null) {
            if (shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
            // Bitmaps are recycled only after the dialog is dismissed, so a visible dialog never
            // draws recycled images.
            shareDialog.recycleBitmaps();
            if (shareDialog.shared) {
                // UMShareAPI is released only if a share was actually started from the dialog.
                UMShareAPI.get(this).release();
            }
        }
        if (handler != null) {
            // A null token removes every pending message, including the delayed thumbnail removal.
            handler.removeCallbacksAndMessages(null);
        }
        CacheReleaser.getInstance().dismissDialog();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        // The subclass hook runs last, after all base cleanup.
        onRelease();
    }

    protected void onRelease() {
    }

    /**
     * The launch screen and the public topic screen opt out of screenshot detection; onStart and
     * onStop both consult this.
     */
    public boolean isNeedShareActivity() {
        return !(this instanceof ActivityLaunch) && !(this instanceof PublicTopicActivity);
    }

    /**
     * Sorts by DATE_ADDED descending and reads only the first row, the newest image. The cursor is
     * closed before any UI work. An exception ends handling of that change with no effect.
     */
    private void processMediaUri(Uri uri) {
        if (uri == null) return;
        try {
            Cursor cursor = getContentResolver().query(uri, projection, null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                    long date = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));
                    int w = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH));
                    int h = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT));
                    cursor.close();
                    if (isScreenShot(data, date, w, h)) {
                        Logger.logDebug("BaseActivity", "processMediaUri: 截屏图片");
                        addView(data);
                    } else {
                        Logger.logError("BaseActivity", "processMediaUri: 非截屏图片");
                    }
                } else {
                    cursor.close();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the observer's handler thread, which is the main thread here. The thumbnail view and
     * the share dialog are built once and reused; later screenshots only swap the file path and
     * the image.
     */
    private void addView(String path) {
        if (this.isFinishing()) {
            return;
        }
        if (contentParent == null) {
            contentParent = getWindow().getDecorView().findViewById(android.R.id.content);
        }
        if (shareWindowView == null) {
            shareWindowView = LayoutInflater.from(BaseActivity.this).inflate(R.layout.screenshot_share_window_layout, null, false);
            // Fixed 77 by 113 dp card, pinned to the right edge at vertical centre with an 11 dp
            // right margin.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DensityUtils.dp2px(77f), DensityUtils.dp2px(113f), Gravity.END | Gravity.CENTER_VERTICAL);
            layoutParams.rightMargin = DensityUtils.dp2px(11f);
            shareWindowView.setLayoutParams(layoutParams);
            ivScreenshot = shareWindowView.findViewById(R.id.iv_screenshot);
        }
        shareWindowView.setOnClickListener(onWindowViewClick);
        if (shareDialog == null) {
            shareDialog = new ScreenShotShareDialog(this);
            // The product name is set only when the dialog is first built, and only for these
            // three screen types.
            if (this instanceof DealActivity) {
                shareDialog.setProductName(((DealActivity) this).getProductName());
            } else if (this instanceof TrendChartActivity) {
                shareDialog.setProductName(((TrendChartActivity) this).getProductName());
            } else if (this instanceof ChartShareActivity) {
                shareDialog.setProductName(((ChartShareActivity) this).getProductName());
            }
        }
        shareDialog.setFilePath(path);
        ImageLoader2.loadIntoView(this, path, ivScreenshot, false);
        // The indexOfChild check keeps a second screenshot from adding the same view twice.
        if (contentParent != null && contentParent.indexOfChild(shareWindowView) == -1) {
            contentParent.addView(shareWindowView);
        }
        if (handler != null) {
            // Dropping the old removal message before queuing a new one restarts the six-second
            // window from the latest screenshot.
            handler.removeMessages(WeakActivityHandler.MSG_REMOVE_SHARE_WINDOW);
        }
        if (handler != null) {
            handler.sendEmptyMessageDelayed(WeakActivityHandler.MSG_REMOVE_SHARE_WINDOW, 6000);
        }
    }

    /**
     * All of these must hold: a non-blank path, added no more than 5 seconds ago (DATE_ADDED is in
     * seconds, hence the millisecond clock divided by 1000), and dimensions no larger than the
     * screen. For example, ".../Screenshots/Screenshot_1.png" lowercases to a path containing
     * "screenshots", and that also contains the first keyword "screenshot", so the loop returns
     * true on its first pass.
     */
    private boolean isScreenShot(String data, long date, int w, int h) {
        long dateTemp = System.currentTimeMillis() / 1000 - date;
        int minWidth;
        // In landscape the image width is compared with the screen height. Example: on a 1080 by
        // 2340 portrait screen, a 1080-wide image passes and a 1440-wide one fails.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            minWidth = DensityUtils.getScreenWidth();
        } else {
            minWidth = DensityUtils.getScreenHeight();
        }
        int minHeight = DensityUtils.getRealHeight();
        if (StringUtils.isNotBlank(data) && dateTemp <= 5 && w <= minWidth && h <= minHeight) {
            if (StringUtils.contains(data.toLowerCase(), "screenshots")) {
                for (String keyWork : SCREENSHOT_KEYWORDS) {
                    if (data.toLowerCase().contains(keyWork)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * addView creates shareDialog in the same main-thread call that attaches this listener, so the
     * dialog exists when a tap arrives. Clearing the handler cancels the pending auto-removal.
     */
    View.OnClickListener onWindowViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            if (contentParent != null && shareWindowView != null) {
                contentParent.removeView(shareWindowView);
            }
            if (!shareDialog.isShowing()) {
                shareDialog.show();
            }
        }
    };

    /**
     * Covariant override; the cast assumes the manifest's application class is the app's own
     * Application subclass.
     */
    @Override
    public SolbeTiaApplication getApplicationContext() {
        return (SolbeTiaApplication) super.getApplicationContext();
    }

    /**
     * Null when either the application instance or its stored user is missing.
     */
    @Nullable
    public UserModel getCurrentUser() {
        if (SolbeTiaApplication.getInstance() == null || SolbeTiaApplication.getInstance().getUserModel() == null) {
            return null;
        }
        return SolbeTiaApplication.getInstance().getUserModel();
    }

    @Nullable
    public String getToken() {
        UserModel userModel = getCurrentUser();
        return userModel == null ? null : userModel.authentication_token;
    }

    /**
     * The container is created on first use. Everything added here is disposed by release().
     */
    public void addDisposable(io.reactivex.disposables.Disposable disposable) {
        if (disposables == null) {
            disposables = new io.reactivex.disposables.CompositeDisposable();
        }
        disposables.add(disposable);
    }

    /**
     * Calls added here are cancelled by release() unless they are already cancelled.
     */
    public void addCall(Call call) {
        if (mCallList == null) {
            mCallList = new ArrayList<>();
        }
        mCallList.add(call);
    }

    /**
     * For a logged-in user whose advanced_identity_at is empty, starts BridgeActivity with mode 1
     * and returns true. A logged-out user gets false.
     */
    protected boolean needRealFace() {
        UserModel userModel = getCurrentUser();
        if (userModel != null && TextUtils.isEmpty(userModel.advanced_identity_at)) {//未实名认证
            BridgeActivity.start(mContext, 1);
            return true;
        }
        return false;
    }

    @Override
    public void onNetChanged(int netState) {
        // The launch screen and finishing activities ignore network changes.
        if (isFinishing() || this instanceof ActivityLaunch) {
            return;
        }
        // State 0 means no network. Any other value dismisses the dialog and may start a single
        // version check once launch has completed.
        if (netState == 0) {
            if (noNetDialog == null) {
                noNetDialog = new NoNetDialog(this);
            }
            noNetDialog.show();
        } else {
            if (noNetDialog != null && noNetDialog.isShowing()) {
                noNetDialog.dismiss();
            }
            if (SolbeTiaApplication.getInstance().isLaunchDone() && !SolbeTiaApplication.getInstance().isVersionChecked()) {
                VersionChecker.getInstance().checkVersion(this);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If request is cancelled, the result arrays are empty.
        if (requestCode == 1) {
            // The tip is shown only on the first denial for request 1; the shown flag is set on
            // every denial.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (!SolbeTiaApplication.getInstance().hasShownPermissionTip()) {
                    StaticToast.showLong(getString(R.string.no_sd_card_permission));
                }
                SolbeTiaApplication.getInstance().setPermissionTipShown();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded to UMShareAPI only after a share has started from the screenshot dialog.
        if (shareDialog != null && shareDialog.shared) {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
        // Results for request codes 100, 200 and 300 clear the application's pending-check flag.
        if (requestCode == 100 || requestCode == 200 || requestCode == 300) {
            SolbeTiaApplication.getInstance().setPendingCheck(false);
        }
    }

    //皮肤管理 ↙
    protected Drawable getCompatDrawable(@DrawableRes int id) {
        // Depends on mContext, which is assigned in onCreate, so these helpers must not run before
        // it.
        return ContextCompat.getDrawable(mContext, id);
    }

    protected int getCompatColor(@ColorRes int color) {
        return ContextCompat.getColor(mContext, color);
    }

    protected Drawable getSkinCompatDrawable(@DrawableRes int id) {
        return SkinManager.getSkinDrawable(mContext, id);
    }

    protected int getSkinCompatColor(@ColorRes int color) {
        return SkinManager.getSkinColor(mContext, color);
    }

    //皮肤管理 ↗
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(requestedOrientation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the finishing check, so helpers that use mContext still work even if
        // setup stops early.
        mContext = this;
        mActivity = this;
        if (isFinishing()) {
            return;
        }
        getWindow().getDecorView().setBackground(null);
        // A non-null bundle means the system is recreating this activity. The user is cleared and
        // the launch screen restarts in a fresh task. finish() does not return early, so the rest
        // of this method still runs for this instance.
        if (savedInstanceState != null) {
            Logger.logDebug("SolbeTiaApplication", "onCreate: 需要重启");
            SolbeTiaApplication.getInstance().setUser(null);
            Intent intent = new Intent(this, ActivityLaunch.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("NEW_TASK", true);
            startActivity(intent);
            finish();
        }
        if (swipeBackEnable()) {
            swipeBack();
        }
        // Shows the no-network dialog at creation, except on the launch screen.
        if (!(this instanceof ActivityLaunch) && !NetworkUtils2.isNetworkAvailable()) {
            if (noNetDialog == null) {
                noNetDialog = new NoNetDialog(this);
            }
            noNetDialog.show();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ApiUrls.shutDownAction);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        ActivityUtil.addActivity(this);
        dataAnalysis();
        Bundle extras = getIntent().getExtras();
        // Subclasses receive intent extras only when present, after the base setup above is done.
        if (extras != null) {
            getBundleExtras(extras);
        }
    }

    protected int requestedOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The application tracks the started activity; onDestroy clears it only if it still points
        // here.
        if (SolbeTiaApplication.getInstance().getCurrentActivity() != this) {
            SolbeTiaApplication.getInstance().setCurrentActivity(this);
        }
        if (isNeedShareActivity()) {
            // The observer and handler are built once per instance, while registration happens on
            // every start and is matched by unregistration in onStop.
            if (contentObserver == null) {
                handler = new WeakActivityHandler(this);
                // Passing the handler makes onChange run on the handler's looper, the main thread,
                // because the handler was constructed in onStart.
                contentObserver = new ContentObserver(handler) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        super.onChange(selfChange, uri);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            BaseActivity.this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                        // Only URIs under the external images table are inspected.
                        if (uri != null && StringUtils.contains(uri.toString(), "content://media/external/images/media")) {
                            processMediaUri(uri);
                        }
                    }
                };
            }
            getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page start and resume are paired with the page end and pause in onPause, using the
        // same non-empty page id.
        if (ListUtils.isNotEmpty(mSendName)) {
            MobclickAgent.onPageStart(mSendName);
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ListUtils.isNotEmpty(mSendName)) {
            MobclickAgent.onPageEnd(mSendName);
            MobclickAgent.onPause(this);
        }


    }

    @Override
    protected void onStop() {
        super.onStop();
        // A finishing activity releases here, before onDestroy, so its pending requests are
        // cancelled as soon as it is hidden.
        if (isFinishing()) {
            release();
        }
        // Unregisters on every stop, balancing the registration made in each onStart.
        if (isNeedShareActivity() && contentObserver != null) {
            getContentResolver().unregisterContentObserver(contentObserver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check-then-clear keeps a newer activity, which set itself in its own onStart before
        // this onDestroy, from being overwritten with null.
        if (SolbeTiaApplication.getInstance().getCurrentActivity() == this) {
            SolbeTiaApplication.getInstance().setCurrentActivity(null);
        }
        release();
    }

    protected boolean isActivityFinish() {
        // isDestroyed() exists only from API 17, so older devices rely on isFinishing() alone.
        return isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed());
    }

    protected boolean swipeBackEnable() {
        return true;
    }

    protected boolean sendPageIdEnable() {
        return true;
    }

    /**
     * No-op hook; onCreate calls it with a count of 1 when swipeBackEnable() returns true.
     */
    protected void swipeBack(int backCount) {
    }

    protected void swipeBack() {
        swipeBack(1);
    }

    protected boolean showRealmDialog() {
        return showRealmDialog(false);
    }

    /**
     * Returns true only when the verification dialog is shown. With userLevelLimit false, users
     * below level 2 are skipped. Example: a level 1 user with an empty advanced_identity_at gets
     * false, but with true the dialog shows. The dialog is built once and reused.
     */
    protected boolean showRealmDialog(boolean userLevelLimit) {
        if (isFinishing()) {
            return false;
        }
        UserModel userModel = getCurrentUser();
        if (userModel == null) {
            return false;
        }
        if (!userLevelLimit && userModel.level < 2) {
            return false;
        }
        if (!TextUtils.isEmpty(userModel.advanced_identity_at)) {//已经实名认证
            return false;
        }
        if (realmDialog == null) {
            realmDialog = new SmallAlertDialog(mActivity);
            realmDialog.setTitle("温馨提示");
            realmDialog.setMessage("为确保您账户正常使用及账户安全，您需要进行实人认证");
            realmDialog.setCancelText(getString(R.string.cancel));
            realmDialog.setSure(getString(R.string.sure), view -> BridgeActivity.start(mActivity, 1));
        }
        realmDialog.show();
        return true;
    }

    public void toast(@Nullable String info, boolean longTime) {
        // Only null is ignored; an empty string is still shown as a toast.
        if (info == null) {
            return;
        }
        if (!longTime) {
            StaticToast.showShort(info);
        } else {
            StaticToast.showLong(info);
        }
    }

    public void toast(@Nullable String info) {
        toast(info, false);
    }

    /**
     * Holds the activity weakly, so a delayed removal message does not keep a destroyed activity
     * reachable. Messages arriving after the activity is gone or finishing are dropped.
     */
    private static class WeakActivityHandler extends Handler {
        private static final int MSG_REMOVE_SHARE_WINDOW = 1;
        WeakReference<BaseActivity> activityRef;

        WeakActivityHandler(BaseActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseActivity baseActivity = activityRef.get();
            if (baseActivity == null || baseActivity.isFinishing()) {
                return;
            }
            if (msg.what == MSG_REMOVE_SHARE_WINDOW) {
                // Removes the thumbnail six seconds after the latest screenshot, unless a tap
                // already removed it.
                if (baseActivity.contentParent != null && baseActivity.contentParent.indexOfChild(baseActivity.shareWindowView) != -1) {
                    baseActivity.contentParent.removeView(baseActivity.shareWindowView);
                }
            }
        }
    }
}
