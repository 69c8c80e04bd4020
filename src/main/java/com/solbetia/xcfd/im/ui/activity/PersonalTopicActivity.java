/*
 * Runs the chat screen of one user's personal topic: a header with the owner's profile, follow and
 * share controls, a reversed message list, and an input panel for text, voice, images and advice
 * messages. onCreate checks the login and topic id, then initView wires the views and calls
 * initPersonal and bindData, which subscribe to RxBus events for profile updates, errors, socket
 * status, history pages and live messages. History pages are appended at the end of the adapter
 * (the top of the screen), and live messages are inserted at index 0 (the bottom). The time-header
 * state (lastTime, newestTime), the paging cursor lastMsg and firstMsgModel are shared across
 * these paths, and onRelease saves the draft, reports firstMsgModel and leaves the topic.
 */
package com.solbetia.xcfd.im.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ObjectUtils;
import com.google.gson.reflect.TypeToken;
import com.solbetia.topholdlib.ui.view.CommonShapeButton;
import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.event2.ImMessageEvent;
import com.solbetia.xcfd.event2.OnlineCountEvent;
import com.solbetia.xcfd.im.SocketManager;
import com.solbetia.xcfd.im.base.ImErrorMsgConfig;
import com.solbetia.xcfd.im.base.MessageType;
import com.solbetia.xcfd.im.base.SocketStatus;
import com.solbetia.xcfd.im.base.TopicType;
import com.solbetia.xcfd.im.cache.ImUserUtil;
import com.solbetia.xcfd.im.model.AtUserModel;
import com.solbetia.xcfd.im.model.ErrorMsgModel;
import com.solbetia.xcfd.im.model.MsgListModel;
import com.solbetia.xcfd.im.model.MsgModel;
import com.solbetia.xcfd.im.model.PersonalModel;
import com.solbetia.xcfd.im.model.RobotMsg;
import com.solbetia.xcfd.im.model.RobotMsgListModel;
import com.solbetia.xcfd.im.model.TopicMsgEntity;
import com.solbetia.xcfd.im.ui.activity.kt.PersonalProfileActivity;
import com.solbetia.xcfd.im.ui.activity.kt.PersonalSettingActivity;
import com.solbetia.xcfd.im.ui.adapter.TopicAdapter;
import com.solbetia.xcfd.im.util.MsgHelp;
import com.solbetia.xcfd.im.util.TopicHelp;
import com.solbetia.xcfd.im.util.UnReadUtil;
import com.solbetia.xcfd.im.util.UserHelp;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.RoomUserSerachModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.UserApi;
import com.solbetia.xcfd.nim.text.KeyboardHeightUtil;
import com.solbetia.xcfd.nim.ui.activity.BaseSessionActivity;
import com.solbetia.xcfd.nim.ui.widget.NimInputPanel;
import com.solbetia.xcfd.ui.dialog.ShareEditDialog;
import com.solbetia.xcfd.ui.dialog.kt.ShareBroadcastDialog;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.LoadMoreRecyclerView;
import com.solbetia.xcfd.ui.widget.ToggleRadioButton;
import com.solbetia.xcfd.util.EventTracker;
import com.solbetia.xcfd.util.IntentExtras;
import com.solbetia.xcfd.util.JsonUtils;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.MediaUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.PrefUtils;
import com.solbetia.xcfd.util.RxBus;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PersonalTopicActivity extends BaseSessionActivity {

    /**
     * Source-only int range for the launch-source values read from "KEY_EVENT_INTENT" in
     * umengEvents.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_FROM_DISCOVER, TYPE_FROM_MSG, TYPE_FROM_DEAL, TYPE_FROM_SCREENSHOT})
    public @interface TypeFrom {}

    /**
     * Set only by a QUERY_TOPIC event for this topic; the share button does nothing while it is
     * null.
     */
    private PersonalModel mPersonalModel;

    public static final int TYPE_FROM_DISCOVER = 1;
    public static final int TYPE_FROM_MSG = 2;
    public static final int TYPE_FROM_DEAL = 3;
    public static final int TYPE_FROM_SCREENSHOT = 4;

    public static final int TYPE_TO_REDMONEY = 5;
    public static final int TYPE_TO_ALBUM = 6;
    public static final int TYPE_TO_SHOOT = 7;
    /**
     * A text message that starts with this prefix is sent as an ADVICE message by sendAdviceMsg.
     */
    public static final String PREFIX_ADVICE = "//";

    private LinearLayoutManager layoutManager;
    private NimInputPanel inputPanel;
    private LoadMoreRecyclerView sessionRecyclerView;  //recyclerView消息列表
    private TextView tvNews;                  // 提示有新消息

    private TopicAdapter topicAdapter;

    private long fromTopicId;
    private long forwardMsgId;    //转发的消息id


    private MsgModel lastMsg;
    /**
     * Seeded with the first accepted message of the first history page, then replaced by every
     * live message in addNewData; postNewestMessage reports it when the screen is released.
     */
    MsgModel firstMsgModel;//最新一条消息，按时间戳排序
    /**
     * userIds and tempUserIds are static and shared by all instances. They are not cleared when
     * the screen closes.
     */
    private static Set<String> userIds = new HashSet<>();
    private static Set<String> tempUserIds = new HashSet<>();
    /**
     * Sender ids collected from REMOVE_BY_ACCOUNT entries; kept for the life of this screen, so
     * the filter applies to every later history page.
     */
    private Set<String> blackIds = new HashSet<>();

    private UserModel user;
    private int onLineCount;
    /**
     * Count of live messages that arrived while the newest row was off screen; every path that
     * hides tvNews resets it to 0.
     */
    private int newsCount;    //新消息提示的数量
    /**
     * Zero until the first layout change of the top view measures it; stays fixed after that.
     */
    private int softInputHeight; //软键盘高度
    int page;
    private File cameraFile;//拍照的图片文件
    private String noticeRemindSp;
    private String productName;

    private String filePath;

    private ShareBroadcastDialog mShareBroacastDilaog;
    /**
     * With the reversed layout, position 0 is the newest message at the bottom, so this runnable
     * jumps to the newest message. It is posted to the view, so it checks isFinishing in case it
     * runs after the screen has closed.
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
     * Lets only the first INIT_LOAD fill the list; later INIT_LOAD events still retry the forward
     * and the chart image below.
     */
    boolean isFirst = true;

    /**
     * Reused output buffer of processMsgs; each call clears it and returns it.
     */
    List<TopicMsgEntity> tempMsgEntities = new ArrayList<>();

    /**
     * Launch helper that always passes -1 for "KEY_EVENT_INTENT", so umengEvents tracks nothing
     * for screens opened this way.
     */
    public static void goIntent(Context context, long topicId, String filePath) {
        Intent intent = new Intent(context, PersonalTopicActivity.class);
        intent.putExtra("topic_id", topicId);
        intent.putExtra("file_path", filePath);
        intent.putExtra("KEY_EVENT_INTENT", -1);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_topic_activity);
        // The views are wired only when init succeeds; otherwise finish() is already pending and
        // the layout stays unbound.
        if (init()) {
            initStatusBar(findViewById(R.id.status_Bar));
            initView();
        }
    }

    /**
     * Returns false and finishes when no user is logged in or the "topic_id" extra is 0. On
     * success it marks the topic as entered; onRelease clears that mark.
     */
    private boolean init() {
        user = getCurrentUser();
        if (user == null) {
            StaticToast.showLong("请先登录");
            finish();
            return false;
        }
        topicId = IntentExtras.getLongExtra(getIntent(), "topic_id");
        if (topicId == 0) {
            StaticToast.showLong("聊天室未初始化，请稍后再试");
            finish();
            return false;
        }
        UnReadUtil.setEnteredTopic(topicId, true);
        return true;
    }

    private void initView() {
        Intent intent = getIntent();
        productName = IntentExtras.getStringExtra(intent, "product_name");
        filePath = IntentExtras.getStringExtra(intent, "file_path");
        forwardMsgId = IntentExtras.getLongExtra(intent, "forward_msg_id");
        fromTopicId = IntentExtras.getLongExtra(intent, "from_topic_id");
        noticeRemindSp = getString(R.string.notice_remind_sp);
        // Runs before the list and panel are built; it reads only the launch intent.
        umengEvents(intent);
        initPersonal();

        inputPanel = findViewById(R.id.input_layout);
        sessionRecyclerView = findViewById(R.id.load_more_recycler);
        View topView = findViewById(R.id.top_view);
        View voiceView = findViewById(R.id.voice_view);
        tvNews = findViewById(R.id.tv_news);
        tvNews.setOnClickListener(onClickListener);
        setInputPanel(inputPanel);
        inputPanel.init(false, true, TopicType.PERSON_LIVE_CHANNEL);
        inputPanel.bindRecordTip(voiceView);
        inputPanel.getSendMsgBtn().setOnClickListener(onClickListener);
        inputPanel.pictureView.setOnClickListener(onClickListener);
        inputPanel.shootView.setOnClickListener(onClickListener);
        inputPanel.setTopView(topView);
        inputPanel.setTopicId(topicId);
        // A finished voice recording is sent straight to this topic with its file and duration.
        inputPanel.setOnImRecordListener((file, duration) -> sendAudioMsg(topicId, file, duration));

        sessionRecyclerView.setAutoLoadMoreSize(1);
        // The third argument reverses the layout: index 0 is drawn at the bottom, so new messages
        // go to index 0 and older pages go to the end of the list.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
        layoutManager.setStackFromEnd(true);
        sessionRecyclerView.setLayoutManager(layoutManager);
        sessionRecyclerView.setItemAnimator(null);
        sessionRecyclerView.setHasFixedSize(true);
        // Any touch down on the list closes the input panel's open panels. During a drag, focus is
        // taken by the list if it does not already hold it.
        sessionRecyclerView.setDispatchTouchListener(
                event -> {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        inputPanel.hidePanels();
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE && sessionRecyclerView.getScrollState()
                            == RecyclerView.SCROLL_STATE_DRAGGING && !sessionRecyclerView.hasFocus()) {
                        sessionRecyclerView.requestFocus();
                    }
                }
        );

        sessionRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checked only when scrolling stops. If the first visible position of the reversed
                // list is 0, the newest message is on screen, so the new-message badge is cleared.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getLayoutManager() != null) {
                    int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    if (lastVisibleItemPosition == 0 && tvNews.isShown()) {
                        newsCount = 0;
                        tvNews.setVisibility(View.GONE);
                    }
                }
            }
        });

        // A change of the top view's bottom edge is used as a keyboard signal. The first time, the
        // keyboard height is measured and saved to preferences if it differs from the stored
        // value. When the edge moves up (oldBottom > bottom), for example as the keyboard opens,
        // the badge is cleared and the list jumps to the newest message.
        topView.addOnLayoutChangeListener(
                (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                    if (bottom != oldBottom) {
                        if (softInputHeight == 0) {
                            softInputHeight = KeyboardHeightUtil.getKeyboardHeight(this);
                            if (softInputHeight != 0 && softInputHeight != PrefUtils.getKeyboardHeight(0)) {
                                PrefUtils.setKeyboardHeight(softInputHeight);
                            }
                        }
                        if (oldBottom > bottom) {
                            newsCount = 0;
                            tvNews.setVisibility(View.GONE);
                            if (toBottomRunnable != null) {
                                sessionRecyclerView.post(toBottomRunnable);
                            }
                        }
                    }
                }
        );


        // In advice mode no page is fetched; hasMore is only set back to true so that later
        // scrolling can trigger again.
        sessionRecyclerView.addOnLoadMoreListener(
                () -> {
                    if (topicAdapter.isAdvice()) {
                        sessionRecyclerView.setHasMore(true);
                    } else {
                        loadMore();
                    }
                }
        );

        // Starts empty with a loading text; the first INIT_LOAD either fills it or replaces the
        // text with the no-data text.
        topicAdapter = new TopicAdapter(this, new ArrayList<>(), topicId, true);
        topicAdapter.setDefEmptyViewText(this.getString(R.string.loading));
        topicAdapter.setLoadMoreView(R.layout.loading_layout, sessionRecyclerView);
        sessionRecyclerView.setAdapter(topicAdapter);
        // Input stays disabled until the sticky SocketStatus subscription in bindData reports a
        // connection.
        setEnable(false);
        bindData();
    }


    /**
     * Builds the profile header and subscribes to profile and online-count events. It returns
     * early, with no listeners and no subscriptions, if no user is logged in.
     */
    private void initPersonal(){
        ImageView pta_iv_back = findViewById(R.id.pta_iv_back);
        TextView pta_tv_name = findViewById(R.id.pta_tv_name);
        TextView pta_tv_count = findViewById(R.id.pta_tv_count);
        ImageView ptaiv_share = findViewById(R.id.ptaiv_share);
        TextView pta_tv_signature = findViewById(R.id.pta_tv_signature);
        ImageView pta_iv_edit = findViewById(R.id.pta_iv_edit);
        CommonShapeButton pta_csb_follow = findViewById(R.id.pta_csb_follow);
        TextView pta_tv_fans = findViewById(R.id.pta_tv_fans);
        TextView pta_tv_followTrade = findViewById(R.id.pta_tv_followTrade);
        TextView pta_tv_classroom = findViewById(R.id.pta_tv_classroom);
        ToggleRadioButton pta_rb_advice = findViewById(R.id.pta_rb_advice);

        //字符长度设置
        pta_tv_signature.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PersonalProfileActivity.Companion.getLEN_MAX_PROFILE())});

        UserModel loginUser = getCurrentUser();
        if (loginUser == null) {
            return;
        }

        // The owner's user id comes from the topic id. The edit icon is shown and the follow
        // button hidden only when the owner is the logged-in user.
        long ownId = TopicHelp.getUserIdByPersonalTopicId(topicId);

        boolean isOwn = NumberUtils.toLong(loginUser.id) == ownId;
        if(isOwn){
            pta_iv_edit.setVisibility(View.VISIBLE);
            pta_csb_follow.setVisibility(View.INVISIBLE);
        }

        checkFollow(loginUser.authentication_token, ownId,pta_csb_follow,pta_tv_fans,pta_tv_followTrade);

        pta_iv_back.setOnClickListener(v -> {
            finish();
        });

        pta_iv_edit.setOnClickListener(v -> {
            PersonalSettingActivity.Companion.goIntent(mContext, topicId);
        });


        pta_rb_advice.setOnCheckedChangeListener((buttonView, isChecked) -> {
            topicAdapter.adviceMode(isChecked, sessionRecyclerView);
        });

        ptaiv_share.setOnClickListener(v -> {
            if (mPersonalModel == null) return;
            if (mShareBroacastDilaog == null) {
                mShareBroacastDilaog = new ShareBroadcastDialog(mContext);
            }
            mShareBroacastDilaog.bind(mPersonalModel);
            mShareBroacastDilaog.show();
        });

        pta_csb_follow.setOnClickListener(v -> {

            // The button text is the only follow state kept here: checkFollow writes "+关注" when
            // not followed, so any text without "+" is treated as already followed and no request
            // is made.
            if (!pta_csb_follow.getText().toString().trim().contains("+")) {
                StaticToast.showShort("已关注！");
                return;
            }

            followFans(loginUser.authentication_token, ownId,pta_csb_follow,pta_tv_fans,pta_tv_followTrade);

        });




        // Requests the topic details; the answer arrives as a PersonalModel through the RxBus
        // subscription below.
        TopicHelp.queryTopic(topicId);
        RxBus rxBus = RxBus.getInstance();
        Consumer<PersonalModel> personalModelConsumer = mPersonalModel -> {
            if (mPersonalModel == null) return;
            // Events for other topics are ignored, because the bus is shared across screens.
            if (topicId != mPersonalModel.topicID) {
                return;
            }

            if (mPersonalModel.mMessageType == MessageType.QUERY_TOPIC) {  //首次加载
                this.mPersonalModel = mPersonalModel;
                pta_tv_name.setText(mPersonalModel.p2pUserName);
                pta_tv_signature.setText(mPersonalModel.desc);
                int onlines = mPersonalModel.online;
                // Shows at least 2 online users: 0 or 1 is shown as "[2]", and 5 is shown as
                // "[5]".
                pta_tv_count.setText("[" + (onlines <= 1 ? 2 : onlines) + "]");
                // open == false shows the classroom label; the same rule is applied when the mode
                // is switched below.
                pta_tv_classroom.setVisibility(mPersonalModel.open? View.GONE :  View.VISIBLE);
                if (topicAdapter != null) {
                    // The welcome text becomes a type-0 row at the end of the adapter, which is
                    // the top of the reversed list.
                    topicAdapter.addData(generateTopicMsgEntity(mPersonalModel.welcome));
                }

            } else if (mPersonalModel.mMessageType == MessageType.UPDATE_PERSONAL_LIVE_DESC) { //话题描述更新
                pta_tv_signature.setText(mPersonalModel.desc);
                StaticToast.showShort("描述信息已更新");
            } else if (mPersonalModel.mMessageType == MessageType.UPDATE_PERSONAL_LIVE_WEL_WORDS) { //欢迎词更新
                StaticToast.showShort("欢迎词已更新");
            } else if (mPersonalModel.mMessageType == MessageType.SWITCH_PERSONAL_LIVE) { //切换播主模式
                // Read from the incoming event, so the toast reports the new state: open false
                // means classroom mode is on and only the owner may speak.
                boolean originOpen = mPersonalModel.open;

                pta_tv_classroom.setVisibility(mPersonalModel.open? View.GONE :  View.VISIBLE);

                if (!originOpen) {
                    StaticToast.showShort("已开启课堂模式，只允许播主发言");
                } else {
                    StaticToast.showShort("已关闭课堂模式，允许所有人发言");
                }

            }
        };

        addDisposable(rxBus.subscribe(PersonalModel.class, personalModelConsumer));

        // Sticky, so the last online-count event is delivered at once. The count is read from
        // TopicHelp for this topic, not from the event, and is shown with the same minimum of 2.
        addDisposable(RxBus.getInstance().subscribeSticky(OnlineCountEvent.class, event -> {
            int onlines = TopicHelp.getOnLineCount(topicId);
            pta_tv_count.setText("[" + (onlines <= 1 ? 2 : onlines) + "]");
        }));


    }

    /**
     * Sends a follow request for ownId. On success it calls checkFollow again, so the button text
     * and the fan and volume counts show the server's new values.
     */
    private void followFans(String th_user_token ,long ownId,CommonShapeButton mPtaCsbFollow,TextView fansTxt,TextView tradeTxt){
        UserApi.followUser(new ResponseCallback<BaseModel>() {
            @Override
            public void onResp(BaseModel baseModel, HeaderModel header) {
                // The callback can arrive after the screen has closed, so the views are left alone
                // in that case.
                if (mActivity.isFinishing()) {
                    return;
                }
                if (!header.success) {
                    StaticToast.showShort(getString(R.string.attention_failed_try_again));
                    return;
                }
                checkFollow(th_user_token,ownId,mPtaCsbFollow,fansTxt,tradeTxt);
                StaticToast.showShort("关注成功~");
            }
        }, th_user_token, String.valueOf(ownId));
    }

    /**
     * Loads the owner's user record, sets the follow button text and fills the fan count and the
     * formatted order volume. A missing user, or a user with no id, closes the screen.
     */
    private void checkFollow(String th_user_token, long ownId,CommonShapeButton mPtaCsbFollow,TextView fansTxt,TextView tradeTxt) {
        addCall(UserApi.getUser(th_user_token, String.valueOf(ownId), new ResponseCallback<ListsModel.User>() {
            @Override
            public void onResp(ListsModel.User user, HeaderModel header) {
                if (user == null
                        ||user.user ==null
                        || user.user.id == null) {
                    StaticToast.showShort("用户不存在");
                    finish();
                    return;
                }
                UserModel userModel = user.user;

                if (user.user.follow) {
                    mPtaCsbFollow.setText("已关注");
                } else {
                    mPtaCsbFollow.setText("+关注");
                }

                fansTxt.setText(String.valueOf(userModel.followers_count));
                tradeTxt.setText(NumberFormatUtil.formatWithUnit(userModel.forders_volume, 2));

            }
        }));
    }


    /**
     * Called each time the socket reports it is connected, so the topic is entered again after a
     * reconnect.
     */
    private void enterTopic() {
        if (topicId != 0) {
            TopicHelp.enterTopic(topicId);
        }
    }


    /**
     * Fetches the page above the oldest loaded message. Nothing happens until the first page has
     * set lastMsg.
     */
    private void loadMore() {
        if (lastMsg != null) MsgHelp.fetchAbove(topicId, lastMsg.id);
    }


    /**
     * Registers the bus subscriptions that feed the list. Each one drops events for other topics,
     * and addDisposable ties it to this screen's lifetime.
     */
    private void bindData() {
        //错误提示
        addDisposable(RxBus.getInstance().subscribe(ErrorMsgModel.class, errorMsgModel -> {
            if (errorMsgModel == null || errorMsgModel.topicID != topicId) {
                return;
            }
            // Error code 50008 gets a fixed classroom-mode message instead of the server's text.
            // Any code that ImErrorMsgConfig marks as requiring exit also closes the screen.
            if (errorMsgModel.errorCode == 50008) {
                StaticToast.showShort("主播已开启课堂模式，暂时不可以发言哦~");
            } else {
                StaticToast.showShort(errorMsgModel.getError());
            }
            if (ImErrorMsgConfig.needExitPersonalTopic(errorMsgModel.errorCode)) {
                finish();
            }
        }));
        // Sticky, so the current status arrives at subscription time and the input panel starts in
        // the right state.
        addDisposable(RxBus.getInstance().subscribeSticky(SocketStatus.class, socketStatus -> {
            boolean hasConnect = socketStatus.isConnected();
            setEnable(hasConnect);
            if (hasConnect) {
                enterTopic();
            }
        }));
        //消息列表数据
        addDisposable(RxBus.getInstance().subscribe(MsgListModel.class, msgListModel -> {
            if (msgListModel != null && msgListModel.isMyTopic(topicId)) {
                switch (msgListModel.messageType) {
                    case INIT_LOAD:
                        if (isFirst) {
                            isFirst = false;
                            if (msgListModel.msgList != null && !msgListModel.msgList.isEmpty()) {
                                processLoad(msgListModel.msgList);
                            } else {
                                topicAdapter.setDefEmptyViewText(getString(R.string.no_data));
                            }
                        }
                        // A pending forward is cleared only on success, so a failed forward is
                        // tried again on the next INIT_LOAD.
                        if (forwardMsgId > 0) {
                            boolean success = forwardMsg(fromTopicId, forwardMsgId);
                            if (success) {
                                forwardMsgId = 0;
                                StaticToast.showShort(getString(R.string.send_successful));
                            } else {
                                StaticToast.showShort(getString(R.string.send_failed));
                            }
                        }
                        // isSend makes the chart image share dialog open at most once per screen,
                        // even when INIT_LOAD repeats.
                        if (!isSend && StringUtils.isNotBlank(filePath)) {
                            isSend = true;
                            sendChartImage(filePath);
                        }
                        break;
                    case FETCH_ABOVE:           //下拉加载更多
                        processLoad(msgListModel.msgList);
                        break;
                    case LIST_ONLINE:
                        //人数小于50
                        processMembers(msgListModel.msgList);
                        break;
                }
            }
        }));

        addDisposable(RxBus.getInstance().subscribe(MsgModel.class, model -> {
            if (!model.isMyTopic(topicId)) {
                return;
            }
            MessageType type = model.getMsgType();
            if (type == null) {
                return;
            }
            //消息类型
            if (type.isMsgType()) {
                // Robot messages are fully handled by addRobotData, so they skip the normal insert
                // and the badge update.
                if (addRobotData(model, type)) return;

                addNewData(model);

                if (null == layoutManager) {
                    return;
                }
                // In the reversed list, first visible position 0 means the newest row is on
                // screen. Example: while the user is scrolled up, three messages arrive and the
                // badge reads "3条新消息"; a message that arrives at the bottom resets the count to 0
                // and scrolls to it.
                int lastVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                if (lastVisibleItemPosition == 0) {
                    sessionRecyclerView.post(toBottomRunnable);
                    newsCount = 0;
                } else {
                    newsCount++;
                }

                tvNews.setVisibility(newsCount <= 0 ? View.GONE : View.VISIBLE);
                if (tvNews.getVisibility() == View.VISIBLE) {
                    tvNews.setText(NumberFormatUtil.formatOrDash(newsCount + "条新消息"));
                }
            }
        }));
    }


    /**
     * Returns false only for non-robot types. Any robot message is consumed: empty or unparseable
     * answers are dropped, and robot types other than ANSWER and ANSWER_DEFAULT add nothing.
     */
    private boolean addRobotData(MsgModel model, MessageType messageType) {
        if (!messageType.isRobot()) {
            return false;
        }
        List<RobotMsg> robotMsgs = JsonUtils.fromJsonType(model.getAnswers(), new TypeToken<List<RobotMsg>>() {}.getType());
        if (robotMsgs == null || robotMsgs.isEmpty()) {
            return true;
        }
        RobotMsgListModel robotMsgList = new RobotMsgListModel(messageType, topicId, robotMsgs);
        switch (messageType) {
            case ANSWER:
                addNewData(robotMsgList);
                break;
            case ANSWER_DEFAULT:
                // The default answer gets a fixed title on its first item before it is shown.
                robotMsgList.msgList.get(0).title = "小T 不知如何回答,不如引用一位大佬的话";
                addNewData(robotMsgList);
                break;
        }
        return true;
    }


    /**
     * Robot rows are inserted at the bottom without a time header and without updating newestTime,
     * then scrolled to smoothly.
     */
    private void addNewData(RobotMsgListModel robotMsgList) {
        TopicMsgEntity topicMsgEntity = generateTopicMsgEntity(robotMsgList);
        topicAdapter.addData(0, topicMsgEntity);
        sessionRecyclerView.smoothScrollToPosition(0);
    }

    long newestTime;

    /**
     * Copies the count stored in TopicHelp for this topic into the onLineCount field.
     */
    private void setOnLineCount() {
        int onLineCount = TopicHelp.getOnLineCount(topicId);

        if (this.onLineCount != onLineCount) {
            this.onLineCount = onLineCount;
        }
    }


    private void processMembers(List<MsgModel> lists) {
        int size = lists == null ? 0 : lists.size();
        // Only lists shorter than 50 are taken as the exact online count. For example, 12 members
        // sets the count to 12, while 50 or more leaves the stored count unchanged.
        if (topicId != 0 && size < 50) {
            TopicHelp.setOnlineCount(topicId, size);
            setOnLineCount();
        }
    }


    /**
     * A connection enables only the send button; a disconnect disables the whole panel. Either way
     * the saved draft for this topic is loaded into the edit text.
     */
    private void setEnable(boolean hasConnect) {
        if (hasConnect) {
            inputPanel.setSendMsgBtnEnable(true);
        } else {
            inputPanel.setEnable(false);
        }
        if (topicId != 0) {
            setDraft(topicId, inputPanel.getEditText());
        }
    }


    /**
     * Handles one history page, either the first load or a FETCH_ABOVE result.
     */
    private void processLoad(List<MsgModel> list) {

        // An empty page ends paging. It adds one time header stamped with the oldest loaded
        // message's time at the end of the list, which is the top of the screen.
        boolean hasMore = list != null && !list.isEmpty();
        sessionRecyclerView.setHasMore(hasMore);
        if (!hasMore) {
            if (lastMsg != null) {
                TopicMsgEntity topicMsgEntity = new TopicMsgEntity(0, MsgModel.builderEmptyMsg(lastMsg.getTimestamp()));
                topicAdapter.addData(topicMsgEntity);
            }
            return;
        }
        // The last item of each page becomes the cursor that loadMore passes to fetchAbove.
        lastMsg = list.get(list.size() - 1);
        List<TopicMsgEntity> entities = processMsgs(list);
        // Tested before addData: if the list was empty, this is the first page and the view is
        // sent to the newest message.
        if (topicAdapter.getRealItemCount() == 0 && toBottomRunnable != null) {
            sessionRecyclerView.post(toBottomRunnable);
        }
        topicAdapter.addData(entities);
        // After more than 10 rows, items are no longer stacked from the end, so the rows stay
        // anchored to the bottom.
        if (topicAdapter.getRealItemCount() > 10) {
            if (sessionRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager manager = (LinearLayoutManager) sessionRecyclerView.getLayoutManager();
                manager.setStackFromEnd(false);
            }
        }
    }

    /**
     * Timestamp of the previous message placed by processMsgs; kept across pages so that headers
     * are placed correctly at page boundaries.
     */
    long lastTime;

    /**
     * Converts a page of messages into adapter rows, in list order. It skips non-chat and
     * blacklisted entries, inserts time headers, and requests profiles for senders not seen
     * before. The returned list is the reused tempMsgEntities, so the caller must consume it
     * before the next call clears it.
     */
    public List<TopicMsgEntity> processMsgs(List<MsgModel> msgModels) {

        tempMsgEntities.clear();
        tempUserIds.clear();

        if (msgModels == null || msgModels.size() == 0) {
            return tempMsgEntities;
        }
        int size = msgModels.size();

        for (int i = 0; i < size; i++) {
            MsgModel model = msgModels.get(i);
            MessageType type = model.getMsgType();
            // Non-chat entries produce no row. A REMOVE_BY_ACCOUNT entry puts its sender on this
            // screen's blacklist, so later messages from that sender in this and later pages are
            // dropped.
            if (null == type || !type.isMsgType()) {
                if (type == MessageType.REMOVE_BY_ACCOUNT) {
                    blackIds.add(model.sender);
                }
                continue;
            }
            if (!blackIds.isEmpty() && blackIds.contains(model.sender)) {
                continue;
            }
            if (firstMsgModel == null) {
                firstMsgModel = model;
            }
            // userIds is static, so a sender seen on any earlier screen makes add return false and
            // is never queried here again. Only new senders missing from ImUserUtil are queued in
            // tempUserIds.
            if (userIds.add(model.sender)) {
                if (null == ImUserUtil.get().getImUserInfo(model.sender)) {
                    //需要拉取信息
                    tempUserIds.add(model.sender);
                }
            }
            model.topicID = topicId;
            long timestamp = model.getTimestamp();

            if (lastTime == 0) {

                tempMsgEntities.add(generateTopicMsgEntity(model));

            } else {
                // When needAddHead says the gap is large enough, a header stamped with the
                // previous message's time is added between the two messages. In the reversed list
                // it sits directly above that previous message, labelling it. The very first
                // message placed on the screen gets no header before it.
                if (needAddHead(lastTime, timestamp)) {
                    TopicMsgEntity msgEntity = new TopicMsgEntity(0, MsgModel.builderEmptyMsg(lastTime));
                    tempMsgEntities.add(msgEntity);
                }
                tempMsgEntities.add(generateTopicMsgEntity(model));
            }
            lastTime = timestamp;
        }
        if (!tempUserIds.isEmpty()) {
            UserHelp.queryProfile(tempUserIds);
        }
        return tempMsgEntities;
    }


    /**
     * Returns true when the text was handled, including when it was rejected for having no
     * product, and false when no user is logged in or the prefix is missing. Every "//" in the
     * text is removed, so "//buy gold" is sent as "buy gold".
     */
    public boolean sendAdviceMsg(String message) {
        if (getCurrentUser() == null) {
            return false;
        }
        if (message.startsWith(PREFIX_ADVICE)) {
            if (ObjectUtils.isEmpty(products)) {
                StaticToast.showShort("发表策略消息，必须至少$一个产品");
                return true;
            }
            message = message.replace(PREFIX_ADVICE, "");
            sendTextMsg(MessageType.ADVICE, topicId, message);
            cleanInputPanel();
            return true;
        }
        return false;
    }


    /**
     * Inserts a live message at the bottom. On the first call, newestTime is taken from the
     * adapter's current first row. If needAddHead reports a large enough gap, a header stamped
     * with the new message's time goes in first, so that after the message is also inserted at
     * index 0 the header sits just above it.
     */
    public void addNewData(MsgModel model) {
        Logger.logDebug(SocketManager.TAG, "addNewData: ");
        this.firstMsgModel = model;
        long newTimestamp = model.getTimestamp();
        TopicMsgEntity topicMsgEntity = topicAdapter.getFirstData();
        if (newestTime == 0 && topicMsgEntity != null) {
            newestTime = topicMsgEntity.msgModel.getTimestamp();

        }
        if (needAddHead(newestTime, newTimestamp)) {
            TopicMsgEntity msgEntity = new TopicMsgEntity(0, MsgModel.builderEmptyMsg(newTimestamp));
            topicAdapter.addData(0, msgEntity);
        }
        TopicMsgEntity entity = generateTopicMsgEntity(model);
        topicAdapter.addData(0, entity);
        newestTime = newTimestamp;
    }

    /**
     * Chooses the row type. Red-packet events are type 0 and get the current time if they arrive
     * without one. Messages whose sender equals the logged-in user's id are type 1, and all others
     * are type 2.
     */
    public TopicMsgEntity generateTopicMsgEntity(MsgModel model) {
        MessageType messageType = model.getMsgType();
        if (messageType == MessageType.RED_PKG_REV || messageType == MessageType.RED_PKG_FETCHED) {
            if (model.timestamp == 0) {
                model.timestamp = System.currentTimeMillis();
            }
            return new TopicMsgEntity(0, model);
        }

        if (user != null && user.id.equals(model.sender)) {
            return new TopicMsgEntity(1, model);
        } else {
            return new TopicMsgEntity(2, model);
        }
    }


    /**
     * Robot answer lists always use row type 3.
     */
    public TopicMsgEntity generateTopicMsgEntity(RobotMsgListModel listModel) {
        return new TopicMsgEntity(3, listModel, listModel.messageType);
    }

    /**
     * Wraps the welcome text in a synthetic UPDATE_PERSONAL_LIVE_WEL_WORDS message shown as a
     * type-0 row.
     */
    public TopicMsgEntity generateTopicMsgEntity(String welcome) {
        MsgModel msgModel = new MsgModel();
        msgModel.messageType = MessageType.UPDATE_PERSONAL_LIVE_WEL_WORDS;
        msgModel.welcome = welcome;
        return new TopicMsgEntity(0, msgModel);
    }

    /**
     * Delegates to TopicAdapter, so this screen and the adapter decide header gaps the same way.
     */
    private boolean needAddHead(long lastTime, long time) {
        return TopicAdapter.needAddHead(lastTime, time);
    }

    /**
     * 按键点击监听：新消息/图库/拍摄/发送
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Clears the badge and jumps to the newest message.
                case R.id.tv_news: {
                    newsCount = 0;
                    tvNews.setVisibility(View.GONE);
                    if (toBottomRunnable != null) {
                        sessionRecyclerView.post(toBottomRunnable);
                    }
                }
                break;
                case R.id.tv_picture: {
                    takeGallery();
                    inputPanel.moreLayout.setVisibility(View.GONE);
                }
                break;
                case R.id.tv_shoot: {
                    takeCamera();
                    inputPanel.moreLayout.setVisibility(View.GONE);
                }
                break;
                // Text sending is done by TopicAdapter, which reads the panel's text itself.
                case R.id.send_message: {
                    TopicAdapter.sendTxtMsg(PersonalTopicActivity.this, inputPanel);
                }
            }
        }
    };

    /**
     * The album event is tracked only when pickImage returns true.
     */
    private void takeGallery() {
        if (MediaUtils.pickImage(this)) {
            EventTracker.trackChatRoomAlbum(this);
        }
    }

    /**
     * The file is kept so that the result for request code 200 can send it. The event is tracked
     * only when a file was created.
     */
    private void takeCamera() {
        cameraFile = MediaUtils.captureImage(this);
        if (cameraFile != null) {
            EventTracker.trackChatRoomShoot(this);
        }
    }

    @Override
    public void onBackPressed() {

        // An open panel is closed first; only a second back press leaves the screen.
        if (inputPanel != null && inputPanel.isAnyPanelShown()) {
            inputPanel.hidePanels();
            return;
        }

        super.onBackPressed();
    }

    /**
     * Teardown order: the topic is marked as left, the draft and newest message are saved or
     * posted, the pending scroll and the voice tip are cancelled, the adapter is released, and the
     * topic is exited.
     */
    @Override
    protected void onRelease() {
        super.onRelease();
        if (topicId != 0) {
            UnReadUtil.setEnteredTopic(topicId, false);
        }
        postNewestMessage();


        if (sessionRecyclerView != null && toBottomRunnable != null) {
            sessionRecyclerView.removeCallbacks(toBottomRunnable);
        }

        if (inputPanel != null) {
            inputPanel.cancelHideVoiceTip();
        }

        if (topicAdapter != null) {
            topicAdapter.release();
        }

        TopicHelp.exit(topicId);
    }

    /**
     * Saves the unsent text as this topic's draft, then posts the newest message as an
     * ImMessageEvent, filling in the topic id if the message has none.
     */
    private void postNewestMessage() {
        if (inputPanel != null && topicId != 0) {
            saveDraft(topicId, inputPanel.getEditText());
        }
        if (firstMsgModel != null) {
            if (firstMsgModel.topicID == 0) {
                firstMsgModel.topicID = topicId;
            }
            ImMessageEvent informEvent = new ImMessageEvent(firstMsgModel);
            RxBus.getInstance().post(informEvent);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Request code 1 repeats whichever media action was pending when the permission was asked
        // for; a denial only shows a toast.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (MediaUtils.pendingMode == MediaUtils.modeCapture) {
                    takeCamera();
                } else {
                    takeGallery();
                }
            } else {
                StaticToast.showShort(SolbeTiaApplication.getInstance().getString(R.string.write_permission_is_reject));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Dispatches on resultCode first. For codes 10002 (user search) and 10001 (product
        // search), a finishing screen or a zero topic id returns before the requestCode switch
        // below.
        switch (resultCode) {
            case 1:
                // Result code 1 stores a true flag under the key read from
                // R.string.notice_remind_sp.
                PrefUtils.putBoolean(noticeRemindSp, true);
                break;
            case 10002:
                if (!isFinishing() && topicId != 0) {
                    if (data != null) {
                        //处理@用户
                        handleUserSearch(data.getStringExtra("name"), data.getStringExtra("userID"), data.getBooleanExtra("isRemindAll", false));
                    }
                } else {
                    return;
                }
                break;
            case 10001:
                if (!isFinishing() && topicId != 0) {
                    if (data != null) {
                        //处理以$搜索产品
                        handleProductSearch(data.getStringExtra("content"));

                    }
                } else {
                    return;
                }
                break;
        }

        switch (requestCode) {
            // Request code 100 is the gallery pick: the returned Uri is turned into a file path,
            // and the image is sent only if the path is not blank.
            case 100:
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    String filePath = MediaUtils.getPathFromUri(this, data.getData());
                    if (StringUtils.isNotBlank(filePath)) {
                        //图片选取成功
                        sendImageMsg(new File(filePath));
                    }
                }
                break;
            // Request code 200 is the camera: the file prepared by takeCamera is sent only if it
            // exists after a RESULT_OK.
            case 200:
                try {
                    if (resultCode == Activity.RESULT_OK
                            && null != cameraFile && cameraFile.exists()) {
                        Logger.logDebug(TAG, "onActivityResult: " + cameraFile);
                        sendImageMsg(cameraFile);
                    }
                } catch (Exception ex) {
                }
                break;
        }
    }

    private boolean isSend;


    public void handleUserSearch(String nick, String userID, boolean isRemindAll) {
        if (isFinishing()) {
            return;
        }
        if (stringBuilder.length() > 0) {
            stringBuilder.delete(0, stringBuilder.length());
        }
        if (inputPanel != null) {
            if (isRemindAll || (StringUtils.isNotBlank(nick) && !StringUtils.contains((inputPanel.getEditText()).getText(), nick))) {
                int start = (inputPanel.getEditText()).getSelectionStart();
                String mText = (inputPanel.getEditText()).getText().toString();
                if (start == 0 || !StringUtils.equals(mText.substring(start - 1, start), "@")) {
                    stringBuilder.append("@");
                }
                RoomUserSerachModel model = new RoomUserSerachModel();
                if (isRemindAll) {
                    stringBuilder.append("ALL").append(" ");
                } else {
                    model.nick = nick;
                    model.userID = userID;

                    stringBuilder.append(nick).append(" ");

                    atUserModels.add(new AtUserModel(userID, nick));
                }
                (inputPanel.getEditText()).getText().insert(start, stringBuilder);
            }
        }

    }

    /**
     * Inserts a $-product tag at the cursor the same way: an empty name or one already in the text
     * is ignored, and "$" is added only when the previous character is not "$". The name is added
     * to products, which sendAdviceMsg requires to be non-empty.
     */
    public void handleProductSearch(String name) {
        if (isFinishing()) {
            return;
        }
        if (stringBuilder.length() > 0) {
            stringBuilder.delete(0, stringBuilder.length());
        }
        if (inputPanel != null && !TextUtils.isEmpty(name) && !StringUtils.contains((inputPanel.getEditText()).getText(), name)) {
            int start = (inputPanel.getEditText()).getSelectionStart();
            String mText = (inputPanel.getEditText()).getText().toString();
            if (start == 0 || !StringUtils.equals(mText.substring(start - 1, start), "$")) {
                stringBuilder.append("$");
            }
            stringBuilder.append(name).append(" ");
            if (products != null) {
                products.add(name);
            }


            (inputPanel.getEditText()).getText().insert(start, stringBuilder);
        }
    }

    /**
     * Shared buffer for the two search handlers; each call empties it before building its insert.
     */
    StringBuilder stringBuilder = new StringBuilder();

    /**
     * @param imgPath 图表图片的路径
     */
    public void sendChartImage(String imgPath) {
        // Shows a share dialog with the image; pressing send sends the image and then the typed
        // text together with productName.
        if (imgPath == null || isFinishing()) {
            return;
        }
        final File file = new File(imgPath);
        ShareEditDialog shareDialog = new ShareEditDialog(this);
        shareDialog.setImage(file);
        shareDialog.setSendListener((View view) -> {
            sendImageMsg(file);
            sendShareContent(shareDialog.inputText.getText().toString(), productName);
        });
        shareDialog.show();
    }


    /**
     * Sends one tracking event that matches the launch source. The default -1, or any value
     * outside the four TYPE_FROM values, sends nothing.
     */
    private void umengEvents(Intent from) {
        if (from == null) {
            return;
        }
        int mCurrentPageType = from.getIntExtra("KEY_EVENT_INTENT", -1);
        if (mCurrentPageType == -1) {
            return;
        }
        if (mCurrentPageType == TYPE_FROM_DISCOVER) {
            EventTracker.trackChatRoomDiscover(this);
        } else if (mCurrentPageType == TYPE_FROM_MSG) {
            EventTracker.trackChatRoomMsg(this);
        } else if (mCurrentPageType == TYPE_FROM_DEAL) {
            EventTracker.trackChatRoomDeal(this);
        } else if (mCurrentPageType == TYPE_FROM_SCREENSHOT) {
            EventTracker.trackChatRoomScreenshot(this);
        }
    }
}
