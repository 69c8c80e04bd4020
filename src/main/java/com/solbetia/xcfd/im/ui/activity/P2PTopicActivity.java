/*
 * Runs a one-to-one chat screen that also works as a customer-service conversation, depending on
 * the launch extras and whether either side is an admin. init reads the extras and resolves the
 * topic, and initView wires the views and the input panel. bindData then subscribes to RxBus
 * events for socket status, loaded history, live messages, errors and user or admin info. History
 * batches go through processLoad and processMsgs, and live messages through addNewData. Both build
 * TopicMsgEntity rows for a reverse-laid-out list, so position 0 is the newest row at the bottom.
 * onRelease saves the draft, posts the newest message outward and cancels pending work.
 */
package com.solbetia.xcfd.im.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.gson.reflect.TypeToken;
import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.event2.ImMessageEvent;
import com.solbetia.xcfd.event2.MessageTypeEvent;
import com.solbetia.xcfd.event2.UserInfoChangedEvent;
import com.solbetia.xcfd.event2.TimeEvent;
import com.solbetia.xcfd.im.SocketManager;
import com.solbetia.xcfd.im.base.ImErrorMsgConfig;
import com.solbetia.xcfd.im.base.MessageType;
import com.solbetia.xcfd.im.base.SocketStatus;
import com.solbetia.xcfd.im.base.TopicType;
import com.solbetia.xcfd.im.cache.ImUserInfo;
import com.solbetia.xcfd.im.cache.ImUserUtil;
import com.solbetia.xcfd.im.cache.P2PMsgModel;
import com.solbetia.xcfd.im.model.AdminModel;
import com.solbetia.xcfd.im.model.ErrorMsgModel;
import com.solbetia.xcfd.im.model.MsgListModel;
import com.solbetia.xcfd.im.model.MsgModel;
import com.solbetia.xcfd.im.model.RobotMsg;
import com.solbetia.xcfd.im.model.RobotMsgListModel;
import com.solbetia.xcfd.im.model.TopicMsgEntity;
import com.solbetia.xcfd.im.ui.adapter.TopicAdapter;
import com.solbetia.xcfd.im.util.MsgHelp;
import com.solbetia.xcfd.im.util.TopicHelp;
import com.solbetia.xcfd.im.util.UnReadUtil;
import com.solbetia.xcfd.im.util.UserHelp;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.net.api.UserApi;
import com.solbetia.xcfd.nim.text.KeyboardHeightUtil;
import com.solbetia.xcfd.nim.ui.activity.BaseSessionActivity;
import com.solbetia.xcfd.nim.ui.widget.NimInputPanel;
import com.solbetia.xcfd.ui.dialog.WechatDialog;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.view.VideoManualLayout;
import com.solbetia.xcfd.ui.widget.LoadMoreRecyclerView;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.EventTracker;
import com.solbetia.xcfd.util.IntentExtras;
import com.solbetia.xcfd.util.JsonUtils;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.MediaUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.PrefUtils;
import com.solbetia.xcfd.util.RxBus;
import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;

/**
 * 聊天页
 */

public class P2PTopicActivity extends BaseSessionActivity implements View.OnClickListener {

    /**
     * Peer's user id; may start empty when only a topic id was passed, and is then filled by the
     * P2PMsgModel handler.
     */
    private String userID;

    /**
     * Logged-in user from init; initView and the message handlers rely on it being non-null, which
     * init guarantees before initView runs.
     */
    private UserModel user;
    private TextView tvName;
    private DrawerLayout drawerLayout;
    private ImageView ivRight;
    private LoadMoreRecyclerView sessionRecyclerView;
    private TopicAdapter topicAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Guards the INIT_LOAD branch so the initial history, the forward and the chart image are
     * handled once per screen instance.
     */
    private boolean isFirst = true;
    private View tvVideoManual;
    private VideoManualLayout videoManualLayout;
    /**
     * True when the peer is an admin, which makes the right-hand icon open the contact dialog for
     * a non-admin viewer.
     */
    private boolean isService = false;

    private View userInfoLayout;
    private TextView tvLevel, tvInviter, tvRecharge, tvTradingVolume;
    private String tenThousand, hundredMillion;
    /**
     * Set once the customer-service info request returns a successful header, so later onAdmin
     * calls skip the request.
     */
    private boolean getUserIfoSuccess;
    private Call<ListsModel.User> userInfoCall;

    /**
     * Timestamp of the previous message seen by processMsgs; kept across batches so the first
     * message of an older batch is compared with the last one of the batch before it.
     */
    long lastTime;
    /**
     * Whether the logged-in user is an admin; set by onAdmin and read by onService, setEnable,
     * onClick and the title logic.
     */
    boolean isAdmin;
    /**
     * Latest admin profile posted on RxBus for this peer; null until one arrives, in which case
     * onClick falls back to a local lookup.
     */
    AdminModel adminModel;
    private View viewDivide;

    /**
     * Shows the admin-only widgets and, once per screen, fetches the peer's customer-service info
     * to fill the level, inviter, recharge and trading-volume fields; a false argument changes
     * only the panel's admin flag and leaves views as they are.
     */
    private void onAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
        inputPanel.setAdmin(isAdmin);
        if (isAdmin) {
            tvVideoManual.setVisibility(View.VISIBLE);
            userInfoLayout.setVisibility(View.VISIBLE);
            viewDivide.setVisibility(View.VISIBLE);
            ivRight.setVisibility(View.VISIBLE);
            ivRight.setImageResource(R.drawable.nav_ico_set_skin);

            if (videoManualLayout != null) {
                videoManualLayout.loadIfEmpty();
            }

            // Skips the request after one success; a failed header leaves the flag false, so the
            // next onAdmin call, for example from a MessageTypeEvent, tries again.
            if (getUserIfoSuccess) {
                return;
            }
            if (user == null) {
                return;
            }
            // The call is kept in userInfoCall so onRelease can cancel it; the callback's user
            // parameter is the response and hides the field of the same name.
            userInfoCall = UserApi.getCustomerServiceInfo(user.authentication_token, userID, new ResponseCallback<ListsModel.User>() {
                @Override
                public void onResp(ListsModel.User user, HeaderModel header) {
                    // The response can arrive after the screen has closed, so nothing is touched
                    // then.
                    if (isFinishing()) {
                        return;
                    }
                    if (!header.success) {
                        StaticToast.showShort("获取用户信息失败");
                        return;
                    }
                    // Marked successful before the null checks, so an empty body still stops
                    // further requests.
                    getUserIfoSuccess = true;
                    if (user == null || user.user == null) {
                        return;
                    }
                    tvLevel.setText(NumberFormatUtil.format("V" + user.user.level));
                    tvInviter.setText(user.user.invited_by == null || TextUtils.isEmpty(user.user.invited_by.name) ? "无" : user.user.invited_by.name);
                    // Only the sign of deposit_amount is shown: any positive amount reads as "有",
                    // zero or less as "无".
                    tvRecharge.setText(user.user.deposit_amount > 0 ? "有" : "无");
                    tvTradingVolume.setText(formatTradeAmount(user.user.trade_amount, 0));
                }
            });
        }
    }

    /**
     * Threshold for the hundred-million unit; 10000 below is the ten-thousand unit.
     */
    int oneHundredMillion = 100000000;

    /**
     * Scales the amount to the largest unit it reaches and appends that unit's suffix. For example
     * 123456789 divides to 1.23456789 and gets the hundredMillion suffix, 56000 divides to 5.6
     * with tenThousand, and 9999 is formatted as is. Thresholds use the absolute value, so -20000
     * becomes -2 with the tenThousand suffix.
     */
    private String formatTradeAmount(double tradeAmount, int decimalPointNum) {
        String result;
        if (Math.abs(tradeAmount) >= oneHundredMillion) {
            result = NumberFormatUtil.formatDecimal(decimalPointNum, tradeAmount / oneHundredMillion) + hundredMillion;
        } else if (Math.abs(tradeAmount) >= 10000) {
            result = NumberFormatUtil.formatDecimal(decimalPointNum, tradeAmount / 10000) + tenThousand;
        } else {
            result = NumberFormatUtil.formatDecimal(decimalPointNum, tradeAmount);
        }
        return result;
    }

    /**
     * Applies the customer-view layout only when the viewer is not an admin and the peer is; with
     * any other combination it changes nothing, so views keep what initView or onAdmin set.
     */
    private void onService(boolean isService) {
        if (!isAdmin && isService) {
            tvVideoManual.setVisibility(View.GONE);
            userInfoLayout.setVisibility(View.GONE);
            viewDivide.setVisibility(View.GONE);
            ivRight.setVisibility(View.VISIBLE);
            ivRight.setImageResource(R.drawable.nav_ico_wechat_skin);
        }
    }


    /**
     * Timestamp of the newest row added live; read by addNewData to decide whether a new time
     * header is needed.
     */
    long newestTime;

    /**
     * Title shown when connected; comes from the "name" extra or, if that is empty, from the
     * cached user info on UserInfoChangedEvent.
     */
    private String userName;
    private boolean connected;//判断Socket是否连接

    private CircularProgressView progressView;

    /**
     * Title used instead of userName when the screen is an exclusive-service chat and the viewer
     * is not an admin.
     */
    private String exclusiveService;
    private boolean isExclusiveService;

    public static final String KEY_SERVICE = "KEY_SERVICE";

    private String filePath;
    private String productName;
    private long forwardMsgId;
    private long fromTopicId;
    /**
     * Ensures the chart image from the "file_path" extra is sent only once.
     */
    private boolean isSend;

    /**
     * Puts the peer id, topic id, name and service flag into the extras read by init. The forward
     * and chart-image extras that init also reads are not set by any overload here.
     */
    public static void goIntent(Context context, String userId, long topicId, String name, boolean isService) {
        Intent intent = new Intent(context, P2PTopicActivity.class);
        intent.putExtra("id", userId);
        intent.putExtra("topic_id", topicId);
        intent.putExtra("name", name);
        intent.putExtra(KEY_SERVICE, isService);
        context.startActivity(intent);
    }

    /**
     * Same launch as the full overload, with the service flag false.
     */
    public static void goIntent(Context context, String userId, long topicId, String name) {
        goIntent(context, userId, topicId, name, false);
    }

    /**
     * Launches with topic id 0, so init resolves the topic from the user id.
     */
    public static void goIntent(Context context, String userId) {
        goIntent(context, userId, 0);
    }

    /**
     * Launches with no name and the service flag false; the title then comes from cached user
     * info.
     */
    public static void goIntent(Context context, String userId, long topicId) {
        goIntent(context, userId, topicId, null, false);
    }


    private NimInputPanel inputPanel;
    /**
     * Keyboard height measured on the first layout change of the content area; 0 means not
     * measured yet.
     */
    private int softInputHeight;
    /**
     * Last element of the most recent non-empty history batch; its id is the anchor for fetchAbove
     * and its time stamps the final header once history runs out.
     */
    private MsgModel lastMsg;
    private WechatDialog wechatDialog;

    /**
     * From KitKat on, the status bar is made translucent and the placeholder view is sized to its
     * height so content does not slide under it; on older versions the placeholder keeps its
     * layout state.
     */
    private void initStatusBar() {
        View statusView = findViewById(R.id.status_Bar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            statusView.getLayoutParams().height = DensityUtils.getStatusBarHeight();
            statusView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Order matters here. The views and inputPanel must be found before onAdmin and onService
     * touch them, and the adapter and progress view must exist before setEnable and bindData,
     * whose handlers use them. Admin widgets start hidden and are shown only by onAdmin.
     */
    private void initView() {

        tenThousand = getString(R.string.ten_thousand);
        hundredMillion = getString(R.string.hundred_million);

        exclusiveService = getString(R.string.exclusive_service);

        initStatusBar();

        Logger.logDebug(TAG, "initView: userID= " + userID);

        // draw manual layout
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        videoManualLayout = (VideoManualLayout) findViewById(R.id.video_manual_layout);
        // Locked closed so the drawer cannot be swiped open; it opens only through dragOpen from
        // the video-manual button.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        ImageButton ibBack = (ImageButton) findViewById(R.id.ib_back);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvVideoManual = findViewById(R.id.tv_video_manual);
        userInfoLayout = findViewById(R.id.user_info_layout);
        tvLevel = (TextView) findViewById(R.id.tv_level);
        tvRecharge = (TextView) findViewById(R.id.tv_recharge);
        tvInviter = (TextView) findViewById(R.id.tv_inviter);
        tvTradingVolume = (TextView) findViewById(R.id.tv_trading_volume);
        viewDivide = findViewById(R.id.view_divide);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        tvVideoManual.setVisibility(View.GONE);
        ivRight.setVisibility(View.GONE);
        userInfoLayout.setVisibility(View.GONE);
        viewDivide.setVisibility(View.GONE);

        sessionRecyclerView = (LoadMoreRecyclerView) findViewById(R.id.session_rv);
        // A touch-down on the list hides any open input panel. While dragging, the list takes
        // focus so the edit text gives it up.
        sessionRecyclerView.setDispatchTouchListener(event -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                inputPanel.hidePanels();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE && sessionRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                if (!sessionRecyclerView.hasFocus()) {
                    sessionRecyclerView.requestFocus();
                }
            }
        });

        inputPanel = (NimInputPanel) findViewById(R.id.input_layout);

        // The topic type and the tracking key depend on whether the screen was opened as an
        // exclusive-service chat.
        if (!isExclusiveService) {
            inputPanel.init(false, true, TopicType.P2P);
            sendStaticData("L2_MSG_PERSONALCHAT");
        } else {
            inputPanel.init(false, true, TopicType.CUS_SVC);
            sendStaticData("L2_MSG_SVC");
        }
        // The first call checks the logged-in user for admin rights and the second checks the
        // peer. The second also stores the result in isService for onClick.
        onAdmin(UserHelp.isAdmin(user.id));
        onService(isService = UserHelp.isAdmin(userID));

        setInputPanel(inputPanel);
        inputPanel.setTopicId(topicId);
        progressView = (CircularProgressView) findViewById(R.id.progress_view);

        View flContent = findViewById(R.id.fl_content);
        View voiceView = findViewById(R.id.voice_view);
        inputPanel.bindRecordTip(voiceView);

        ibBack.setOnClickListener(this);
        tvVideoManual.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        inputPanel.getSendMsgBtn().setOnClickListener(this);
        inputPanel.pictureView.setOnClickListener(this);
        inputPanel.shootView.setOnClickListener(this);
        inputPanel.setTopView(flContent);
        // A recorded voice clip is sent only once a topic id is known; a recording finished while
        // the topic is still 0 is not sent.
        inputPanel.setOnImRecordListener((file, duration) -> {

            if (topicId != 0) {
                sendAudioMsg(topicId, file, duration);
            }

        });

        sessionRecyclerView.setAutoLoadMoreSize(1);

        // The third argument reverses the layout, so index 0 is drawn at the bottom. New rows are
        // inserted at 0 and scrollToPosition(0) shows the newest message. Stacking from the end
        // keeps a short history pinned to the bottom until processLoad turns it off.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
        layoutManager.setStackFromEnd(true);
        sessionRecyclerView.setLayoutManager(layoutManager);
        sessionRecyclerView.setItemAnimator(null);
        sessionRecyclerView.setHasFixedSize(true);

        // softInputHeight
        flContent.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // Reacts only to a change in the content area's bottom edge. The keyboard height is
            // measured once and written to prefs only when it is non-zero and differs from the
            // stored value. A shrinking bottom, for example when the keyboard opens, scrolls to
            // the newest message.
            if (bottom != oldBottom) {
                if (softInputHeight == 0) {
                    softInputHeight = KeyboardHeightUtil.getKeyboardHeight(mActivity);
                    if (softInputHeight != 0 && softInputHeight != PrefUtils.getKeyboardHeight(0)) {
                        PrefUtils.setKeyboardHeight(softInputHeight);
                    }
                }
                if (oldBottom > bottom && toBottomRunnable != null) {
                    sessionRecyclerView.post(toBottomRunnable);
                }
            }
        });

        // 上拉加载更多
        sessionRecyclerView.addOnLoadMoreListener(() -> loadMore());

        // The adapter starts empty; rows arrive only through the history and message handlers in
        // bindData.
        topicAdapter = new TopicAdapter(this, new ArrayList<>(), topicId);
        topicAdapter.setDefEmptyViewText(getString(R.string.no_data));
        topicAdapter.setLoadMoreView(R.layout.loading_layout, sessionRecyclerView);
        sessionRecyclerView.setAdapter(topicAdapter);

        // Starts in the connecting state: progress shown, title set to connecting and send
        // disabled, until a SocketStatus event enables input.
        setEnable(false);

        bindData();

        // Picking an item closes the drawer first. A video is sent as its JSON, and a question is
        // wrapped in a one-element list so it has the same JSON list shape as robot answers.
        videoManualLayout.setOnVideoManualItemClik((videoModel, question) -> {
            dragClose();
            if (videoModel != null) {
                sendVideoMsg(JsonUtils.toJson(videoModel));
            } else if (question != null) {
                List<RobotMsg> answers = new ArrayList<>();
                answers.add(question);
                String answer = JsonUtils.toJson(answers);
                sendAnswerMsg(answer);
            }
        });

    }

    private void bindData() {
        // Accepts admin profiles only for this peer and pushes them into the dialog if it has been
        // created; otherwise the dialog picks up adminModel later.
        addDisposable(RxBus.getInstance().subscribe(AdminModel.class, model -> {
            if (model == null) {
                return;
            }
            if (StringUtils.equals(userID, model.userId)) {
                adminModel = model;
                if (wechatDialog != null) {
                    wechatDialog.setAdminInfo(adminModel);
                }
            }
        }));
        // Re-evaluates both admin checks when message types change, and loads the admin FAQ list
        // when connected as an admin and the application has none cached.
        addDisposable(RxBus.getInstance().subscribe(MessageTypeEvent.class, event -> {
            if (isFinishing() || event == null || user == null) {
                return;
            }

            onAdmin(UserHelp.isAdmin(user.id));
            onService(isService = UserHelp.isAdmin(userID));

            if (connected && isAdmin && SolbeTiaApplication.getInstance().getRobotMessages() == null) {
                TopicHelp.listAdminFaqTop20();
            }
        }));
        // Errors for other topics are ignored. Codes that require leaving close the screen, and
        // some of them first post a TimeEvent for this topic.
        addDisposable(RxBus.getInstance().subscribe(ErrorMsgModel.class, model -> {
            if (model == null || model.topicID != topicId) {
                return;
            }
            StaticToast.showShort(model.getError());
            if (ImErrorMsgConfig.needExitP2P(model.errorCode)) {
                if (ImErrorMsgConfig.needRemoveP2PTopic(model.errorCode)) {
                    RxBus.getInstance().post(new TimeEvent(topicId));
                }
                finish();
            }
        }));

        // On each connect the screen re-enters its topic, service or one-to-one, before enabling
        // input. A disconnect only disables input, and the FAQ load runs under the same conditions
        // as in the MessageTypeEvent handler.
        addDisposable(RxBus.getInstance().subscribeSticky(SocketStatus.class, socketStatus -> {

            if (socketStatus.isConnected()) {
                if (isExclusiveService) {
                    enterCusSvc();
                } else {
                    enterP2P();
                }
            }

            this.connected = socketStatus.isConnected();
            setEnable(connected);
            if (connected && isAdmin && SolbeTiaApplication.getInstance().getRobotMessages() == null) {
                TopicHelp.listAdminFaqTop20();
            }
        }));


        // Used when the screen was opened with a topic id but no user id: the first P2PMsgModel
        // for this topic supplies the peer id, and the topic is entered with it.
        addDisposable(RxBus.getInstance().subscribe(P2PMsgModel.class, p2PMsg -> {
            if (p2PMsg == null || p2PMsg.realmGet$topicID() != topicId) {
                return;
            }
            if (TextUtils.isEmpty(userID)) {
                userID = p2PMsg.realmGet$userID();
                enterP2P();
            }
        }));

        // History arrives here. INIT_LOAD is handled only on its first delivery, and FETCH_ABOVE
        // batches come from loadMore when scrolling back.
        addDisposable(RxBus.getInstance().subscribe(MsgListModel.class, topicListModel -> {
            if (topicListModel == null || !topicListModel.isMyTopic(topicId)) {
                return;
            }
            switch (topicListModel.messageType) {
                case INIT_LOAD:
                    if (isFirst) {
                        isFirst = false;
                        List<MsgModel> msgModels = topicListModel.msgList;
                        if (msgModels != null && !msgModels.isEmpty()) {
                            processLoad(topicListModel.msgList);
                        }

                        // A pending forward is sent after the initial history is shown;
                        // forwardMsgId is cleared only on success, while the flag stays false on
                        // failure.
                        if (forwardMsgId > 0) {
                            if (forwardMsg(fromTopicId, forwardMsgId)) {
                                forwardMsgId = 0;
                                StaticToast.showShort(getString(R.string.send_successful));
                            } else {
                                StaticToast.showShort(getString(R.string.send_failed));
                            }
                        }

                        // The chart image is sent at most once, and only when a file path was
                        // passed in.
                        if (!isSend) {
                            if (StringUtils.isNotBlank(filePath)) {
                                isSend = true;
                                sendChartImage(filePath, productName);
                            }
                        }
                    }
                    break;
                case FETCH_ABOVE:
                    List<MsgModel> msgModels = topicListModel.msgList;
                    processLoad(msgModels);
                    break;
            }
        }));

        // Live messages for this topic. Robot messages sent by the logged-in user are expanded
        // into an answer list. A robot message from someone else that arrives before the history
        // loads waits 100 ms and is added only if the list is still empty then. All other messages
        // are added directly.
        addDisposable(RxBus.getInstance().subscribe(MsgModel.class, msgModel1 -> {
            if (!msgModel1.isMyTopic(topicId)) {
                return;
            }
            MessageType msgType = msgModel1.getMsgType();
            if (msgType == null) {
                return;
            }


            if (msgType.isMsgType()) {
                boolean isRobot = msgType.isRobot();
                if (isRobot && user.id.equals(msgModel1.sender)) {
                    addRobotData(msgModel1, msgType);
                } else if (isRobot && isFirst) {
                    sessionRecyclerView.postDelayed(() -> {
                        //历史消息尚未加载,新消息又是机器人消息
                        if (topicAdapter.getRealItemCount() == 0) {
                            addNewData(msgModel1, msgType);
                        }
                    }, 100);
                } else {
                    addNewData(msgModel1, msgType);
                }

                // Scrolls to the newest row only when the bottom row is already visible, so a user
                // reading older messages is not pulled down.
                if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    sessionRecyclerView.post(toBottomRunnable);
                }
            }
        }));


        // Fills userName from the cache only while it is still empty, and shows it in the title
        // only when connected, so the connecting text is not overwritten.
        addDisposable(RxBus.getInstance().subscribe(UserInfoChangedEvent.class, object -> {
            if (TextUtils.isEmpty(userName)) {
                ImUserInfo userInfo = ImUserUtil.get().getImUserInfo(userID);
                if (userInfo != null) {
                    userName = userInfo.realmGet$name();
                }
                if (connected) {
                    tvName.setText(isExclusiveService && !isAdmin ? exclusiveService : userName);
                }
            }
        }));

    }

    /**
     * Adds one history batch at the older end of the list. An empty or null batch means there is
     * no more history: loading stops and, if a previous batch existed, a final time header with
     * lastMsg's time is appended.
     */
    private void processLoad(List<MsgModel> msgModels) {
        boolean hasMore = msgModels != null && !msgModels.isEmpty();
        sessionRecyclerView.setHasMore(hasMore);
        if (!hasMore) {
            if (lastMsg != null) {
                topicAdapter.addData(new TopicMsgEntity(0, MsgModel.builderEmptyMsg(lastMsg.getTimestamp())));
            }
            return;
        }
        // The batch's last element becomes the fetchAbove anchor, so the list is expected in
        // newest-to-oldest order.
        lastMsg = msgModels.get(msgModels.size() - 1);
        List<TopicMsgEntity> topicMsgEntities = processMsgs(msgModels);
        // When the list was empty before this batch, a scroll to the newest row is queued so the
        // first screen opens at the bottom.
        if (topicAdapter.getRealItemCount() == 0 && toBottomRunnable != null) {
            sessionRecyclerView.post(toBottomRunnable);
        }
        topicAdapter.addData(topicMsgEntities);
        // After more than 10 rows, stacking from the end is turned off so the list fills from the
        // top instead.
        if (topicAdapter.getRealItemCount() > 10 && sessionRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) sessionRecyclerView.getLayoutManager()).setStackFromEnd(false);
        }
    }

    /**
     * Turns a raw batch into rows, keeping only displayable message types and skipping senders
     * listed in blackIds. A time header is inserted between consecutive messages when
     * TopicAdapter.needAddHead says their times are far enough apart. The header carries the
     * earlier-processed message's time, lastTime. The returned list is the shared tempMsgEntities,
     * cleared on each call, so a caller must use it before calling again.
     */
    public List<TopicMsgEntity> processMsgs(List<MsgModel> msgModels) {
        tempMsgEntities.clear();
        if (msgModels == null || msgModels.size() == 0) {
            return tempMsgEntities;
        }
        int size = msgModels.size();
        for (int i = 0; i < size; i++) {
            MsgModel msgModel = msgModels.get(i);
            MessageType type = msgModel.getMsgType();
            if (type != null && type.isMsgType()) {
                //初始化topicID,摒弃黑名单发送者的消息
                if (blackIds.isEmpty() || !blackIds.contains(msgModel.sender)) {
                    msgModel.topicID = topicId;
                    long msgTime = msgModel.getTimestamp();
                    // The very first message processed has no predecessor to compare with, so it
                    // gets no header here.
                    if (lastTime == 0) {
                        TopicMsgEntity topicMsgEntity = generateTopicMsgEntity(msgModel, type);
                        tempMsgEntities.add(topicMsgEntity);
                    } else {
                        // Example: if the previous message had time A and the current one time B
                        // and the gap needs a header, the rows become [A-message, header(A),
                        // B-message].
                        boolean needAddHead = needAddHead(lastTime, msgTime);
                        if (needAddHead) {
                            // 0: 时间头
                            tempMsgEntities.add(new TopicMsgEntity(0, MsgModel.builderEmptyMsg(lastTime)));
                        }
                        TopicMsgEntity topicMsgEntity = generateTopicMsgEntity(msgModel, type);
                        tempMsgEntities.add(topicMsgEntity);
                    }
                    // Updated only for kept messages, so skipped senders do not affect header
                    // spacing.
                    lastTime = msgTime;
                }
            } else if (type != null && type == MessageType.REMOVE_BY_ACCOUNT) {
                //记录下删除topic的黑名单ID
                blackIds.add(msgModel.sender);
            }
        }
        return tempMsgEntities;
    }

    /**
     * Senders seen in REMOVE_BY_ACCOUNT markers; their messages are skipped only when met after
     * the marker, and the set lasts for the screen's lifetime.
     */
    private Set<String> blackIds = new HashSet<>();
    /**
     * Reused output buffer for processMsgs.
     */
    List<TopicMsgEntity> tempMsgEntities = new ArrayList<>();

    /**
     * Scrolls to position 0, the newest row in the reversed layout; it is posted from several
     * places and removed in onRelease, and it does nothing once the screen is finishing.
     */
    Runnable toBottomRunnable = new Runnable() {
        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }
            if (sessionRecyclerView.getAdapter() != null) {
                sessionRecyclerView.scrollToPosition(0);
            }

        }
    };

    /**
     * Inserts a live message at the newest end. newestTime is taken from the current first row
     * when it is still 0. A header with the new message's own time is inserted first, so after the
     * second insert at 0 the header sits just above the message.
     */
    public void addNewData(MsgModel msgModel, MessageType type) {
        if (type == null) {
            return;
        }

        Logger.logDebug(SocketManager.TAG, "addNewData: ");

        long msgTime = msgModel.getTimestamp();
        TopicMsgEntity firstData = topicAdapter.getFirstData();
        if (newestTime == 0 && firstData != null) {
            newestTime = firstData.msgModel.getTimestamp();
        }
        boolean needAddHead = needAddHead(newestTime, msgTime);
        if (needAddHead) {
            topicAdapter.addData(0, new TopicMsgEntity(0, MsgModel.builderEmptyMsg(msgTime)));
        }
        TopicMsgEntity topicMsgEntity = generateTopicMsgEntity(msgModel, type);
        topicAdapter.addData(0, topicMsgEntity);
        // Every added message advances newestTime, even when no header was needed.
        newestTime = msgTime;
    }

    /**
     * Robot answer lists go straight in at the newest end with no time header, and the list
     * scrolls smoothly to them.
     */
    private void addNewData(RobotMsgListModel robotMsgListModel) {
        TopicMsgEntity topicMsgEntity = generateTopicMsgEntity(robotMsgListModel);
        topicAdapter.addData(0, topicMsgEntity);
        sessionRecyclerView.smoothScrollToPosition(0);
    }

    /**
     * Parses the answers JSON into RobotMsg items and adds them as one row; an empty or unparsable
     * answer list adds nothing.
     */
    private void addRobotData(MsgModel entity, MessageType messageType) {
        if (!messageType.isRobot()) {
            return;
        }
        List<RobotMsg> robotMsgs = JsonUtils.fromJsonType(entity.getAnswers(), new TypeToken<List<RobotMsg>>() {
        }.getType());
        if (robotMsgs != null && !robotMsgs.isEmpty()) {
            addNewData(new RobotMsgListModel(messageType, topicId, robotMsgs));
        }
    }

    /**
     * Wraps a robot answer list as view type 3, keeping its message type for the adapter.
     */
    public TopicMsgEntity generateTopicMsgEntity(RobotMsgListModel robotMsgListModel) {
        // 3: 机器人消息列表
        return new TopicMsgEntity(3, robotMsgListModel, robotMsgListModel.messageType);
    }

    /**
     * Chooses the row type by sender: the logged-in user's messages become type 1, or a type-3
     * robot list when the type is robot, and everyone else's become type 2. When user is null
     * every message is treated as the peer's.
     */
    public TopicMsgEntity generateTopicMsgEntity(MsgModel msgModel, MessageType messageType) {
        if (user != null && user.id.equals(msgModel.sender)) {
            //自己的消息
            if (messageType != null && messageType.isRobot()) {
                List<RobotMsg> robotMsgs = JsonUtils.fromJsonType(msgModel.getAnswers(), new TypeToken<List<RobotMsg>>() {
                }.getType());
                RobotMsgListModel robotMsgListModel = new RobotMsgListModel(messageType, topicId, robotMsgs);
                return generateTopicMsgEntity(robotMsgListModel);
            }
            return new TopicMsgEntity(1, msgModel);
        }
        //对方的消息
        return new TopicMsgEntity(2, msgModel);
    }

    /**
     * Delegates the header-spacing rule to TopicAdapter so history and live rows follow the same
     * rule.
     */
    private boolean needAddHead(long headTime, long msgTime) {
        return TopicAdapter.needAddHead(headTime, msgTime);
    }

    /**
     * Asks for messages older than lastMsg; before any non-empty batch has arrived there is no
     * anchor and nothing is requested.
     */
    private void loadMore() {
        if (lastMsg != null) {
            MsgHelp.fetchAbove(topicId, lastMsg.id);
        }
    }

    /**
     * Switches between the connected and connecting states and then re-applies the draft for this
     * topic to the edit text. When there is text, only the send button is enabled; otherwise the
     * whole panel is.
     */
    private void setEnable(boolean isEnable) {
        if (isEnable) {
            progressView.setVisibility(View.GONE);
            tvName.setText(isExclusiveService && !isAdmin ? exclusiveService : userName);
            if (!TextUtils.isEmpty(inputPanel.getEditText().getText())) {
                inputPanel.setSendMsgBtnEnable(true);
            } else {
                inputPanel.setEnable(true);
            }
        } else {
            progressView.setVisibility(View.VISIBLE);
            tvName.setText(getResources().getString(R.string.connecting));
            inputPanel.setSendMsgBtnEnable(false);
        }
        if (topicId != 0) {
            setDraft(topicId, inputPanel.getEditText());
        }

    }

    /**
     * Reads the launch extras and resolves the topic. Returns false, after finishing the screen,
     * when no one is logged in or neither a peer id nor a topic id was given, and onCreate then
     * skips initView.
     */
    private boolean init() {
        user = getCurrentUser();
        if (user == null) {
            StaticToast.showLong(getString(R.string.please_login_first));
            finish();
            return false;
        }
        Intent intent = getIntent();
        userID = IntentExtras.getStringExtra(intent, "id");
        topicId = IntentExtras.getLongExtra(intent, "topic_id");

        userName = IntentExtras.getStringExtra(intent, "name");
        isExclusiveService = intent.getBooleanExtra(KEY_SERVICE, false);

        forwardMsgId = IntentExtras.getLongExtra(intent, "forward_msg_id");
        fromTopicId = IntentExtras.getLongExtra(intent, "from_topic_id");
        productName = IntentExtras.getStringExtra(intent, "product_name");
        filePath = IntentExtras.getStringExtra(intent, "file_path");

        // At least one of the peer id or the topic id is needed to know who the chat is with.
        if (TextUtils.isEmpty(userID) && topicId == 0) {
            StaticToast.showLong("聊天对象不存在");
            finish();
            return false;
        }
        // With only a peer id, the topic id comes from TopicHelp and may still be 0. With only a
        // topic id, the topic is queried, and the peer id is filled later by the P2PMsgModel
        // handler.
        if (topicId == 0) {
            topicId = TopicHelp.getP2PTopicId(userID);
        } else if (TextUtils.isEmpty(userID)) {
            TopicHelp.queryTopic(topicId);
        }
        // Marks the topic as open for the unread counter; onRelease clears the mark.
        if (topicId != 0) {
            UnReadUtil.setEnteredTopic(topicId, true);
        }
        return true;
    }

    /**
     * Entering a one-to-one topic needs the peer id, so nothing is sent while it is still unknown.
     */
    private void enterP2P() {
        if (!TextUtils.isEmpty(userID)) {
            TopicHelp.enterP2P(userID);
        }
    }

    private void enterCusSvc() {
        TopicHelp.enterCusSvc(topicId);
    }

    /**
     * iv_right depends on roles: an admin gets the settings screen, and a non-admin talking to an
     * admin gets the contact dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_video_manual:
                dragOpen();
                break;
            case R.id.iv_right:
                if (isAdmin) {
                    startActivity(new Intent(mActivity, WechatSetActivity.class));
                } else if (isService) {
                    if (wechatDialog == null) {
                        wechatDialog = new WechatDialog(mActivity);
                    }
                    // Without a posted profile the dialog shows the locally known admin info.
                    // queryAdminProfile then asks for fresh data, which the AdminModel handler
                    // pushes into the open dialog.
                    if (adminModel == null) {
                        wechatDialog.setAdminInfo(UserHelp.getAdminModelById(userID));
                    }
                    wechatDialog.show();
                    UserHelp.queryAdminProfile(userID);
                }
                break;
            case R.id.send_message:
                TopicAdapter.sendTxtMsg(this, inputPanel);
                break;
            case R.id.tv_picture:
                takeGallery();
                inputPanel.moreLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_shoot:
                takeCamera();
                inputPanel.moreLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The album pick is tracked only when MediaUtils reports the picker was started.
     */
    private void takeGallery() {
        if (MediaUtils.pickImage(this)) {
            EventTracker.trackChatRoomAlbum(this);
        }
    }

    /**
     * File the camera writes to; read back when the camera result comes in, so it must survive
     * between takeCamera and onActivityResult.
     */
    private File cameraFile;

    private void takeCamera() {
        cameraFile = MediaUtils.captureImage(this);
        if (cameraFile != null) {
            EventTracker.trackChatRoomShoot(this);
        }
    }

    /**
     * Reused buffer for the text inserted by handleProductSearch; it is emptied at the start of
     * each call.
     */
    StringBuilder stringBuilder = new StringBuilder();

    /**
     * Inserts "$productId " at the cursor unless the text already contains the id. The "$" is left
     * out when the character just before the cursor is already "$". For example, text "buy $" with
     * the cursor at 5 becomes "buy $ABC " for id ABC. The id is also recorded in products when
     * that list exists.
     */
    public void handleProductSearch(String productId) {
        if (isFinishing()) {
            return;
        }
        if (stringBuilder.length() > 0) {
            stringBuilder.delete(0, stringBuilder.length());
        }
        if (inputPanel != null && !TextUtils.isEmpty(productId) && !StringUtils.contains(inputPanel.getEditText().getText(), productId)) {
            int currentPost = inputPanel.getEditText().getSelectionStart();//获取光标所在位置
            String productStr = inputPanel.getEditText().getText().toString();
            if (currentPost != 0) {
                if (StringUtils.equals(productStr.substring(currentPost - 1, currentPost), "$")) {

                } else {
                    stringBuilder.append("$");
                }
            } else {
                stringBuilder.append("$");
            }

            stringBuilder.append(productId).append(" ");

            if (products != null) {
                products.add(productId);
            }

            inputPanel.getEditText().getText().insert(currentPost, stringBuilder);//光标所在位置插入文字
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with this code carries a "content" extra, which is inserted as a product
        // reference only for a live screen with a known topic.
        if (resultCode == 10001) {
            if (!isFinishing()) {
                if (topicId != 0) {
                    if (data != null)
                        handleProductSearch(data.getStringExtra("content"));
                }
            }
        }

        switch (requestCode) {
            // A returned content URI is turned into a file path, and the image is sent only when a
            // path is found.
            case 100:
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    String pathFromUri = MediaUtils.getPathFromUri(this, data.getData());
                    if (StringUtils.isNotBlank(pathFromUri)) {
                        sendImageMsg(new File(pathFromUri));
                    }
                }
                return;
            // The camera result sends the file from takeCamera only when the user confirmed and
            // the file exists.
            case 200:
                // 相机返回
                try {
                    if (resultCode != RESULT_OK) {
                        return;
                    }
                    File tmp = cameraFile;
                    if (tmp != null && tmp.exists()) {
                        Logger.logDebug(TAG, "onActivityResult: " + tmp);
                        sendImageMsg(tmp);
                    }
                } catch (Exception e) {
                }
                return;
        }

    }

    /**
     * Clears the entered-topic mark and saves the draft only when it changed. It then posts an
     * ImMessageEvent with the newest real message whenever there is a message or a draft, and
     * cancels queued scrolls, the info request, the video-manual request and dialog resources.
     */
    @Override
    protected void onRelease() {
        super.onRelease();
        if (topicId != 0) {
            UnReadUtil.setEnteredTopic(topicId, false);
            if (inputPanel != null) {
                if (TextUtils.equals(getDraft(topicId), inputPanel.getEditText().getText())) {

                } else {
                    saveDraft(topicId, inputPanel.getEditText());
                }
            }

            firstMsgModel = getFirstModel();
            if (firstMsgModel != null || !TextUtils.isEmpty(getDraft(topicId))) {
                RxBus.getInstance().post(new ImMessageEvent(firstMsgModel));
            }

        }
        if (sessionRecyclerView != null && toBottomRunnable != null) {
            sessionRecyclerView.removeCallbacks(toBottomRunnable);
        }

        if (inputPanel != null) {
            inputPanel.cancelHideVoiceTip();
        }
        if (topicAdapter != null) {
            topicAdapter.release();
        }
        if (userInfoCall != null) {
            userInfoCall.cancel();
        }
        if (videoManualLayout != null) {
            videoManualLayout.cancelRequest();
        }
        if (wechatDialog != null) {
            wechatDialog.release();
        }


    }

    private MsgModel firstMsgModel;

    /**
     * Returns the newest non-header message: data index 0 is the newest row in the reversed
     * layout, and time headers (view type 0) are skipped. Returns null for an empty list.
     */
    private MsgModel getFirstModel() {

        MsgModel msgModel = null;

        if (topicAdapter != null && topicAdapter.getRealItemCount() > 0) {
            List<TopicMsgEntity> topicMsgEntities = topicAdapter.getData();
            for (int i = 0; i < topicMsgEntities.size(); i++) {
                TopicMsgEntity topicMsgEntity = topicMsgEntities.get(i);
                // 跳过时间头
                if (topicMsgEntity.viewType != 0) {
                    msgModel = topicMsgEntity.msgModel;
                    break;
                }
            }
        }

        return msgModel;
    }


    /**
     * Hides the keyboard before opening the right-side drawer, then asks the manual layout to show
     * its items.
     */
    public void dragOpen() {
        if (drawerLayout != null) {
            if (inputPanel != null) {
                inputPanel.hideKeyboard();
            }
            drawerLayout.openDrawer(Gravity.END);
            if (videoManualLayout != null) {
                videoManualLayout.showManuals();
            }
        }
    }

    /**
     * Closes the drawer and tells the manual layout it is hidden.
     */
    public void dragClose() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.END);
            if (videoManualLayout != null) {
                videoManualLayout.onHidden();
            }
        }
    }

    /**
     * Back first closes an open input panel or drawer, or both at once, and returns
     * super.onKeyUp's result instead of passing the press to super.onKeyDown. When neither is open
     * the press goes to super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                boolean hidePanelOpen = inputPanel != null && inputPanel.isAnyPanelShown();
                boolean openDrawer = drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.END);
                if (hidePanelOpen || openDrawer) {
                    if (hidePanelOpen) {
                        inputPanel.hidePanels();
                    }
                    if (openDrawer) {
                        dragClose();
                    }
                    return super.onKeyUp(keyCode, event);
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p2p_topic_activity);
        // initView runs only when init found a user and a chat target, because it relies on both.
        if (init()) {
            initView();
        }
    }

    @Override
    protected boolean sendPageIdEnable() {
        return false;
    }
}
