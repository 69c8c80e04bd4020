/*
 * Base fragment that turns pager hints and resume/pause into a single visibility signal, collects
 * Retrofit calls and Rx disposables, and tears everything down in one place. setUserVisibleHint
 * and onResume both lead to dispatchVisible, and onPause and a false hint both lead to
 * onInvisible. The shared visibleToUser flag keeps either source from repeating a callback.
 * Teardown goes through release, called from onStop when the activity is finishing or gone and
 * again from onDestroy. Page analytics are sent once the activity is created, and checkRealName
 * can show a reusable verification dialog.
 */
package com.solbetia.xcfd.ui.fragment;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.ObjectUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.app.AppConfig;
import com.solbetia.xcfd.im.util.MsgHelp;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.ui.activity.BridgeActivity;
import com.solbetia.xcfd.ui.dialog.SmallAlertDialog;
import com.solbetia.xcfd.ui.widget.skin.SkinManager;
import com.solbetia.xcfd.util.ChannelUtils;
import org.apache.commons.lang3.StringUtils;

import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class BaseFragment extends Fragment {

	/**
	 * Set by the first release. Later calls only dismiss the dialog, so calls are cancelled and
	 * the event bus is unregistered at most once.
	 */
	private boolean destroyed;
	protected String className = this.getClass().getSimpleName();
	/**
	 * Created lazily by addCall and walked by release, which cancels every entry that is not null
	 * and not already cancelled.
	 */
	private List<Call> pendingCalls;
	private SmallAlertDialog authDialog;
	protected Context hostContext;
	protected Activity hostActivity;
	/**
	 * Created lazily by addDisposable. release calls clear, which disposes the members but leaves
	 * the container usable.
	 */
	io.reactivex.disposables.CompositeDisposable compositeDisposable;
	protected String pageName;
	/**
	 * True while the last state sent to subclasses was visible. It stops a second
	 * onVisibleFirst/onVisibleResume when the hint and onResume both report visibility.
	 */
	boolean visibleToUser;
	boolean firstShow = true;

	public void addCall(Call call) {
		if (pendingCalls == null) {
			pendingCalls = new ArrayList<>();
		}
		pendingCalls.add(call);
	}

	//界面的生命周期
	private BehaviorSubject<Object> lifecycleSubject = BehaviorSubject.create();

	/**
	 * The dialog check sits before the destroyed guard, so both the onStop call and the onDestroy
	 * call can dismiss it. onRelease runs last, after the base cleanup.
	 */
	private void release() {
		if (authDialog != null && authDialog.isShowing()) {
			authDialog.dismiss();
		}
		if (destroyed) {
			return;
		}
		destroyed = true;
		if (lifecycleSubject != null) {
			lifecycleSubject.onNext(Lifecycle.Event.ON_DESTROY);
		}
		if (pendingCalls != null) {
			for (Call call : pendingCalls) {
				if (call != null && !call.isCanceled()) {
					call.cancel();
				}
			}
		}
		if (compositeDisposable != null) {
			compositeDisposable.clear();
		}
		if (isEventBusEnabled()) {
			AppConfig.eventBus.unregister(this);
		}
		onRelease();

	}

	/**
	 * Returns null when either the application instance or its user model is missing.
	 */
	@Nullable
	public UserModel getCurrentUser() {
		return SolbeTiaApplication.getInstance() != null
				&& SolbeTiaApplication.getInstance().getUserModel() != null
				? SolbeTiaApplication.getInstance().getUserModel() : null;

	}

	public void addDisposable(io.reactivex.disposables.Disposable disposable) {
		if (compositeDisposable == null) {
			compositeDisposable = new io.reactivex.disposables.CompositeDisposable();
		}
		compositeDisposable.add(disposable);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Hints that arrive before the fragment is attached are dropped here. onResume later
		// dispatches visibility if the stored hint is true.
		if (getActivity() == null) {
			return;
		} else {
			if (isVisibleToUser) {
				dispatchVisible();
			} else {
				onInvisible();
				visibleToUser = false;
			}
		}
	}

	/**
	 * Example: on the first show with visibleToUser false, onVisibleFirst runs and firstShow
	 * becomes false. A second report while still visible does nothing. After onPause resets
	 * visibleToUser, the next report calls onVisibleResume.
	 */
	private synchronized void dispatchVisible() {
		if (firstShow) {
			if (!visibleToUser) {
				onVisibleFirst();
			}
			firstShow = false;
		} else {
			if (!visibleToUser) {
				onVisibleResume();
			}
		}
		visibleToUser = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// isEventBusEnabled must give the same answer here and in release so that register and
		// unregister stay paired.
		if (isEventBusEnabled()) {
			AppConfig.eventBus.register(this);
		}
		className = getClass().getSimpleName();
		// Both host fields are set only here, so the colour, drawable and dialog helpers need
		// onCreate to have run.
		hostContext = getActivity();
		hostActivity = getActivity();

	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		trackPageView();
	}

	/**
	 * Blank names are ignored. Otherwise it sends both the internal statistic and the analytics
	 * screen view.
	 */
	protected void trackScreen(String screen_name) {
		if (StringUtils.isBlank(screen_name)) {
			return;
		}
		sendStatistic(screen_name);
		sendScreenView(screen_name);
	}

	private void sendStatistic(String screen_name) {
		if (StringUtils.isBlank(screen_name)) {
			return;
		}
		MsgHelp.sendStatistic(screen_name);
	}

	private void sendScreenView(String screen_name) {
		if (StringUtils.isNotBlank(screen_name)) {
			// The screen name is set on the shared tracker before the hit is built, so the hit is
			// recorded under that screen.
			Tracker tracker = SolbeTiaApplication.getInstance().getAnalyticsTracker();
			tracker.setScreenName(screen_name);
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

	/**
	 * <p>
	 * 发送通用统计
	 * </p>
	 */
	private void trackPageView() {
		// The page id comes from the class's simple name. An empty result skips both sends even
		// when needTrackPage is true.
		pageName = ChannelUtils.getFragmentPageId(getClass().getSimpleName());
		if (needTrackPage()) {
			if (!ObjectUtils.isEmpty(pageName)) {
				sendScreenView(pageName);
			}
			if (!ObjectUtils.isEmpty(pageName)) {
				sendStatistic(pageName);
			}


		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only a fragment whose hint is true counts as visible on resume, so an offscreen pager
		// page stays invisible.
		if (getUserVisibleHint()) {
			dispatchVisible();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (getUserVisibleHint()) {
			onInvisible();
			visibleToUser = false;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// This releases early when the activity is finishing or detached. The later onDestroy call
		// then finds destroyed set.
		if (getActivity() == null || getActivity().isFinishing()) {
			release();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		release();
	}

	public boolean isActivityFinishing() {
		// Reads the live activity, unlike isActivityGone, which checks the hostActivity cached in
		// onCreate.
		return getActivity() == null || getActivity().isFinishing();
	}

	protected Drawable getDrawableCompat(@DrawableRes int drawableRes) {
		return ContextCompat.getDrawable(hostContext, drawableRes);
	}

	protected int getColorCompat(@ColorRes int colorRes) {
		return ContextCompat.getColor(hostContext, colorRes);
	}

	protected int getSkinColor(@ColorRes int colorRes) {
		return SkinManager.getSkinColor(hostContext, colorRes);
	}


	/**
	 * 未实名认证时弹出认证提示并返回true，否则返回false
	 */
	protected boolean checkRealName() {
		// Returns false without a dialog when the activity is finishing, no user is signed in, or
		// advanced_identity_at is non-empty. Otherwise it shows the dialog and returns true.
		if (isActivityFinishing()) {
			return false;
		}
		UserModel currentUser = getCurrentUser();
		if (currentUser == null) {
			return false;
		}
		if (!TextUtils.isEmpty(currentUser.advanced_identity_at)) {
			return false;
		}

		// The dialog is built once per fragment and reused by later calls.
		if (authDialog == null) {
			authDialog = new SmallAlertDialog(hostActivity);
			authDialog.setTitle("温馨提示");
			authDialog.setMessage("为确保您账户正常使用及账户安全，您需要进行实人认证");
			authDialog.setCancelText(getString(R.string.cancel));
			authDialog.setSure(getString(R.string.sure), this::openRealNameAuth);
		}
		authDialog.show();
		return true;
	}

	private void openRealNameAuth(View view) {
		BridgeActivity.start(hostActivity, 1);
	}

	/**
	 * isDestroyed is checked only on API 17 and above, because the method was added in that level.
	 */
	protected boolean isActivityGone() {
		if (hostActivity == null) {
			return true;
		}
		boolean value = false;
		if (hostActivity.isFinishing()) {
			value = true;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (hostActivity.isDestroyed()) {
				value = true;
			}
		}
		return value;
	}


	/**
	 * Hook called once, at the end of the first release.
	 */
	protected void onRelease() {

	}


	protected boolean isEventBusEnabled() {
		return false;
	}

	/**
	 * <p>
	 * 是否需要发送统计，默认true
	 * </p>
	 */
	protected boolean needTrackPage() {
		return true;
	}


	/**
	 * Called at most once per instance, on the first visibility report.
	 */
	public void onVisibleFirst() {

	}

	/**
	 * Called on each later return to visibility after onInvisible.
	 */
	public void onVisibleResume() {

	}

	public void onInvisible() {

	}
}
