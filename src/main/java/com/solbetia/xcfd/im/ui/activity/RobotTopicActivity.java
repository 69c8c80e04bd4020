/*
 * Runs the chat screen for the robot topic. init() resolves the user and topic id, then initView()
 * builds the reversed message list and input panel, subscribes to RxBus in bindData(), and shows
 * cached messages. Socket status toggles the input and spinner and re-enters the robot on connect,
 * while incoming MsgModel events for this topic are converted and inserted at position 0, which is
 * the bottom of the list. onRelease() writes the list back to the cache, saves the draft and posts
 * an ImMessageEvent before releasing the adapter.
 */
package com.solbetia.xcfd.im.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.solbetia.app.AppConfig;
import com.solbetia.app.R;
import com.solbetia.xcfd.event2.ImMessageEvent;
import com.solbetia.xcfd.event2.TimeEvent;
import com.solbetia.xcfd.im.SocketManager;
import com.solbetia.xcfd.im.base.ImErrorMsgConfig;
import com.solbetia.xcfd.im.base.MessageType;
import com.solbetia.xcfd.im.base.SocketStatus;
import com.solbetia.xcfd.im.base.TopicType;
import com.solbetia.xcfd.im.cache.CacheManager;
import com.solbetia.xcfd.im.model.ErrorMsgModel;
import com.solbetia.xcfd.im.model.MsgModel;
import com.solbetia.xcfd.im.model.TopicMsgEntity;
import com.solbetia.xcfd.im.ui.adapter.TopicAdapter;
import com.solbetia.xcfd.im.util.MsgDataUtil;
import com.solbetia.xcfd.im.util.MsgHelp;
import com.solbetia.xcfd.im.util.TopicHelp;
import com.solbetia.xcfd.im.util.UnReadUtil;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.nim.text.KeyboardHeightUtil;
import com.solbetia.xcfd.nim.ui.activity.BaseSessionActivity;
import com.solbetia.xcfd.nim.ui.widget.NimInputPanel;
import com.solbetia.xcfd.trade.CrashReporter;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.LoadMoreRecyclerView;
import com.solbetia.xcfd.util.IntentExtras;
import com.solbetia.xcfd.util.JsonUtils;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.PrefUtils;
import com.solbetia.xcfd.util.RxBus;

import java.util.ArrayList;
import java.util.List;

public class RobotTopicActivity extends BaseSessionActivity implements View.OnClickListener {
    private CircularProgressView progressView;
    private TextView tvName;
    private LoadMoreRecyclerView sessionRecyclerView;
    private NimInputPanel inputPanel;
    private boolean isRobot;
    private LinearLayoutManager layoutManager;
    private MsgModel firstMsgModel;
    private MsgModel lastMsg;
    private boolean connected;
    private int softInputHeight;
    private TopicAdapter topicAdapter;
    private UserModel user;

    /**
     * Puts the two extras that init() reads back: "topic_id" and the AppConfig.isRobotKey flag.
     */
    public static void goIntent(Context context, long topicId, boolean isRobot) {
        Intent intent = new Intent(context, RobotTopicActivity.class);
        intent.putExtra("topic_id", topicId);
        intent.putExtra(AppConfig.isRobotKey, isRobot);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p2p_topic_activity);
        // initView() runs only when init() found a logged-in user and a nonzero topic id;
        // otherwise the activity is already finishing.
        if (init()) {
            initView();
        }
    }

    private void initView() {
        ((DrawerLayout) findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        final RobotTopicActivity activity = this;
        ImageButton backBtn = (ImageButton) findViewById(R.id.ib_back);
        sessionRecyclerView = (LoadMoreRecyclerView) findViewById(R.id.session_rv);
        tvName = (TextView) findViewById(R.id.tv_name);
        // A touch on the list closes any open input panel; dragging moves focus to the list so the
        // text field loses it.
        sessionRecyclerView.setDispatchTouchListener(event -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                inputPanel.hidePanels();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE &&
                    sessionRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING &&
                    !sessionRecyclerView.hasFocus()) {
                sessionRecyclerView.requestFocus();
            }
        });
        inputPanel = (NimInputPanel) findViewById(R.id.input_layout);

        inputPanel.init(isRobot, false, TopicType.ROBOT);
        setInputPanel(inputPanel);
        inputPanel.setTopicId(topicId);
        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        View flContent = findViewById(R.id.fl_content);
        View voiceView = findViewById(R.id.voice_view);
        inputPanel.bindRecordTip(voiceView);
        backBtn.setOnClickListener(this);
        inputPanel.getSendMsgBtn().setOnClickListener(this);
        inputPanel.setTopView(flContent);
        // Recorded audio is dropped when there is no topic or when the screen is in robot mode;
        // only otherwise is it sent.
        inputPanel.setOnImRecordListener((file, duration) -> {
            if (activity.topicId == 0 || activity.isRobot) {
                return;
            }
            activity.sendAudioMsg(activity.topicId, file, duration);
        });
        sessionRecyclerView.setAutoLoadMoreSize(1);
        // The layout is reversed, so adapter position 0 is drawn at the bottom: the newest message
        // sits at index 0 and scrollToPosition(0) means scroll to the latest.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
        layoutManager.setStackFromEnd(true);

        sessionRecyclerView.setLayoutManager(layoutManager);
        sessionRecyclerView.setItemAnimator(null);
        sessionRecyclerView.setHasFixedSize(false);

        flContent.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // Scroll to the newest message when the soft keyboard opens
                if (bottom != oldBottom) {
                    Runnable runnable = null;
                    // The keyboard height is measured once and cached in softInputHeight; it is
                    // also written to preferences when it is nonzero and differs from the stored
                    // value.
                    if (softInputHeight == 0) {
                        softInputHeight = KeyboardHeightUtil.getKeyboardHeight(activity.mActivity);
                        if (softInputHeight != 0 && softInputHeight != PrefUtils.getKeyboardHeight(0)) {
                            PrefUtils.setKeyboardHeight(softInputHeight);
                        }
                    }

                    // Scrolls only when the content shrank by exactly the keyboard height, e.g.
                    // bottom going from 1800 to 1000 with a keyboard of 800; other resizes are
                    // ignored.
                    if (oldBottom - bottom == softInputHeight) {
                        runnable = toBottomRunnable;
                    }

                    if (runnable != null) {
                        sessionRecyclerView.post(runnable);
                    }
                }
            }
        });

        sessionRecyclerView.addOnLoadMoreListener(() -> loadMore());
        topicAdapter = new TopicAdapter(this, new ArrayList<TopicMsgEntity>(), topicId);
        topicAdapter.setDefEmptyViewText(getString(R.string.no_data));
        topicAdapter.setLoadMoreView(R.layout.loading_layout, sessionRecyclerView);
        sessionRecyclerView.setAdapter(topicAdapter);
        setDraft(topicId, inputPanel.getEditText());
        bindData();
        loadCacheData();
    }

    private void bindData() {
        final RobotTopicActivity activity = this;
        addDisposable(RxBus.getInstance().subscribe(ErrorMsgModel.class, errorMsgModel -> {
            // Errors for other topics are ignored. A toast is shown for this topic, and the screen
            // closes only for codes that needExitP2P accepts. A TimeEvent with this topic id is
            // posted first when the code also requires removing the topic.
            if (errorMsgModel == null || errorMsgModel.topicID != activity.topicId) {
                return;
            }
            StaticToast.showShort(errorMsgModel.getError());

            if (!ImErrorMsgConfig.needExitP2P(errorMsgModel.errorCode)) {
                return;
            }

            if (ImErrorMsgConfig.needRemoveP2PTopic(errorMsgModel.errorCode)) {
                RxBus.getInstance().post(new TimeEvent(activity.topicId));
            }
            activity.finish();
        }));
        // As a sticky subscription, it gets the latest socket status right away, so the connecting
        // state is set on open. enterRobot() runs on every connected event, including reconnects.
        addDisposable(RxBus.getInstance().subscribeSticky(SocketStatus.class, socketStatus -> {
            if (socketStatus.isConnected()) {
                enterRobot();
            }
            activity.connected = socketStatus.isConnected();
            activity.setEnable(connected);
        }));
        addDisposable(RxBus.getInstance().subscribe(MsgModel.class, msgModel -> {
            if (!msgModel.isMyTopic(activity.topicId)) {
                return;
            }

            MessageType messageType = msgModel.getMsgType();
            if (messageType == null) {
                return;
            }
            if (!messageType.isMsgType()) {
                return;
            }
            // Messages that robotMsg2TopicMsgEntity can convert are inserted at the bottom with a
            // smooth scroll. Any other message goes through addNewData and jumps to the bottom
            // only if the user was already viewing the newest item.
            TopicMsgEntity topicMsgEntity = MsgDataUtil.robotMsg2TopicMsgEntity(msgModel, activity.topicId);
            if (topicMsgEntity != null) {
                activity.topicAdapter.addData(0, topicMsgEntity);
                activity.sessionRecyclerView.smoothScrollToPosition(0);
                return;
            }
            addNewData(msgModel);
            if (layoutManager.findFirstVisibleItemPosition() == 0) {
                activity.sessionRecyclerView.post(toBottomRunnable);
            }
        }));

        tvName.setText(getString(R.string.robot_def_name));
        tvName.setVisibility(View.VISIBLE);
    }

    /**
     * Timestamp of the newest message shown; 0 means not yet known, and then it is taken from the
     * adapter's first item.
     */
    long newestTime;

    /**
     * Inserts a time header at 0 when needAddHead says the gap from newestTime calls for one. The
     * message is then inserted at 0 too, which pushes the header to position 1, drawn just above
     * the message. firstMsgModel holds the latest message and is read in onRelease; newestTime
     * moves forward only when the message is actually added.
     */
    public void addNewData(MsgModel msgModel) {
        Logger.logDebug(SocketManager.TAG, "addNewData: ");
        firstMsgModel = msgModel;
        long newTime = msgModel.timestamp;
        TopicMsgEntity firstData = topicAdapter.getFirstData();
        if (newestTime == 0 && firstData != null) {
            newestTime = firstData.msgModel.timestamp;
        }
        if (needAddHead(newestTime, newTime)) {
            TopicMsgEntity headerBean = new TopicMsgEntity(0, MsgModel.builderEmptyMsg(newTime));
            topicAdapter.addData(0, headerBean);
        }
        TopicMsgEntity topicMsgEntity = generateTopicMsgEntity(msgModel);
        if (topicMsgEntity == null) {
            return;
        }
        topicAdapter.addData(0, topicMsgEntity);
        newestTime = newTime;
    }

    /**
     * Only messages whose sender equals the current user's id become item type 1. Any other sender
     * is reported through CrashReporter with the message as JSON and yields null. Failures while
     * reporting are swallowed so that a message never throws here.
     */
    public TopicMsgEntity generateTopicMsgEntity(MsgModel msgModel) {
        if (user != null && user.id.equals(msgModel.sender)) {
            return new TopicMsgEntity(1, msgModel);
        } else {
            try {
                CrashReporter.report(mActivity, TAG, new Exception("\u63a5\u6536\u5230\u975eRobot\u6d88\u606f"),
                        JsonUtils.toJson(msgModel), true, 96170);
            } catch (Exception e) {

            }
            return null;
        }
    }

    private boolean needAddHead(long newestTime, long newTime) {
        return TopicAdapter.needAddHead(newestTime, newTime);
    }

    /**
     * Requests older messages above lastMsg's id; nothing is fetched while lastMsg is null.
     */
    private void loadMore() {
        if (lastMsg == null) {
            return;
        }
        MsgHelp.fetchAbove(topicId, lastMsg.id);
    }

    private void setEnable(boolean enable) {
        // When connected, with text already typed only the send button is enabled; with an empty
        // field, the whole panel is enabled instead.
        if (enable) {
            progressView.setVisibility(View.GONE);
            tvName.setText(getString(R.string.robot_def_name));
            if (!TextUtils.isEmpty(inputPanel.getEditText().getText())) {
                inputPanel.setSendMsgBtnEnable(true);
            } else {
                inputPanel.setEnable(true);
            }

        } else {
            // While disconnected, the title changes to the connecting text, the spinner shows and
            // sending is blocked.
            progressView.setVisibility(View.VISIBLE);
            tvName.setText(getResources().getString(R.string.connecting));
            inputPanel.setSendMsgBtnEnable(false);
        }
    }

    private boolean init() {
        user = getCurrentUser();
        if (user == null) {
            StaticToast.showLong(getString(R.string.please_login_first));
            finish();
            return false;
        }
        Intent intent = getIntent();
        // A missing or zero topic id falls back to the robot id from TopicHelp. If that is also 0,
        // the screen closes with a toast.
        topicId = IntentExtras.getLongExtra(intent, "topic_id");
        // Robot mode is on by default when the extra is absent.
        isRobot = intent.getBooleanExtra(AppConfig.isRobotKey, true);
        if (topicId == 0) {
            topicId = TopicHelp.getRobotId();
        }
        if (topicId == 0) {
            StaticToast.showLong("\u804a\u5929\u5bf9\u8c61\u4e0d\u5b58\u5728");
            finish();
            return false;
        }
        // Marks the topic as entered; onRelease clears the flag for the same id.
        UnReadUtil.setEnteredTopic(topicId, true);
        return true;
    }


    private void enterRobot() {
        // The enter request is sent only in robot mode.
        if (isRobot) {
            TopicHelp.enterRobot();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;

            case R.id.send_message:
                // Text sending is delegated to TopicAdapter, which reads the text from the input
                // panel.
                TopicAdapter.sendTxtMsg(this, inputPanel);
                break;
        }
    }

    /**
     * Shows the cached robot messages.
     */
    private void loadCacheData() {
        // Guard for calls before initView has created the adapter and list.
        if (topicAdapter == null || sessionRecyclerView == null) {
            return;
        }
        List<TopicMsgEntity> robotCacheList = null;
        try {
            // Cached items are appended as-is and the view jumps to position 0, the newest. Any
            // exception while reading the cache leaves the list empty.
            robotCacheList = CacheManager.getRobotCacheList();
            if (robotCacheList != null) {
                topicAdapter.addData(robotCacheList);
                sessionRecyclerView.scrollToPosition(0);
            }
        } catch (Exception e) {
        }
    }


    @Override
    protected void onRelease() {
        super.onRelease();
        // The current adapter contents replace the robot cache that loadCacheData reads on the
        // next open.
        if (topicAdapter != null && topicAdapter.getData() != null) {
            CacheManager.updateRobotCache(topicAdapter.getData());
        }
        if (topicId != 0) {
            UnReadUtil.setEnteredTopic(topicId, false);
            // The draft is saved only when the text differs from the stored draft.
            if (inputPanel != null && !TextUtils.equals(getDraft(topicId), inputPanel.getEditText().getText())) {
                saveDraft(topicId, inputPanel.getEditText());
            }
            // Posts an ImMessageEvent when a message arrived during this session or a draft
            // exists; firstMsgModel may be null here.
            if (firstMsgModel != null || !TextUtils.isEmpty(getDraft(topicId))) {
                RxBus.getInstance().post(new ImMessageEvent(firstMsgModel));
            }
        }
        // Removes any pending scroll so the runnable cannot run on a released view.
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

    Runnable toBottomRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable is posted and runs later, so it checks isFinishing and the adapter
            // before scrolling to the newest item.
            if (isFinishing()) {
                return;
            }
            if (sessionRecyclerView.getAdapter() != null) {
                sessionRecyclerView.scrollToPosition(0);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While an input panel is open, the back key closes it instead of going straight to the
        // default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && inputPanel != null
                && inputPanel.isAnyPanelShown()) {
            inputPanel.hidePanels();
            return super.onKeyUp(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
