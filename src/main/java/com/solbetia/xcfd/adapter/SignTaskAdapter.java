/*
 * Binds the rows of a mission (sign-in task) list and handles each row's action button. Binding
 * fills title, score and status and subscribes a click stream throttled to one click per second. A
 * click either claims an earned score through AppApi or opens the mission's screen through the
 * router, an activity or an event. The pending network calls and the click subscription are kept
 * in fields so cancelRequests can stop them when the host goes away. Every path casts context to
 * Activity, so the adapter must be built with an Activity.
 */
package com.solbetia.xcfd.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;
import com.jakewharton.rxbinding2.view.RxView;
import com.solbetia.xcfd.Constants;
import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.event.CountEvent;
import com.solbetia.xcfd.event.IndexEvent;
import com.solbetia.xcfd.event2.GuideEvent;
import com.solbetia.xcfd.event2.ValueEvent;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.MissionModel;
import com.solbetia.xcfd.model.UserDetailModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.AppApi;
import com.solbetia.xcfd.net.api.UserApi;
import com.solbetia.xcfd.route.RouterService;
import com.solbetia.xcfd.ui.activity.ActivityEditInformation;
import com.solbetia.xcfd.ui.activity.BridgeActivity;
import com.solbetia.xcfd.ui.activity.InviteNewActivity;
import com.solbetia.xcfd.ui.activity.PerfectInfoTaskActivity;
import com.solbetia.xcfd.ui.activity.kt.CDeposit2Activity;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.BorderTextView;
import com.solbetia.xcfd.util.RxBus;

import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;

public class SignTaskAdapter extends BaseRecyclerAdapter {
    /**
     * Each bind overwrites this field, so it holds only the subscription of the most recently
     * bound row.
     */
    private Disposable disposable;

    /**
     * Text and colors are resolved once in the constructor so binding does no resource lookups per
     * row.
     */
    private final String integralText;
    private final int colorTheme;
    private final int colorGray;

    public SignTaskAdapter(Context context, List dataList) {
        super(context, dataList);
        integralText = context.getString(R.string.integral);
        colorTheme = ContextCompat.getColor(context, R.color.theme_color);
        colorGray = ContextCompat.getColor(context, R.color.color_99);
    }

    @Override
    public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, R.layout.sign_task_fragment_child_item);
    }

    @Override
    public void onBindHolder(BaseViewHolder holder, int position, Object item, Object payload) {
        // Every item in the list must be a MissionModel.Missions; any other type fails the cast
        // here.
        bindMissionView(holder, position, (MissionModel.Missions) item, payload);
    }

    public void bindMissionView(BaseViewHolder holder, final int position, final MissionModel.Missions item, Object payload) {
        BorderTextView btnComplete = holder.getView(R.id.tv_complete);
        holder.setText(R.id.tv_category_name, item.title);
        holder.setText(R.id.tv_amount, "+ " + item.getShowScore() + " " + integralText);
        btnComplete.setText(item.getStatusName());
        btnComplete.setEnabled(item.enableClick());
        // A non-zero receive_score means a score waits to be claimed, shown in the theme color;
        // otherwise the button is gray.
        btnComplete.setBorderAndTextColor(item.receive_score != 0 ? colorTheme : colorGray);

        // throttleFirst lets the first click through and drops the rest within the next second, so
        // a double tap sends one request. The branch reads item.receive_score at click time, so it
        // follows values later written by refreshScore.
        disposable = RxView.clicks(btnComplete)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(o -> {
                    if (item.receive_score != 0) {
                        claimScore(item, position);
                    } else {
                        openMission(item, position);
                    }
                });
    }

    private Call<MissionModel> missionCall;
    private Call<UserDetailModel> userCall;

    private void claimScore(MissionModel.Missions item, int position) {
        UserModel user = SolbeTiaApplication.getInstance().getUserModel();
        // Without a logged-in user the click does nothing.
        if (user == null) return;

        missionCall = AppApi.receiveMissionScore(context, user.authentication_token, item.id, new ResponseCallback<MissionModel>() {
            @Override
            public void onResp(MissionModel resp, HeaderModel header) {
                // The response can arrive after the screen is closing; it is then ignored so no
                // toast or event fires for a dead screen.
                if (context == null || ((Activity) context).isFinishing()) return;

                if (!header.success) {
                    final String warnStr = "积分领取失败，请稍后再试";
                    StaticToast.showShort(warnStr);
                } else {
                    StaticToast.showShort("积分领取成功");
                    // The list is not changed here; listeners of MISSION_CLAIMED are expected to
                    // reload the missions.
                    RxBus.getInstance().post(new ValueEvent(ValueEvent.MISSION_CLAIMED));
                }
            }
        });
    }

    private void openMission(final MissionModel.Missions item, int position) {
        // A non-empty app_path takes precedence over mission_type and is opened through the
        // router.
        if (!TextUtils.isEmpty(item.app_path)) {
            RouterService.openUrl(context, item.app_path);
            return;
        }
        // A null mission_type would throw a NullPointerException in this String switch.
        switch (item.mission_type) {
            case "guide":
                // Posted as sticky so a subscriber that registers later still receives it. The
                // row's score is then refreshed from the server.
                RxBus.getInstance().postSticky(new GuideEvent());
                refreshScore(item, position);
                break;
            case "update_real_name":
                // The identity screen opens only while the mission is not yet done.
                if (!item.status) {
                    //身份认证
                    BridgeActivity.start(context, 1);
                }
                break;
            case "update_info":
                // The profile screen opens first when annual income or risk tolerance is still -1;
                // otherwise the edit screen opens. Both use request code 2. Nothing opens when no
                // user is set.
                if (SolbeTiaApplication.getInstance().getUserModel() == null) return;
                if (SolbeTiaApplication.getInstance().getUserModel().annual_income == -1 || SolbeTiaApplication.getInstance().getUserModel().tolerable_risk == -1) {
                    ((Activity) context).startActivityForResult(new Intent(context, PerfectInfoTaskActivity.class), 2);
                    return;
                }
                ((Activity) context).startActivityForResult(new Intent(context, ActivityEditInformation.class), 2);
                break;
            case "deposit_volume":
                // Request code 2 matches the profile screens above.
                CDeposit2Activity.startForResult((Activity) context, 2);
                break;
            case "friends_reg":
                //邀请新用户
                context.startActivity(new Intent(context, InviteNewActivity.class));
                break;
            case "trade_count":
            case "create_position":
            case "trade_volume":
            case "pnl_volume":
            // Trading missions close this screen first, then post IndexEvent(5) on Constants.bus
            // for whichever screen handles it.
            case "subscribe_prices":
                ((Activity) context).finish();
                Constants.bus.post(new IndexEvent(5));
                break;
            case "close_position":
                //平仓
                ((Activity) context).finish();
                // Closing a position likewise closes this screen and posts CountEvent(0).
                Constants.bus.post(new CountEvent(0));
                break;
            default:
                break;
        }
    }

    private void refreshScore(final MissionModel.Missions item, int position) {
        UserModel user = SolbeTiaApplication.getInstance().getUserModel();
        if (user == null) return;

        userCall = UserApi.updateGuide(user.authentication_token, new ResponseCallback<UserDetailModel>() {
            @Override
            public void onResp(UserDetailModel resp, HeaderModel header) {
                if (context == null || ((Activity) context).isFinishing()) return;
                // On success the mission's score becomes claimable, which turns the button into a
                // claim button; on failure it is reset to 0. changePosition then redraws only that
                // row.
                item.receive_score = header.success ? item.score : 0;
                changePosition(position);
            }
        });
    }

    /**
     * Cancels whichever calls were started and disposes the last click subscription. The null
     * checks cover requests that never ran.
     */
    public void cancelRequests() {
        if (missionCall != null)
            missionCall.cancel();
        if (userCall != null)
            userCall.cancel();
        if (disposable != null)
            disposable.dispose();
    }
}
