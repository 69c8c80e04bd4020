/*
 * Shows the new-user bonus tasks (identity verification, profile info, weekly trading, first
 * deposit) plus a gift button, with each button reflecting task status from UserApi.getNewTasks.
 * start sends logged-out users to login, and onCreate finishes when no user is present. initViews
 * then decides eligibility: eligible users get click bindings, while others see hidden tasks,
 * disabled buttons and a notice dialog, and setup stops there. For eligible users onCreate
 * subscribes to ValueEvent and sets the refresh listener; autoRefresh then runs loadTasks.
 * loadTasks fills the done flags that refreshGiftButton and the go* handlers read, and
 * onActivityResult reloads or unlocks state when sub-screens return.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.SpanUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.solbetia.app.ApiUrls;
import com.solbetia.xcfd.Constants;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.app.R;
import com.solbetia.xcfd.event.IndexEvent;
import com.solbetia.xcfd.event2.ValueEvent;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.im.ui.activity.kt.ServiceListActivity;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ModelBonusTask;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.net.api.UserApi;
import com.solbetia.xcfd.ui.activity.kt.CDeposit2Activity;
import com.solbetia.xcfd.ui.activity.kt.GiftListActivity;
import com.solbetia.xcfd.ui.dialog.SmallAlertDialog;
import com.solbetia.xcfd.ui.widget.BorderTextView;
import com.solbetia.xcfd.ui.widget.def.DefSmartRefreshLayout;
import com.solbetia.xcfd.util.ButtonBinder;
import com.solbetia.xcfd.util.ImageLoader2;
import com.solbetia.xcfd.util.RxBus;

public class TaskCenterActivity extends BaseActivity {
    public static void start(Context mContext) {
        if (SolbeTiaApplication.getInstance().getUserModel() == null) {
            mContext.startActivity(new Intent(mContext, LoginRegisterActivity.class));
            return;
        }
        mContext.startActivity(new Intent(mContext, TaskCenterActivity.class));
    }

    /**
     * Returns false when the user is not eligible, which tells onCreate to skip event subscription
     * and refresh setup; user must already be set.
     */
    private boolean initViews() {

        grayColor = ContextCompat.getColor(mActivity, R.color.txt_999_skin);
        ImageView topView = (ImageView) findViewById(R.id.iv_top);

        authorizedView = (BorderTextView) findViewById(R.id.tv_authorized);
        completeDataView = (BorderTextView) findViewById(R.id.tv_complete_data);
        tradingVolumeView = (BorderTextView) findViewById(R.id.tv_trading_volume);
        completeDataChargeView = (BorderTextView) findViewById(R.id.tv_complete_data_charge);
        refreshLayout =  (DefSmartRefreshLayout) findViewById(R.id.atc_dsrl_refresh);
        reward3View = (BorderTextView) findViewById(R.id.atc_btv_reward3);
        reward4View = (BorderTextView) findViewById(R.id.atc_btv_reward4);
        giftButton = (BorderTextView) findViewById(R.id.tv_get_the_gift);

        // Until tasks load, the gift button is enabled only when novice_pack is set, and it then
        // shows the record label instead of the gift label.
        novicePack = user != null && user.novice_pack;
        giftButton.setEnabled(novicePack);
        giftButton.setText(novicePack?receiveRecordText:receiveGiftText);

        ImageLoader2.loadAssetFile((Context) mActivity,"bgs/task_banner.png",(View) topView);

        findViewById(R.id.iv_service_icon).setOnClickListener(this::onServiceClick);
        ButtonBinder.bindClick(this,this::onGiftDetailClick,topView);
        findViewById(R.id.back_btn).setOnClickListener(this::onBackClick);

        // && binds tighter than ||, so eligibility is (user present and isNewer) or
        // checkNewUser().
        if(user != null && user.isNewer() || checkNewUser()) {
            ButtonBinder.bindClick(this,this::onGiftTaskClick,giftButton);
            ButtonBinder.bindClick(this,this::onIdentityClick, authorizedView);
            ButtonBinder.bindClick(this,this::onInfoClick, completeDataView);
            ButtonBinder.bindClick(this,this::onTradeClick, tradingVolumeView);
            ButtonBinder.bindClick(this,this::onDepositClick, completeDataChargeView);
            // The weekly-trading reward view opens the transaction record.
            ButtonBinder.bindClick(this, this::onTransactionClick, findViewById(R.id.atc_btv_reward3));
        }else{

            authorizedView.setVisibility(View.GONE);
            completeDataView.setVisibility(View.GONE);
            tradingVolumeView.setVisibility(View.GONE);

            giftButton.setText(newUserOnlyText);
            giftButton.setEnabled(false);

            completeDataChargeView.setText(newUserOnlyText);
            completeDataChargeView.setEnabled(false);

            // Ineligible users get an explanatory dialog whose only button dismisses it; the
            // screen itself stays open.
            SmallAlertDialog dialog = new SmallAlertDialog(mContext);
            dialog.setTitle("提醒");
            dialog.setMessage("本活动仅限2019年3月9日起注册的新用户，提交过的用户按照原审核规则发放。您不满足新用户条件。");
            dialog.setSure("我知道了",v-> onDialogConfirm(dialog, v));
            dialog.showDialog();
            return false;
        }



        return true;
    }

    private void onServiceClick(View view) {
        Intent intent = new Intent(mActivity, ServiceListActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the gift-bag H5 page built from ApiUrls.buildMobileH5Url in ActivityIntroPage.
     */
    private void onGiftDetailClick(Object o) throws Exception {
        ActivityIntroPage.start(mContext, ApiUrls.buildMobileH5Url() + "/#/gift-bag", "礼品详情", true,false,null);

    }

    private boolean checkNewUser(){
        return false;
    }

    private void onBackClick(View v) {
        finish();
    }
    private static void  onDialogConfirm(SmallAlertDialog dialog, View v){
            dialog.dismiss();
    }

    private void onGiftTaskClick(Object o) throws Exception {
        claimGift();
    }

    private void onIdentityClick(Object o) throws Exception {
        goIdentityAuth();
    }

    private void onInfoClick(Object o) throws Exception {
        goPerfectInfo();
    }

    private void onTradeClick(Object o) throws Exception {
        goTrade();
    }

    private void onDepositClick(Object o) throws Exception {
        goDeposit();
    }

    private void onTransactionClick(Object o) throws Exception {
        goTransactionRecord();
    }

    /**
     * Set by claimGift and cleared when GiftDetailActivity returns with request code 1, so
     * repeated taps open that screen only once.
     */
    boolean busy;
    private UserModel user;
    private BorderTextView reward3View;
    private BorderTextView reward4View;
    private BorderTextView tradingVolumeView;
    private BorderTextView authorizedView;
    private BorderTextView completeDataView;
    private BorderTextView completeDataChargeView;
    private BorderTextView giftButton;
    private boolean novicePack;
    /**
     * The task flags are filled by loadTasks (identity also by refreshIdentity) and read by the
     * go* handlers and refreshGiftButton; all start false until the first load.
     */
    private boolean identityDone;
    private boolean tradeDone;
    private boolean infoDone;
    private boolean depositDone;
    private int grayColor;
    /**
     * Kept from the last load so goDeposit can check receive_status.
     */
    private ModelBonusTask.TasksEntity firstDepositTask;
    private DefSmartRefreshLayout refreshLayout;

    private String newUserOnlyText = "仅限新用户";
    private String receiveRecordText = "领取记录";
    private String goReceiveText = "去领取";
    private String receiveGiftText = "领取礼物";
    private String goCompleteText = "去完成";
    private String doneText = "已完成";

    /**
     * Request code 5 marks login launches; an unfinished trade task posts IndexEvent(5) and closes
     * this screen, and a finished one does nothing.
     */
    private void goTrade() {
        if (user == null) {
            startActivityForResult(new Intent(mActivity, LoginRegisterActivity.class), 5);
        } else if (!tradeDone) {
            Constants.bus.post(new IndexEvent(5));
            finish();
        }
    }

    /**
     * Four outcomes: no user opens login; no deposit yet opens the deposit screen and closes this
     * one; a deposited and received reward opens the gift list; a deposited but unreceived reward
     * opens the charge order page.
     */
    private void goDeposit() {
        if (getCurrentUser() == null) {
            LoginRegisterActivity.start(mContext);
            return;
        } else if (!depositDone) {
            CDeposit2Activity.start(mActivity);
            finish();
        } else if (firstDepositTask != null && firstDepositTask.receive_status) {
            GiftListActivity.start(mContext);
        } else {
            GiftOrderCommitActivity.startCharge(mActivity);

        }
    }

    /**
     * Runs only with a user; the call is registered through addCall, and each response rewrites
     * the button texts, colours and done flags.
     */
    public void loadTasks() {
        if (user != null) {
            addCall(UserApi.getNewTasks(user.authentication_token, new ResponseCallback() {
                @Override
                public void onResp(Object o, HeaderModel model) {
                    onTasks((ModelBonusTask) o, model);
                }

                public void onTasks(ModelBonusTask data, HeaderModel header) {
                    if (isActivityFinish()) return;
                    // The refresh spinner stops before the null check, so it also ends on an empty
                    // response.
                    refreshLayout.finishRefresh();
                    if (data == null || data.tasks == null) return;

                    for (ModelBonusTask.TasksEntity task : data.tasks) {
                        String name = task.name;
                        String symbol = task.symbol;
                        boolean status = task.status;
                        double user_value = task.user_value;
                        // Tasks missing a name or symbol are skipped, and unknown symbols fall
                        // through every branch untouched.
                        if (symbol == null || name == null) continue;
                        if (symbol.equals("info")) {
                            completeDataView.setText(status ? doneText : goCompleteText);
                            infoDone = status;
                            if (status) {
                                completeDataView.setBorderAndTextColor(grayColor);
                                completeDataView.setFill(false);
                            }
                        } else if (symbol.equals("advanced_identity")) {
                            authorizedView.setText(status ? doneText : goCompleteText);
                            identityDone = status;
                            if (status) {
                                authorizedView.setBorderAndTextColor(grayColor);
                                authorizedView.setFill(false);
                            }
                        } else if (symbol.equals("trade_week")) {
                            tradingVolumeView.setText(status ? doneText : goCompleteText);
                            tradeDone = status;
                            if (status) {
                                tradingVolumeView.setBorderAndTextColor(grayColor);
                                tradingVolumeView.setFill(false);
                                reward3View.setText(doneText);
                            } else {
                                // An unfinished weekly task shows progress truncated to an int,
                                // e.g. a user_value of 1.7 reads "1/2周".
                                SpanUtils.with(reward3View).append("已完成")
                                        .setUnderline()
                                        .append("：")
                                        .append((int) user_value+"/2周")
                                        .create();
                            }
                        } else if (symbol.equals("first_deposit")) {
                            firstDepositTask = task;
                            depositDone = status;
                            // First deposit has three states: not done shows the complete label,
                            // done but unreceived shows the receive label, and received shows the
                            // record label.
                            if (!status) {
                                completeDataChargeView.setText(goCompleteText);
                            } else if (!firstDepositTask.receive_status) {
                                completeDataChargeView.setText(goReceiveText);
                            } else {
                                completeDataChargeView.setText(receiveRecordText);

                            }
                        }

                    }
                    // The gift button is recomputed once after all tasks have been applied.
                    refreshGiftButton();
                }
            }));
        }

    }

    private void subscribeEvents() {
        if (user == null) return;
        // Events are only handled with a logged-in user, and onEvent relies on user being
        // non-null.
        addDisposable(RxBus.getInstance().subscribe(ValueEvent.class, this::onEvent));
    }


    private void onEvent(ValueEvent event) throws Exception {
        if(isFinishing() || event == null) return;

        // An identity event refreshes that task only when the user model already has
        // advanced_identity_at; REFRESH_TASKS goes through autoRefresh, onRefresh and loadTasks.
        if (event.code == ValueEvent.IDENTITY_AUTHORIZED) {

            if (user.advanced_identity_at != null) {
                refreshIdentity();
            }
        }else if(event.code == ValueEvent.REFRESH_TASKS){
            refreshLayout.autoRefresh();
        }


    }

    private void refreshGiftButton() {
        // The gift unlocks when identity, info and trade are all done; the deposit task does not
        // take part. Its label then follows user.novice_pack.
        if (identityDone && infoDone && tradeDone) {
            giftButton.setEnabled(true);
            if(!user.novice_pack){
                giftButton.setText(receiveGiftText);
            }else{
                giftButton.setText(receiveRecordText);
            }
        } else {
            giftButton.setEnabled(false);
        }
    }


    public void refreshIdentity() {
        if (user == null)
            return;

        // When advanced_identity_at is empty, identityDone becomes false but the view keeps
        // whatever loadTasks last set.
        identityDone = !TextUtils.isEmpty(user.advanced_identity_at);
        if (identityDone) {
            authorizedView.setText(doneText);
            authorizedView.setBorderAndTextColor(grayColor);
            authorizedView.setFill(false);
        }
        refreshGiftButton();
    }

    /**
     * The else branch does not wait for a result, so busy is cleared at once there.
     */
    private void claimGift() {
        if (busy) return;
        busy = true;
        if (user == null || !user.novice_pack) {
            startActivityForResult(new Intent(mActivity, GiftDetailActivity.class), 1);
        } else {
            GiftListActivity.start(mContext);
            busy = false;
        }
    }

    private void goIdentityAuth() {
        if (user != null) {
            if (!identityDone) {
                BridgeActivity.start(mActivity, 1);
            }
        } else {
            startActivityForResult(new Intent(mActivity, LoginRegisterActivity.class), 5);
        }
    }

    private void goPerfectInfo() {
        if (user != null) {
            if (!infoDone) {
                // When both annual_income and tolerable_risk are set (not -1), the edit screen
                // opens; otherwise the task form does. Request code 3 makes onActivityResult
                // reload the tasks.
                if(SolbeTiaApplication.getInstance().getUserModel().annual_income != -1 && SolbeTiaApplication.getInstance().getUserModel().tolerable_risk != -1) {
                    startActivityForResult(new Intent(mActivity, ActivityEditInformation.class), 3);
                }else {
                    startActivityForResult(new Intent(mActivity, PerfectInfoTaskActivity.class), 3);
                }
            }
        } else {
            startActivityForResult(new Intent(mActivity, LoginRegisterActivity.class), 5);
        }
    }

    private void goTransactionRecord() {
        if (user == null) {
            startActivityForResult(new Intent(mActivity, LoginRegisterActivity.class), 5);
        } else if (!tradeDone) {
            startActivityForResult(new Intent(mActivity, TransactionRecordActivity.class), 3);
        }
    }


    /**
     * A result code of 1 from any screen marks the gift as claimed and relabels the button;
     * request code 1 releases busy, code 3 reloads tasks, and other codes reload only when there
     * is no user.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == 1){
            novicePack = true;
            giftButton.setEnabled(true);
            giftButton.setText(R.string.receive_results);
        }
        switch (requestCode) {
            case 1:
                busy = false;
                break;
            case 3:
                loadTasks();
                break;
            default:
                if(user == null) {
                    loadTasks();
                }
                break;
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_center);


        user = getCurrentUser();
        if (user == null) {
            finish();
            return;
        }
        if(!initViews()){
            return;
        }
        subscribeEvents();
        setupRefresh();
        // autoRefresh fires onRefresh, which performs the first loadTasks.
        refreshLayout.autoRefresh();
    }

    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(this::onRefresh);
    }

    private void onRefresh(RefreshLayout layout) {
        loadTasks();
    }
}
