/*
 * Runs one chat room (topic) for the signed-in user, and closes at once when there is no user or
 * the topic id from the intent is zero. bindData subscribes through RxBus to socket status,
 * errors, online counts, message-list replies and pushed messages, filtering each to this topic.
 * Loaded pages go through processLoad and processMsgs, which turn message models into adapter
 * entities with time-header rows between them; pushed messages go through addNewData to the front
 * of the list. The list is laid out reversed, so position 0 is the newest message, and loading
 * more asks for messages older than lastMsg. On release the topic's entered flag is cleared, the
 * draft is saved and the newest message is posted as an ImMessageEvent.
 */
package com.solbetia.xcfd.im.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.SimpleArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.solbetia.app.AppConfig;
import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.event2.ImMessageEvent;
import com.solbetia.xcfd.event2.OnlineCountEvent;
import com.solbetia.xcfd.im.SocketManager;
import com.solbetia.xcfd.im.base.ImErrorMsgConfig;
import com.solbetia.xcfd.im.base.MessageType;
import com.solbetia.xcfd.im.base.SocketStatus;
import com.solbetia.xcfd.im.base.TopicType;
import com.solbetia.xcfd.im.cache.ImUserInfo;
import com.solbetia.xcfd.im.cache.ImUserUtil;
import com.solbetia.xcfd.im.model.AtUserModel;
import com.solbetia.xcfd.im.model.ErrorMsgModel;
import com.solbetia.xcfd.im.model.MsgListModel;
import com.solbetia.xcfd.im.model.MsgModel;
import com.solbetia.xcfd.im.model.RobotMsg;
import com.solbetia.xcfd.im.model.RobotMsgListModel;
import com.solbetia.xcfd.im.model.TopicModel;
import com.solbetia.xcfd.im.model.TopicMsgEntity;
import com.solbetia.xcfd.im.ui.adapter.TopicAdapter;
import com.solbetia.xcfd.im.ui.dialog.TopicNoticeDialog;
import com.solbetia.xcfd.im.util.MsgHelp;
import com.solbetia.xcfd.im.util.TopicHelp;
import com.solbetia.xcfd.im.util.UnReadUtil;
import com.solbetia.xcfd.im.util.UserHelp;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.NoticesModel;
import com.solbetia.xcfd.model.RoomUserSerachModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.net.api.AppApi;
import com.solbetia.xcfd.nim.text.KeyboardHeightUtil;
import com.solbetia.xcfd.nim.ui.activity.BaseSessionActivity;
import com.solbetia.xcfd.nim.ui.activity.SetChatActivity;
import com.solbetia.xcfd.nim.ui.widget.NimInputPanel;
import com.solbetia.xcfd.ui.dialog.NoticeDialog;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.CircleImageView;
import com.solbetia.xcfd.ui.widget.LoadMoreRecyclerView;
import com.solbetia.xcfd.util.AppRestartUtil;
import com.solbetia.xcfd.util.ImageLoader2;
import com.solbetia.xcfd.util.ImageUrlUtils;
import com.solbetia.xcfd.util.JsonUtils;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.MediaUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.PageParams;
import com.solbetia.xcfd.util.PrefUtils;
import com.solbetia.xcfd.util.EventTracker;
import com.solbetia.xcfd.util.IntentExtras;
import com.solbetia.xcfd.util.RxBus;
import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;

@SuppressWarnings("ALL")
public class PublicTopicActivity extends BaseSessionActivity {
    /**
     * Values 1 to 4 are the same numbers umengEvents compares against the KEY_EVENT_INTENT extra
     * to choose a tracking call.
     */
    public static final int TYPE_FROM_DISCOVER = 1;
    public static final int TYPE_FROM_MSG = 2;
    public static final int TYPE_FROM_DEAL = 3;//成交和自选
    public static final int TYPE_FROM_SCREENSHOT = 4;//截屏
    public static final int TYPE_TO_REDMONEY = 5;//红包
    public static final int TYPE_TO_ALBUM = 6;//相册
    public static final int TYPE_TO_SHOOT = 7;//拍摄

    private RecyclerView avatarsRecyclerView;
    private LoadMoreRecyclerView sessionRecyclerView;
    private BaseRecyclerAdapter<MsgModel> avatarAdapter;
    /**
     * Only read by listOnline; this class never assigns it, so it holds the int default of 0.
     */
    int page;
    private TopicAdapter topicAdapter;
    /**
     * Last count written to tvMemberCount; setOnLineCount compares against it so the text is
     * rewritten only on a change, which also means a count of 0 is never written.
     */
    private int onLineCount;
    private String title, connecting;
    private TextView titleName;
    private TextView tvMemberCount;
    private NimInputPanel inputPanel;
    private LinearLayoutManager layoutManager;
    /**
     * Last element of the most recent non-empty page; loadMore passes its id to fetchAbove, and an
     * empty page uses its timestamp for a closing time-header row.
     */
    private MsgModel lastMsg;
    private File cameraFile;
    private TextView tvNews;
    /**
     * Number of pushed messages that arrived while position 0 was not the first visible item; it
     * drives the tvNews badge and is reset whenever the list returns to the newest message.
     */
    private int newsCount;
    private UserModel user;
    private SimpleArrayMap<Long, ImUserInfo> imUserInfos = new SimpleArrayMap<>();

    /**
     * lastTime is the timestamp of the previous message accepted by processMsgs and carries over
     * from page to page; newestTime is the timestamp of the newest row at position 0, used by
     * addNewData to decide on a header row.
     */
    long lastTime, newestTime;
    /**
     * userIds and tempUserIds are static, so they outlive one screen: a sender stays in userIds
     * across later openings of the activity. A sender already in userIds is never queued for a
     * profile query again.
     */
    private static Set<String> userIds = new HashSet<>(), tempUserIds = new HashSet<>();
    /**
     * Senders seen in a REMOVE_BY_ACCOUNT entry of a loaded page; their messages later in that
     * page and in every later page are dropped by processMsgs.
     */
    private Set<String> blackIds = new HashSet<>();

    /**
     * With forwardMsgId, read from the intent; a forwardMsgId above 0 makes each INIT_LOAD try
     * forwardMsg, and it is reset to 0 only on success, so a failed forward is tried again on the
     * next INIT_LOAD.
     */
    private long fromTopicId;
    private long forwardMsgId;

    /**
     * Opens the room for forwarding: msgId from topic fromId is forwarded into topicId once the
     * first INIT_LOAD arrives.
     */
    public static void goIntent(Context context, long fromId, long topicId, long msgId) {
        Intent intent = new Intent(context, PublicTopicActivity.class);
        intent.putExtra("topic_id", topicId);
        intent.putExtra("forward_msg_id", msgId);
        intent.putExtra("from_topic_id", fromId);
        context.startActivity(intent);
    }

    /**
     * Opens the room with an image path to send after the first INIT_LOAD; KEY_EVENT_INTENT is -1,
     * which umengEvents treats as no tracking event.
     */
    public static void goIntent(Context context, long id, String filePath) {
        Intent intent = new Intent(context, PublicTopicActivity.class);
        intent.putExtra("topic_id", id);
        intent.putExtra("file_path", filePath);
        intent.putExtra("KEY_EVENT_INTENT", -1);
        context.startActivity(intent);
    }

    private String productName;
    private String filePath;
    private String videoData;

    /**
     * The view setup, status bar and notice request run only when init succeeds; when it fails,
     * finish has already been called and no views are bound.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_topic_activity);
        if (init()) {
            initStatusBar(findViewById(R.id.status_Bar));
            initView();
            initNoticeNet();
        }
    }

    /**
     * Returns false after finishing the activity when there is no current user or the topic_id
     * extra is 0; on success it marks the topic as entered in UnReadUtil, and onRelease clears
     * that mark.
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

    /**
     * Measured once, on the first bottom change of topView, and stored in PrefUtils only when
     * non-zero and different from the stored value.
     */
    private int softInputHeight;
    private View noticeView;
    private TextView tvNoticeTitle, tvNoticeContent;
    private String noticeRemindSp;
    private NoticesModel.Notices chatNotice;
    private boolean noticeRemind;
    private Call<NoticesModel> noticesModelCall;

    /**
     * Reads the intent extras, then picks the title, tracking tag and input-panel topic type by
     * comparing topicId with the public topic id: a match gives type 0 and TopicType.PUBLIC, any
     * other id gives type 1 and TopicType.LEVEL_PUBLIC.
     */
    private void initView() {
        Intent intent = getIntent();
        productName = IntentExtras.getStringExtra(intent, "product_name");
        filePath = IntentExtras.getStringExtra(intent, "file_path");
        videoData = IntentExtras.getStringExtra(intent, AppConfig.videoDataKey);

        forwardMsgId = IntentExtras.getLongExtra(intent, "forward_msg_id");
        fromTopicId = IntentExtras.getLongExtra(intent, "from_topic_id");


        connecting = getString(R.string.connecting);
        title = getString(topicId == TopicHelp.getPublicTopicId() ? R.string.new_question_and_answer : R.string.live_chat);
        int type = 0;
        if (topicId == TopicHelp.getPublicTopicId()) {
            super.sendStaticData("L2_MSG_MSGROOMNEWS");
            type = 0;
        } else {
            super.sendStaticData("L2_MSG_MSGROOMLIVE");
            type = 1;
        }

        noticeRemindSp = getString(R.string.notice_remind_sp);
        umengEvents(intent);
        View nameLayout = findViewById(R.id.name_layout);
        titleName = findViewById(R.id.tv_name);
        tvMemberCount = findViewById(R.id.tv_member_count);

        ImageButton back = findViewById(R.id.ib_back);
        ImageView icon = findViewById(R.id.icon_more);
        inputPanel = findViewById(R.id.input_layout);
        sessionRecyclerView = findViewById(R.id.load_more_recycler);
        avatarsRecyclerView = findViewById(R.id.avatar_recycler_view);
        View topView = findViewById(R.id.top_view);
        View voiceView = findViewById(R.id.voice_view);
        tvNews = findViewById(R.id.tv_news);

        noticeView = findViewById(R.id.notice_view);
        View ivClose = findViewById(R.id.iv_close);
        tvNoticeTitle = findViewById(R.id.tv_notice_title);
        tvNoticeContent = findViewById(R.id.tv_notice_content);

        // The notice banner stays hidden until showNotice finds a notice title not seen before.
        noticeView.setVisibility(View.GONE);
        back.setOnClickListener(onClickListener);
        icon.setOnClickListener(onClickListener);
        nameLayout.setOnClickListener(onClickListener);
        noticeView.setOnClickListener(onClickListener);
        ivClose.setOnClickListener(onClickListener);
        tvNews.setOnClickListener(onClickListener);

        setInputPanel(inputPanel);
        inputPanel.init(false, true, type == 0 ? TopicType.PUBLIC : TopicType.LEVEL_PUBLIC);
        inputPanel.bindRecordTip(voiceView);
        // All buttons share onClickListener, which tells them apart by view id.
        inputPanel.getSendMsgBtn().setOnClickListener(onClickListener);
        inputPanel.pictureView.setOnClickListener(onClickListener);
        inputPanel.shootView.setOnClickListener(onClickListener);
        inputPanel.setTopView(topView);
        inputPanel.setTopicId(topicId);
        // A finished voice recording is sent straight to this topic with its file and length.
        inputPanel.setOnImRecordListener((file, len) -> sendAudioMsg(topicId, file, len));

        sessionRecyclerView.setAutoLoadMoreSize(1);
        // reverseLayout is true, so adapter position 0 is drawn at the bottom; inserting at index
        // 0 shows the newest message there, and appending adds older messages above.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
        layoutManager.setStackFromEnd(true);
        sessionRecyclerView.setLayoutManager(layoutManager);
        sessionRecyclerView.setItemAnimator(null);
        sessionRecyclerView.setHasFixedSize(true);
        avatarsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        avatarsRecyclerView.setHasFixedSize(true);

        // A touch down anywhere in the list closes the input panels; while the list is being
        // dragged it takes focus if it does not already have it.
        sessionRecyclerView.setDispatchTouchListener(ev -> {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                inputPanel.hidePanels();
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                if (sessionRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING && !sessionRecyclerView.hasFocus()) {
                    sessionRecyclerView.requestFocus();
                }
            }
        });
        sessionRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Once scrolling stops with position 0 visible first, the user is looking at the
                // newest message, so the new-message badge is cleared.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (recyclerView.getLayoutManager() == null) {
                        return;
                    }
                    int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    if (firstVisibleItemPosition == 0) {
                        if (tvNews.isShown()) {
                            newsCount = 0;
                            tvNews.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

        // The first time topView's bottom edge changes, the keyboard height is measured and saved.
        // Whenever the bottom edge moves up (oldBottom greater than bottom), the badge is cleared
        // and the list jumps to the newest message.
        topView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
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
        });

        // Loading more fetches older messages; their reply comes back as a FETCH_ABOVE
        // MsgListModel handled in bindData.
        sessionRecyclerView.addOnLoadMoreListener(this::loadMore);
        topicAdapter = new TopicAdapter(this, new ArrayList<>(), topicId);
        topicAdapter.setDefEmptyViewText(getString(R.string.loading));
        topicAdapter.setLoadMoreView(R.layout.loading_layout, sessionRecyclerView);
        sessionRecyclerView.setAdapter(topicAdapter);
        // Input starts disabled and shows the connecting title until a SocketStatus event reports
        // a connection.
        setEnable(false);
        bindData();
        showTopicNoticeDialog();
    }

    /**
     * The preference is set to false before the dialog opens, so the topic notice dialog appears
     * only once until that preference is reset.
     */
    private void showTopicNoticeDialog() {
        boolean isShow = PrefUtils.getBooleanOrDefault("showTopicNotice", true);
        if (isShow) {
            PrefUtils.putBoolean("showTopicNotice", false);
            topicNoticeDialog = new TopicNoticeDialog(mActivity);
            topicNoticeDialog.show();
        }
    }

    private void enterTopic() {
        if (topicId != 0) {
            TopicHelp.enterTopic(topicId);
        }
    }

    /**
     * Handles every clickable view by id: notice banner, close, more, title area, new-message
     * badge, back, send, picture and shoot.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.notice_view:
                    noticeView.setVisibility(View.GONE);
                    showNoticeDialog();
                    break;
                case R.id.iv_close:
                    noticeView.setVisibility(View.GONE);
                    break;
                case R.id.icon_more:
                    Intent intent = new Intent(PublicTopicActivity.this, SetChatActivity.class);
                    startActivity(intent);
                    break;
                case R.id.name_layout:
                    // isShown is read before the toggle, so the online list is requested only when
                    // the avatar row is about to be shown.
                    if (!avatarsRecyclerView.isShown()) {
                        listOnline();
                    }
                    avatarsRecyclerView.setVisibility(avatarsRecyclerView.isShown() ? View.GONE : View.VISIBLE);
                    break;
                case R.id.tv_news:
                    newsCount = 0;
                    tvNews.setVisibility(View.GONE);
                    if (toBottomRunnable != null) {
                        sessionRecyclerView.post(toBottomRunnable);
                    }
                    break;
                case R.id.ib_back:
                    if (inputPanel != null && inputPanel.getEditText() != null) {
                        AppRestartUtil.hideKeyboard(inputPanel.getEditText(), PublicTopicActivity.this);
                    }
                    finish();
                    break;
                case R.id.send_message:
                    // The avatar row is hidden before sending so it does not stay open over the
                    // conversation.
                    if (avatarsRecyclerView != null && avatarsRecyclerView.getVisibility() == View.VISIBLE) {
                        avatarsRecyclerView.setVisibility(View.GONE);
                    }
                    TopicAdapter.sendTxtMsg(PublicTopicActivity.this, inputPanel);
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
    };

    /**
     * Does nothing until a non-empty page has set lastMsg.
     */
    private void loadMore() {
        if (lastMsg != null) {
            MsgHelp.fetchAbove(topicId, lastMsg.id);
        }
    }

    /**
     * The reply arrives as a LIST_ONLINE MsgListModel and is passed to processMembers.
     */
    private void listOnline() {
        TopicHelp.listOnline(topicId, page);
    }

    private void bindData() {
        // Errors for this topic are shown as a toast, and the activity closes when
        // ImErrorMsgConfig marks the error code as one that requires leaving.
        addDisposable(RxBus.getInstance().subscribe(ErrorMsgModel.class, model -> {
            if (model != null && model.topicID == topicId) {
                StaticToast.showShort(model.getError());
                if (ImErrorMsgConfig.needExitPublicTopic(model.errorCode)) {
                    finish();
                }
            }
        }));

        // A sticky subscription, so the latest status is delivered as soon as it is registered;
        // the topic is entered again each time a connected status arrives.
        addDisposable(RxBus.getInstance().subscribeSticky(SocketStatus.class, msgModel -> {
            boolean connected = msgModel.isConnected();
            setEnable(connected);
            if (connected) {
                enterTopic();
            }
        }));

        addDisposable(RxBus.getInstance().subscribeSticky(OnlineCountEvent.class, msgModel -> setOnLineCount()));
        addDisposable(RxBus.getInstance().subscribe(MsgListModel.class, msgModel -> {
            if (msgModel != null && msgModel.isMyTopic(topicId)) {
                switch (msgModel.messageType) {
                    // isFirst lets only the first INIT_LOAD fill the list; later INIT_LOAD events
                    // skip the load but still run the forward and send steps below.
                    case INIT_LOAD:
                        if (isFirst) {
                            isFirst = false;
                            if (msgModel.msgList != null && !msgModel.msgList.isEmpty()) {
                                processLoad(msgModel.msgList);
                            } else {
                                // An empty first page replaces the loading text of the empty view
                                // with the no-data text.
                                topicAdapter.setDefEmptyViewText(getString(R.string.no_data));
                            }
                        }
                        if (forwardMsgId > 0) {
                            if (forwardMsg(fromTopicId, forwardMsgId)) {
                                forwardMsgId = 0;
                                StaticToast.showShort(getString(R.string.send_successful));
                            } else
                                StaticToast.showShort(getString(R.string.send_failed));
                        }
                        // The image path is sent at most once per activity because of isSend. The
                        // video extra is cleared once sent, so it is also sent only once, when no
                        // image path is pending.
                        if (!isSend && StringUtils.isNotBlank(filePath)) {
                            isSend = true;
                            sendChartImage(filePath, productName);
                        } else if (!TextUtils.isEmpty(videoData)) {
                            sendVideoMsg(videoData);
                            videoData = null;
                        }
                        break;
                    case FETCH_ABOVE:
                        processLoad(msgModel.msgList);
                        break;
                    case LIST_ONLINE:
                        processMembers(msgModel.msgList);
                        break;
                }

            }
        }));

        // Pushed messages for this topic: types that are not message types are ignored, and robot
        // types are handled entirely by addRobotData.
        addDisposable(RxBus.getInstance().subscribe(MsgModel.class, msgModel -> {//接收推送消息
            if (!msgModel.isMyTopic(topicId)) {
                return;
            }
            MessageType type = msgModel.getMsgType();
            if (type == null) {
                return;
            }
            if (type.isMsgType()) {
                if (addRobotData(msgModel, type)) return;
                addNewData(msgModel);
                if (layoutManager == null) {
                    return;
                }
                // If the newest message is the first visible item, the list follows the new
                // message and the badge resets; otherwise the badge counts up, e.g. three pushes
                // while scrolled up show a count of 3.
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                if (firstVisibleItemPosition == 0) {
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
     * Returns true for every robot type, so the caller never adds a robot message as a plain
     * message, even when its answers are empty or its type is neither ANSWER nor ANSWER_DEFAULT.
     * The answers JSON is parsed into RobotMsg entries and wrapped in a RobotMsgListModel for this
     * topic.
     */
    private boolean addRobotData(MsgModel msgModel, MessageType type) {
        if (type.isRobot()) {
            List<RobotMsg> objs = JsonUtils.fromJsonType(msgModel.getAnswers(), new TypeToken<List<RobotMsg>>() {
            }.getType());
            if (objs == null || objs.isEmpty()) {
                return true;
            }
            RobotMsgListModel robotMsgListModel = new RobotMsgListModel(type, topicId, objs);
            switch (type) {
                case ANSWER:
                    addNewData(robotMsgListModel);
                    break;
                case ANSWER_DEFAULT:
                    // For ANSWER_DEFAULT the first answer's title is replaced with fixed text
                    // before the row is added.
                    robotMsgListModel.msgList.get(0).title = "小T 不知如何回答,不如引用一位大佬的话";
                    addNewData(robotMsgListModel);
                    break;
                default:
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * Reads the count TopicHelp holds for this topic, which processMembers may have just written.
     */
    private void setOnLineCount() {
        int onLineCount = TopicHelp.getOnLineCount(topicId);
        if (this.onLineCount != onLineCount) {
            this.onLineCount = onLineCount;
            tvMemberCount.setText(String.valueOf(this.onLineCount));
        }
    }

    /**
     * The first reply builds the avatar adapter; later replies only replace its data.
     */
    private void processMembers(List<MsgModel> msgList) {
        if (avatarAdapter == null) {
            avatarAdapter = new BaseRecyclerAdapter<MsgModel>(this, msgList, R.layout.item_avatars_adapter_layout) {
                @Override
                public void onBindHolder(BaseViewHolder holder, int position, MsgModel data, Object o) {
                    // Each bind refreshes the model from the cached ImUserInfo before reading its
                    // avatar URL and name, so names that arrived after the list was built still
                    // show.
                    data.updateFromUserInfo(ImUserUtil.get().getImUserInfo(data.sender));
                    ImageLoader2.loadAvatar(context, (Object) ImageUrlUtils.toThumbnailUrl(data.getAvatarUrl()), (CircleImageView) holder.getView(R.id.avatar));
                    holder.setText(R.id.tv_name, StringUtils.isNotBlank(data.name) ? data.name : "- -");
                    holder.getView(R.id.avatar).setOnClickListener(v -> {
                        // Tapping an avatar inserts an @mention of that member, but only when the
                        // member has a non-blank name.
                        if (StringUtils.isNotBlank(data.name))
                            handleUserSearch(data.name, data.sender, false);
                    });
                }
            };
            avatarsRecyclerView.setAdapter(avatarAdapter);
        } else {
            avatarAdapter.setData(msgList);
        }
        // The list size is written as the online count only when it is below 50: 12 members set
        // the count to 12, while 50 or more leave the stored count as it is.
        int size = msgList == null ? 0 : msgList.size();
        if (topicId != 0 && size < 50) {
            TopicHelp.setOnlineCount(topicId, size);
            setOnLineCount();
        }
    }

    /**
     * Connected: the title is set; if the topic model exists but cannot be entered, or the input
     * text is blank, the whole panel is enabled only when the model exists and canEnter; otherwise
     * only the send button is enabled. Example: no topic model and blank text gives
     * setEnable(false). setDraft runs on every status change.
     */
    private void setEnable(boolean connected) {
        if (connected) {
            titleName.setText(title);
            TopicModel topicModel = TopicHelp.getTopicModel(topicId);
            if ((topicModel != null && !topicModel.canEnter()) || !StringUtils.isNotBlank(inputPanel.getEditText().getText())) {
                inputPanel.setEnable(topicModel != null && topicModel.canEnter());
            } else {
                inputPanel.setSendMsgBtnEnable(true);
            }
        } else {
            titleName.setText(connecting);
            inputPanel.setEnable(false);
        }
        if (topicId != 0) {
            setDraft(topicId, inputPanel.getEditText());
        }
    }

    private void processLoad(List<MsgModel> msgList) {
        // A null or empty page means there is no older history; if something was loaded before, a
        // header row stamped with lastMsg's time is appended so the oldest group also gets its
        // time row.
        boolean hasMore = msgList != null && !msgList.isEmpty();
        sessionRecyclerView.setHasMore(hasMore);
        if (!hasMore) {
            if (lastMsg != null) {
                topicAdapter.addData(new TopicMsgEntity(0, MsgModel.builderEmptyMsg(lastMsg.getTimestamp())));
            }
            return;
        }
        // Pages are read with their last element as the oldest message, which becomes the anchor
        // for the next fetchAbove.
        lastMsg = msgList.get(msgList.size() - 1);
        List<TopicMsgEntity> temp = processMsgs(msgList);
        // Checked before addData: when the list was empty, the posted scroll runs after the rows
        // are added and shows the newest message.
        if (topicAdapter.getRealItemCount() == 0 && toBottomRunnable != null) {
            sessionRecyclerView.post(toBottomRunnable);
        }
        topicAdapter.addData(temp);
        // After more than 10 rows, stackFromEnd is switched off.
        if (topicAdapter.getRealItemCount() > 10) {
            if (sessionRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                ((LinearLayoutManager) sessionRecyclerView.getLayoutManager()).setStackFromEnd(false);
            }
        }
    }

    /**
     * Scrolls to position 0, the newest message; posted from several places and removed from the
     * list's queue in onRelease.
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


    boolean isFirst = true;

    private boolean isSend;
    /**
     * Newest known message: set from the first accepted message of a page only when still null,
     * and replaced by every pushed message in addNewData; postNewestMessage posts it on release.
     */
    MsgModel firstMsgModel;
    /**
     * processMsgs clears and returns this same list object on every call, so a returned list is
     * only valid until the next call.
     */
    List<TopicMsgEntity> tempMsgEntities = new ArrayList<>();

    /**
     * Turns one page into adapter rows. Entries with no type or a non-message type are dropped;
     * REMOVE_BY_ACCOUNT entries also add their sender to blackIds. Messages from those senders are
     * dropped. Each other message gets this topic's id and its row, with a header row before it
     * when needAddHead(lastTime, timestamp) holds. Example: A at t1 then B at t2 with a header
     * needed gives [A, header(t1), B], so in the reversed list header(t1) sits just above A.
     */
    public List<TopicMsgEntity> processMsgs(List<MsgModel> msgList) {
        tempMsgEntities.clear();
        tempUserIds.clear();
        if (msgList == null || msgList.size() == 0) {
            return tempMsgEntities;
        }
        int size = msgList.size();
        for (int i = 0; i < size; i++) {
            MsgModel mm = msgList.get(i);
            MessageType type = mm.getMsgType();
            if (type == null || !type.isMsgType()) {
                if (type == MessageType.REMOVE_BY_ACCOUNT) {
                    blackIds.add(mm.sender);
                }
                continue;
            }
            if (!blackIds.isEmpty() && blackIds.contains(mm.sender)) {
                continue;
            }
            if (firstMsgModel == null) {
                firstMsgModel = mm;
            }
            // userIds.add is true only the first time a sender is seen in any opening of the
            // activity, and such a sender is queued only when no cached profile exists.
            if (userIds.add(mm.sender) && ImUserUtil.get().getImUserInfo(mm.sender) == null) {
                tempUserIds.add(mm.sender);
            }
            mm.topicID = topicId;
            long timestamp = mm.getTimestamp();
            // The very first message since lastTime was 0 never gets a header before it.
            if (lastTime == 0) {
                tempMsgEntities.add(generateTopicMsgEntity(mm));
            } else {
                if (needAddHead(lastTime, timestamp)) {
                    tempMsgEntities.add(new TopicMsgEntity(0, MsgModel.builderEmptyMsg(lastTime)));
                }
                tempMsgEntities.add(generateTopicMsgEntity(mm));
            }
            lastTime = timestamp;
        }
        // Profiles are queried in one batch per page for the queued senders.
        if (!tempUserIds.isEmpty()) {
            UserHelp.queryProfile(tempUserIds);
        }
        return tempMsgEntities;
    }

    /**
     * Runs only while the notice-remind preference is on (default true). A notice already held by
     * the application is shown straight away; otherwise the notice list is requested, the first
     * category 2 notice is stored in the application and shown. The call is kept so onRelease can
     * cancel it.
     */
    private void initNoticeNet() {
        noticeRemind = PrefUtils.getBooleanOrDefault(noticeRemindSp, true);
        if (noticeRemind) {
            chatNotice = SolbeTiaApplication.getInstance().getNotice();
            if (chatNotice == null) {
                noticesModelCall = AppApi.getNotices(PageParams.get().toMap(), new ResponseCallback<NoticesModel>() {
                    @Override
                    public void onResp(NoticesModel model, HeaderModel header) {

                        // Replies that arrive while finishing, or whose header reports failure,
                        // are ignored.
                        if (isFinishing() || !header.success) {
                            return;
                        }
                        if (model != null && model.notices != null && model.notices.size() > 0) {
                            for (int i = 0; i < model.notices.size(); i++) {
                                NoticesModel.Notices notices = model.notices.get(i);
                                if (notices.category == 2) {
                                    // Only the first category 2 notice in the reply is used; later
                                    // matches are skipped once chatNotice is set.
                                    if (chatNotice == null) {
                                        chatNotice = notices;
                                        SolbeTiaApplication.getInstance().setNotice(chatNotice);
                                        showNotice(chatNotice);
                                    }
                                }
                            }
                        }
                    }
                });
            } else {
                showNotice(chatNotice);
            }
        }
    }

    /**
     * The banner is shown only when the notice title differs from the title stored under the
     * notice_type_2 key; the new title is stored first, so each distinct title shows the banner
     * once. Blank title or content leaves that text view unchanged.
     */
    private void showNotice(NoticesModel.Notices notices) {
        if (!noticeRemind) {
            return;
        }
        String lastTitle = PrefUtils.getString(getString(R.string.notice_type_2));
        if (!StringUtils.equals(lastTitle, notices.title)) {
            PrefUtils.putString(getString(R.string.notice_type_2), notices.title);
            noticeView.setVisibility(View.VISIBLE);
            if (StringUtils.isNotBlank(notices.title)) {
                tvNoticeTitle.setText(notices.title);
            }
            if (StringUtils.isNotBlank(notices.content)) {
                tvNoticeContent.setText(notices.content);
            }
        }
    }

    /**
     * Opens the full notice in a dialog, again only while the notice-remind preference is on.
     */
    private void showNoticeDialog() {
        if (!noticeRemind) {
            return;
        }
        new NoticeDialog(this).showNotice(chatNotice).show();
    }

    /**
     * Inserts a pushed message at position 0. newestTime is first taken from the current front row
     * when still 0. If a header is needed, it is inserted first with the new message's time, and
     * the message then goes in front of it, so the header ends at index 1, just above the message.
     */
    public void addNewData(MsgModel msgModel) {
        Logger.logDebug(SocketManager.TAG, "addNewData: ");
        firstMsgModel = msgModel;
        long timestamp = msgModel.getTimestamp();
        TopicMsgEntity firstTopicMsgEntity = topicAdapter.getFirstData();
        if (newestTime == 0 && firstTopicMsgEntity != null) {
            newestTime = firstTopicMsgEntity.msgModel.getTimestamp();
        }
        if (needAddHead(newestTime, timestamp)) {
            topicAdapter.addData(0, new TopicMsgEntity(0, MsgModel.builderEmptyMsg(timestamp)));
        }
        TopicMsgEntity entity = generateTopicMsgEntity(msgModel);
        topicAdapter.addData(0, entity);
        newestTime = timestamp;
    }


    /**
     * Robot answers go in at position 0 with a smooth scroll; they get no header row and do not
     * change newestTime or firstMsgModel.
     */
    private void addNewData(RobotMsgListModel msgListModel) {
        TopicMsgEntity entity = generateTopicMsgEntity(msgListModel);
        topicAdapter.addData(0, entity);
        sessionRecyclerView.smoothScrollToPosition(0);
    }

    /**
     * Chooses the row kind: 0 for RED_PKG_REV and RED_PKG_FETCHED (given the current time when
     * their timestamp is 0), the same kind the header rows use; 1 when the sender equals the
     * current user's id; 2 for everyone else.
     */
    public TopicMsgEntity generateTopicMsgEntity(MsgModel msgModel) {
        MessageType type = msgModel.getMsgType();
        if (type == MessageType.RED_PKG_REV || type == MessageType.RED_PKG_FETCHED) {
            if (msgModel.timestamp == 0l) {
                msgModel.timestamp = System.currentTimeMillis();
            }
            return new TopicMsgEntity(0, msgModel);
        } else if (user != null && user.id.equals(msgModel.sender)) {
            return new TopicMsgEntity(1, msgModel);
        }
        return new TopicMsgEntity(2, msgModel);
    }

    /**
     * Robot answer lists always use row kind 3 and carry their message type.
     */
    public TopicMsgEntity generateTopicMsgEntity(RobotMsgListModel msgListModel) {
        return new TopicMsgEntity(3, msgListModel, msgListModel.messageType);
    }

    /**
     * Whether a time-header row goes between two timestamps is decided by
     * TopicAdapter.needAddHead.
     */
    public static boolean needAddHead(long lastTime, long timestamp) {
        return TopicAdapter.needAddHead(lastTime, timestamp);
    }

    /**
     * Tracking runs only when MediaUtils.pickImage reports that the image picker could be opened.
     */
    private void takeGallery() {
        boolean imagePickerIntentAvailable = MediaUtils.pickImage(this);
        // 事件追踪
        if (imagePickerIntentAvailable) {
            EventTracker.trackChatRoomAlbum(this);
        }
    }

    /**
     * The returned file is kept so request code 200 in onActivityResult can send it; tracking runs
     * only when a file was created.
     */
    private void takeCamera() {
        cameraFile = MediaUtils.captureImage(this);
        // 事件追踪
        if (cameraFile != null) {
            EventTracker.trackChatRoomShoot(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes any open input panel; only when none is shown does it leave the
        // screen.
        if (inputPanel != null && inputPanel.isAnyPanelShown()) {
            inputPanel.hidePanels();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Release steps: clear the entered mark, close the topic notice dialog, save the draft and
     * post the newest message, cancel the notice request, drop a pending scroll, stop the voice
     * tip and release the adapter.
     */
    @Override
    protected void onRelease() {
        super.onRelease();
        if (topicId != 0) {
            UnReadUtil.setEnteredTopic(topicId, false);
        }
        if (topicNoticeDialog != null && topicNoticeDialog.isShowing()) {
            topicNoticeDialog.dismiss();
        }
        postNewestMessage();
        if (noticesModelCall != null) {
            noticesModelCall.cancel();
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
    }

    /**
     * The draft is saved before the newest message is posted. A message with topicID 0 is given
     * this topic's id so listeners can tell which topic it belongs to.
     */
    private void postNewestMessage() {
        if (inputPanel != null && topicId != 0)
            saveDraft(topicId, inputPanel.getEditText());
        if (firstMsgModel != null) {
            if (firstMsgModel.topicID == 0) {
                firstMsgModel.topicID = topicId;
            }
            RxBus.getInstance().post(new ImMessageEvent(firstMsgModel));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only request code 1 is handled; on a grant the pending action chosen by
        // MediaUtils.pendingMode (capture or gallery) is run again, and on a refusal a toast is
        // shown.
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
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The first switch is on the result code: 10001 carries a chosen product, 10002 a chosen
        // user or a remind-all flag, and 1 rereads the notice-remind preference. The early returns
        // there also skip the request-code switch below.
        switch (resultCode) {
            case 10001:
                if (isFinishing() || topicId == 0) {
                    return;
                }
                if (intent != null) {
                    handleProductSearch(intent.getStringExtra("content"));
                }
                break;
            case 10002:
                if (isFinishing() || topicId == 0) {
                    return;
                }
                if (intent != null) {
                    handleUserSearch(intent.getStringExtra("name"), intent.getStringExtra("userID"), intent.getBooleanExtra("isRemindAll", false));
                }
                break;
            case 1:
                noticeRemind = PrefUtils.getBooleanOrDefault(noticeRemindSp, true);
                break;
        }
        switch (requestCode) {
            case 100://图片
                // -1 is Activity.RESULT_OK; the picked image's Uri is turned into a file path and
                // sent only when that path is not blank.
                if (resultCode == -1) {
                    if (intent != null && intent.getData() != null) {
                        String filePath = MediaUtils.getPathFromUri(this, intent.getData());
                        if (StringUtils.isNotBlank(filePath)) sendImageMsg(new File(filePath));
                    }
                }
                break;
            case 200:
                try {
                    // The camera image is sent only when the file created by takeCamera exists.
                    if (resultCode == -1) {
                        if (cameraFile != null && cameraFile.exists()) {
                            Logger.logDebug(TAG, "onActivityResult: " + cameraFile);
                            sendImageMsg(cameraFile);
                        }
                    }
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
    }

    /**
     * Scratch buffer shared by handleUserSearch and handleProductSearch; each call empties it
     * before building the text to insert.
     */
    StringBuilder stringBuilder = new StringBuilder();

    public void handleUserSearch(String result, String userId, boolean isRemindAll) {
        if (isFinishing()) {
            return;
        }
        if (stringBuilder.length() > 0) {
            stringBuilder.delete(0, stringBuilder.length());
        }
        if (inputPanel == null || !(isRemindAll || (StringUtils.isNotBlank(result) && !StringUtils.contains(inputPanel.getEditText().getText(), result)))) {
            return;
        }
        int cureIndex = inputPanel.getEditText().getSelectionStart();
        String text = inputPanel.getEditText().getText().toString();
        if (cureIndex == 0 || !StringUtils.equals(text.substring(cureIndex - 1, cureIndex), "@")) {
            stringBuilder.append("@");// 格式是这样 "@昵称 "
        }
        RoomUserSerachModel roomUserSerachModel = new RoomUserSerachModel();
        if (isRemindAll) {
            stringBuilder.append("ALL").append(" ");
        } else {
            roomUserSerachModel.nick = result;
            roomUserSerachModel.userID = userId;
            stringBuilder.append(result).append(" ");
            atUserModels.add(new AtUserModel(userId, result));
        }
        inputPanel.getEditText().getText().insert(cureIndex, stringBuilder);

    }

    /**
     * Inserts a product tag at the cursor the same way, with "$" as the marker; a product already
     * in the text or an empty result is ignored, and the product is added to products when that
     * list exists.
     */
    public void handleProductSearch(String result) {
        if (isFinishing()) {
            return;
        }
        if (stringBuilder.length() > 0) {
            stringBuilder.delete(0, stringBuilder.length());
        }
        if (inputPanel != null
                && !TextUtils.isEmpty(result)
                && !StringUtils.contains(inputPanel.getEditText().getText(), result)) {
            int cureIndex = inputPanel.getEditText().getSelectionStart();
            String text = inputPanel.getEditText().getText().toString();
            if (cureIndex == 0 || !StringUtils.equals(text.substring(cureIndex - 1, cureIndex), "$")) {
                stringBuilder.append("$");// 格式是这样 "$BTC "
            }
            stringBuilder.append(result).append(" ");
            if (products != null) products.add(result);
            inputPanel.getEditText().getText().insert(cureIndex, stringBuilder);
        }
    }


    private void umengEvents(Intent intent) {
        if (intent == null) {
            return;
        }
        // A missing extra reads as -1 and means no event; values other than 1 to 4 are ignored.
        int type = intent.getIntExtra("KEY_EVENT_INTENT", -1);
        if (type == -1) {
            return;
        }
        if (type == 1) {
            EventTracker.trackChatRoomDiscover(this);
        } else if (type == 2) {
            EventTracker.trackChatRoomMsg(this);
        } else if (type == 3) {
            EventTracker.trackChatRoomDeal(this);
        } else if (type == 4) {
            EventTracker.trackChatRoomScreenshot(this);
        }
    }

    private TopicNoticeDialog topicNoticeDialog;

    /**
     * Returns false to the base-class hook.
     */
    @Override
    protected boolean sendPageIdEnable() {
        return false;
    }

    /**
     * Source retention, so the annotation is not kept at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TypeFrom {
    }
}
