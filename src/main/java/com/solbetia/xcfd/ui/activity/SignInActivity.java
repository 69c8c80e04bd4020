/*
 * Shows the signed-in user's points and consecutive sign-in days above two pager tabs, one for
 * tasks and one for exchange. On creation it signs the user in for the day if the stored last
 * sign-in date is not today. A successful sign-in reloads the user details through signCallback,
 * which computes the points gained and shows an animation dialog. Other refreshes go through
 * detailCallback, which only updates the numbers. RxBus ValueEvents trigger point reloads and
 * refresh the task tab after identity verification.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.adapter.commonAdapter.MyFragmentPagerAdapter;
import com.solbetia.xcfd.event2.SignedInEvent;
import com.solbetia.xcfd.event2.ValueEvent;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.SignInModel;
import com.solbetia.xcfd.model.UserDetailModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.UserApi;
import com.solbetia.xcfd.ui.dialog.SignAnimationDialog;
import com.solbetia.xcfd.ui.fragment.SignExchangeFragment;
import com.solbetia.xcfd.ui.fragment.SignTaskFragment;
import com.solbetia.xcfd.ui.widget.CircleImageView;
import com.solbetia.xcfd.util.DateTimeHelper;
import com.solbetia.xcfd.util.ImageLoader2;
import com.solbetia.xcfd.util.RxBus;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class SignInActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Snapshot taken in initViews. Each detail response overwrites its points and day count in
     * place, and it is the baseline for the gain shown after sign-in.
     */
    private UserModel user;
    private Call<UserDetailModel> userDetailCall;
    private TextView integralText;
    private TextView signDaysText;
    private SignAnimationDialog integralDialog;
    private ViewPager viewPager;
    private SignTaskFragment taskFragment;
    private String recordTitle;

    /**
     * Opens the login screen instead when the application holds no user.
     */
    public static void start(Context context) {
        if (SolbeTiaApplication.getInstance().getUserModel() == null) {
            context.startActivity(new Intent(context, LoginRegisterActivity.class));
        } else {
            context.startActivity(new Intent(context, SignInActivity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in_activity);
        initViews();
        checkTodaySignIn();
    }

    private void initViews() {
        recordTitle = getString(R.string.integral_record);
        ImageButton back = (ImageButton) findViewById(R.id.back);
        TextView sign_in_record = (TextView) findViewById(R.id.sign_in_record);
        CircleImageView iv_avatar = (CircleImageView) findViewById(R.id.iv_avatar);
        integralText = (TextView) findViewById(R.id.tv_integral_all);
        signDaysText = (TextView) findViewById(R.id.tv_sign_days);
        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tablayout);
        findViewById(R.id.tv_complete_records).setOnClickListener(this::onCompleteRecordsClick);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        String[] tabTitles = new String[] {"我的任务", "积分兑换"};
        List fragments = new ArrayList<>();
        taskFragment = new SignTaskFragment();
        fragments.add(taskFragment);
        fragments.add(new SignExchangeFragment());
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // With two tabs the limit is 1, so both fragments stay alive when switching between them.
        viewPager.setOffscreenPageLimit(tabTitles.length - 1);
        slidingTabLayout.setViewPager(viewPager, tabTitles);

        back.setOnClickListener(this);
        sign_in_record.setOnClickListener(this);
        user = getCurrentUser();
        if (user != null) {
            ImageLoader2.loadAvatar((Context) this, (Object) user.avatar_url, (ImageView) iv_avatar);
        }

        updateIntegralViews(user);

        // There are two subscriptions on the same event type. The first reloads points on
        // REFRESH_INTEGRAL, and the second refreshes the task tab on IDENTITY_VERIFIED.
        addDisposable(RxBus.getInstance().subscribe(ValueEvent.class, e1 -> onSignEvent(e1)));
        addDisposable(RxBus.getInstance().subscribe(ValueEvent.class, e1 -> onRefreshEvent(e1)));
    }

    private void onCompleteRecordsClick(View view) {
        startActivity(new Intent(mActivity, CompletedTaskActivity.class));
    }

    private void onSignEvent(ValueEvent event) throws Exception{
            if (event.code == ValueEvent.REFRESH_INTEGRAL) {
                refresh();
            }
    }

    private void onRefreshEvent(ValueEvent event) throws Exception{
        if (isFinishing()) return;
        if (event == null) return;
        UserModel user = getCurrentUser();
        if (user == null) return;
        // The task list is refreshed only once the user record has an advanced identity time.
        if (event.code == ValueEvent.IDENTITY_VERIFIED && viewPager != null && taskFragment != null
                && user.advanced_identity_at != null) {
            taskFragment.autoRefresh();
        }
    }

    private void checkTodaySignIn() {
        if (getCurrentUser() == null) return;

        // The check is a prefix match, so a stored date-time that starts with today's date string
        // counts as already signed in. A null stored date never matches, so it triggers a request.
        if (!StringUtils.startsWith(getCurrentUser().last_sign_in_date, DateTimeHelper.getCurrentDate())) { // 签到日期不是今天
            requestSignIn();
        }
    }

    private void requestSignIn() {
        if (getCurrentUser() == null) return;
        UserApi.signIn(getCurrentUser().authentication_token, new ResponseCallback<SignInModel>() {

            @Override
            public void onResp(SignInModel resp, HeaderModel header) {
                if (isFinishing()) return;
                // Details are reloaded only when the server reports success and returns a sign-in
                // log. SignedInEvent is posted first so other listeners are told.
                if (header.success) {
                    if (resp != null && resp.sign_in_log != null) {
                        RxBus.getInstance().post(new SignedInEvent());
                        loadUserDetail(true); // 重新加载
                    }
                }
            }
        });
    }

    public void refresh() {
        loadUserDetail(false);
    }

    /**
     * Handles plain refreshes. It updates the stored user and the views without showing any
     * dialog.
     */
    ResponseCallback<UserDetailModel> detailCallback = new ResponseCallback<UserDetailModel>() {
        @Override
        public void onResp(UserDetailModel resp, HeaderModel header) {
            if (isFinishing()) return;
            if (header.success) {
                updateUserAndGetDelta(resp);
            }
        }
    };

    ResponseCallback<UserDetailModel> signCallback = new ResponseCallback<UserDetailModel>() {

        @Override
        public void onResp(UserDetailModel resp, HeaderModel header) {
            if (isFinishing()) return;
            if (header.success) {
                int integral = updateUserAndGetDelta(resp);
                // The dialog appears only for a positive gain, and only once per activity, since
                // the field is never reset to null.
                if (integral > 0 && integralDialog == null) {
                    integralDialog = new SignAnimationDialog(SignInActivity.this).setIntegral(integral);
                    integralDialog.show();
                }
            }
        }
    };

    /**
     * isFromSign picks which callback handles the reply. Only the most recent call is kept, so
     * onRelease can cancel only that one.
     */
    public void loadUserDetail(boolean isFromSign) {
        if (getCurrentUser() == null || signCallback == null || detailCallback == null) return;
        userDetailCall = UserApi.getUserDetail(getCurrentUser().authentication_token, isFromSign ? signCallback : detailCallback);
    }

    /**
     * @return 新积分 - 旧积分
     */
    private int updateUserAndGetDelta(UserDetailModel detail) {
        // Example: 120 stored points and 130 in the response give a delta of 10. If no local user
        // was captured, the delta stays 0 but the views still show the response values. A null
        // response changes nothing.
        int delta = 0;
        if (detail != null && detail.user != null) {
            if (user != null) {
                delta = detail.user.jifen - user.jifen;
                user.jifen = detail.user.jifen;
                user.continuous_days = detail.user.continuous_days;
            }

            updateIntegralViews(detail.user);
        }

        return delta;
    }

    private void updateIntegralViews(UserModel user) {
        if (user != null) {
            // A negative point value leaves the old text in place, while the day count is always
            // written.
            if (user.jifen >= 0) {
                integralText.setText(String.valueOf(user.jifen));
            }
            signDaysText.setText(String.valueOf(user.continuous_days));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.new_dync_in_from_left, R.anim.new_dync_out_to_right);
                break;
            case R.id.sign_in_record:
                if (getCurrentUser() == null) {
                    // When signed out, this opens login for a result. Otherwise it opens the
                    // points record screen with a title taken from resources.
                    startActivityForResult(new Intent(this, LoginRegisterActivity.class), 100);
                } else {
                    IntegralAndExchangeRecordActivity.start(this, recordTitle);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 redraws the points from the current user, 2 refreshes the task tab, and 3
        // reloads the details from the server. Any other code is ignored.
        switch (requestCode) {
            case 1:
                if (getCurrentUser() != null) {
                    integralText.setText(String.valueOf(getCurrentUser().jifen));
                }
                break;
            case 2:
                if (taskFragment != null) {
                    taskFragment.autoRefresh();
                }
                break;
            case 3:
                refresh();
                break;
            default:
                break;

        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();

        // Dismisses a sign-in dialog that is still open and cancels the last user-detail request.
        if (integralDialog != null) {
            integralDialog.dismiss();
        }

        if (userDetailCall != null) {
            userDetailCall.cancel();
        }

    }
}
