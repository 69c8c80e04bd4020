/*
 * Chat screen for the personal service topic, shown in a RecyclerView with a reversed layout so
 * that adapter position 0, the newest message, sits at the bottom. It looks up the topic id, marks
 * the topic as entered, then subscribes on RxBus to socket status, error, message-list and
 * single-message events. Each connect re-enters the service, the first INIT_LOAD fills the list,
 * FETCH_ABOVE pages in older messages anchored on lastMsg, and live messages are inserted at
 * position 0. Time headers go between messages whose gap TopicAdapter.needAddHead flags. On
 * release it clears the entered flag and posts the newest message as an ImMessageEvent.
 */
package com.solbetia.xcfd.im.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.event2.ImMessageEvent;
import com.solbetia.xcfd.im.base.ImErrorMsgConfig;
import com.solbetia.xcfd.im.base.MessageType;
import com.solbetia.xcfd.im.base.SocketStatus;
import com.solbetia.xcfd.im.model.ErrorMsgModel;
import com.solbetia.xcfd.im.model.MsgListModel;
import com.solbetia.xcfd.im.model.MsgModel;
import com.solbetia.xcfd.im.model.TopicMsgEntity;
import com.solbetia.xcfd.im.ui.adapter.TopicAdapter;
import com.solbetia.xcfd.im.util.MsgHelp;
import com.solbetia.xcfd.im.util.TopicHelp;
import com.solbetia.xcfd.im.util.UnReadUtil;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.nim.ui.activity.BaseSessionActivity;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.LoadMoreRecyclerView;
import com.solbetia.xcfd.util.RxBus;

import java.util.ArrayList;
import java.util.List;

public class CustomServiceNoticeActivity extends BaseSessionActivity {

    private LoadMoreRecyclerView sessionRecyclerView;
    private TopicAdapter topicAdapter;
    private String title, connecting;
    private TextView titleName;
    private UserModel user;
    private MsgModel lastMsg;
    private LinearLayoutManager layoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_service_topic_activity);
        if (init()) {
            initStatusBar(findViewById(R.id.status_Bar));
            initView();
        }
    }

    /**
     * Returns false after finishing the activity when there is no user or no service topic id, and
     * onCreate then skips view setup.
     */
    private boolean init() {
        user = getCurrentUser();
        if (user == null) {
            StaticToast.showLong("请先登录");
            finish();
            return false;
        }

        topicId = TopicHelp.getPersonalServiceId();
        if (topicId == 0) {
            StaticToast.showLong("初始化失败，请稍后再试");
            finish();
            return false;
        }

        // Paired with onRelease, which resets this flag only when topicId is non-zero.
        UnReadUtil.setEnteredTopic(topicId, true);
        return true;
    }

    private void initView() {
        connecting =  getString(R.string.connecting);
        title = "个人服务";
        titleName = (TextView) findViewById(R.id.tv_name);
        sessionRecyclerView = (LoadMoreRecyclerView) findViewById(R.id.load_more_recycler);

        findViewById(R.id.ib_back).setOnClickListener(v -> finish());

        //设置自动加载阈值
        sessionRecyclerView.setAutoLoadMoreSize(1);
        // reverseLayout true puts adapter index 0 at the bottom, and stackFromEnd keeps a short
        // list anchored there; processLoad turns stackFromEnd off once there are more than ten
        // real items.
        layoutManager = new LinearLayoutManager(this,
            LinearLayoutManager.VERTICAL, true);
        layoutManager.setStackFromEnd(true);
        sessionRecyclerView.setLayoutManager(layoutManager);
        sessionRecyclerView.setItemAnimator(null);
        sessionRecyclerView.setHasFixedSize(true);
        sessionRecyclerView.addOnLoadMoreListener(() -> loadMore());

        topicAdapter = new TopicAdapter(this, new ArrayList<>(), topicId);
        topicAdapter.setDefEmptyViewText(getString(R.string.loading));
        topicAdapter.setLoadMoreView(R.layout.loading_layout, sessionRecyclerView);
        sessionRecyclerView.setAdapter(topicAdapter);

        // The title shows the connecting text until the sticky socket status reports a connection.
        setEnable(false);
        bindData();
    }

    private void enterSvc() {
        TopicHelp.enterPersonalSvc();
    }


    private void loadMore() {
        // Older pages are requested relative to the last message of the previous batch. Before the
        // first non-empty load there is no anchor, so scrolling up fetches nothing.
        if (lastMsg != null) {
            MsgHelp.fetchAbove(topicId, lastMsg.id);
        }
    }

    private void bindData() {
        addDisposable(RxBus.getInstance().subscribe(ErrorMsgModel.class, errorMsgModel -> {
            if (errorMsgModel != null && errorMsgModel.topicID == topicId) {
                StaticToast.showShort(errorMsgModel.getError());
                if (ImErrorMsgConfig.needExitPublicTopic(errorMsgModel.errorCode)) {
                    finish();
                }
            }
        }));
        // The subscription is sticky, so the latest status is delivered on subscribe; each time it
        // reports connected, the service is entered again.
        addDisposable(RxBus.getInstance().subscribeSticky(SocketStatus.class, socketStatus -> {
            boolean connected = socketStatus.isConnected();
            setEnable(connected);
            if (connected) {
                enterSvc();
            }
        }));
        addDisposable(RxBus.getInstance().subscribe(MsgListModel.class, msgListModel -> {
            if (msgListModel != null && msgListModel.isMyTopic(topicId)) {
                switch (msgListModel.messageType) {
                    case INIT_LOAD:
                        // Only the first INIT_LOAD for this topic is used; later ones are ignored
                        // so the list is not filled twice.
                        if (isFirst) {
                            isFirst= false;
                            if (msgListModel.msgList == null || msgListModel.msgList.isEmpty()) {
                                topicAdapter.setDefEmptyViewText(getString(R.string.no_data));
                            } else {
                                processLoad(msgListModel.msgList);
                            }
                        }
                        break;
                    case FETCH_ABOVE:
                        processLoad(msgListModel.msgList);
                        break;
                }
            }
        }));
        addDisposable(RxBus.getInstance().subscribe(MsgModel.class, message -> {
            if (!message.isMyTopic(topicId)) return;

            MessageType msgType = message.getMsgType();
            if (msgType == null) return;

            if (msgType.isMsgType()) {
                addNewData(message);
                if (layoutManager == null) return;
                // Scrolls to the new message only when the newest item was already visible, so a
                // user reading older history stays in place.
                if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    sessionRecyclerView.post(toBottomRunnable);
                }
            }
        }));
    }


    private void setEnable(boolean enable) {
        if (enable) {
            titleName.setText(title);
        } else {
            titleName.setText(connecting);
        }
    }

    private void processLoad(List<MsgModel> msgList) {
        // An empty or null batch ends paging. If something was loaded before, a final time header
        // carrying lastMsg's timestamp is appended.
        boolean hasData = msgList != null && !msgList.isEmpty();
        sessionRecyclerView.setHasMore(hasData);
        if (!hasData) {
            if (lastMsg != null) {
                topicAdapter.addData(new TopicMsgEntity(0, MsgModel.builderEmptyMsg(lastMsg.getTimestamp())));
            }
            return;
        }

        lastMsg = msgList.get(msgList.size() - 1);
        List<TopicMsgEntity> topicMsgEntities = processMsgs(msgList);

        // Checked before addData so the scroll is posted only for the first batch into an empty
        // adapter; posting makes it run after this handler returns.
        if (topicAdapter.getRealItemCount() == 0 && toBottomRunnable != null) {
            sessionRecyclerView.post(toBottomRunnable);
        }

        topicAdapter.addData(topicMsgEntities);

        int realItemCount = topicAdapter.getRealItemCount();
        if (realItemCount > 10 && sessionRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) sessionRecyclerView.getLayoutManager()).setStackFromEnd(false);
        }
    }

    Runnable toBottomRunnable = new Runnable() {
        @Override
        public void run() {
            // Position 0 is the newest message, at the bottom under the reversed layout. Nothing
            // runs once the activity is finishing.
            if (isFinishing()) {
                return;
            }

            if (sessionRecyclerView.getAdapter() != null) {
                sessionRecyclerView.scrollToPosition(0);
            }
        }
    };

    /**
     * firstMsgModel holds the first kept message of the first load and is replaced by each live
     * message. lastTime is the previous message's timestamp across all processed batches, and
     * isFirst guards the initial load.
     */
    MsgModel firstMsgModel;
    long lastTime;
    boolean isFirst = true;

    List<TopicMsgEntity> tempMsgEntities = new ArrayList<>();
    public List<TopicMsgEntity> processMsgs(List<MsgModel> msgModels) {
        // The same list instance is cleared and refilled on every call, so a returned list stays
        // valid only until the next call.
        tempMsgEntities.clear();
        if (msgModels == null || msgModels.size() == 0) {
            return tempMsgEntities;
        }
        int size = msgModels.size();
        for (int i = 0; i < size; i++) {
            MsgModel msgModel = msgModels.get(i);
            MessageType msgType = msgModel.getMsgType();
            if (msgType == null || !msgType.isMsgType()){
                continue;
            }

            if (firstMsgModel == null) {
                firstMsgModel = msgModel;
            }

            msgModel.topicID = topicId;

            long curTime = msgModel.getTimestamp();
            // lastTime carries over between batches, so a header can be inserted at the boundary
            // between two pages, using the previous message's timestamp. While lastTime is 0, as
            // for the first message ever processed, no header is considered.
            if (lastTime == 0) {
                tempMsgEntities.add(generateTopicMsgEntity(msgModel));
            } else {
                if (needAddHead(lastTime, curTime)) {
                    tempMsgEntities.add(new TopicMsgEntity(0, MsgModel.builderEmptyMsg(lastTime)));
                }
                tempMsgEntities.add(generateTopicMsgEntity(msgModel));
            }
            lastTime = curTime;
        }
        return tempMsgEntities;
    }

    long newestTime;
    /**
     * newestTime starts from the adapter's item at position 0 the first time, then tracks each
     * live message. A header carrying the new message's time is inserted at 0 before the message,
     * so in the reversed list it appears just above that message.
     */
    public void addNewData(MsgModel msgModel) {
        this.firstMsgModel = msgModel;
        long curTime = msgModel.getTimestamp();
        TopicMsgEntity firstData = topicAdapter.getFirstData();
        if (newestTime == 0
            && firstData != null) {
            newestTime = firstData.msgModel.getTimestamp();
        }
        if (needAddHead(newestTime, curTime)) {
            topicAdapter.addData(0, new TopicMsgEntity(0, MsgModel.builderEmptyMsg(curTime)));
        }
        TopicMsgEntity topicMsgEntity = generateTopicMsgEntity(msgModel);
        topicAdapter.addData(0, topicMsgEntity);
        newestTime = curTime;
    }

    public TopicMsgEntity generateTopicMsgEntity(MsgModel msgModel) {
        // View type 1 marks messages sent by the current user and 2 marks everyone else's; 0, used
        // elsewhere, marks time headers.
        TopicMsgEntity topicMsgEntity;
        if (user != null && user.id.equals(msgModel.sender)) {
            topicMsgEntity = new TopicMsgEntity(1, msgModel);
        } else {
            topicMsgEntity = new TopicMsgEntity(2, msgModel);
        }
        return topicMsgEntity;
    }

    private boolean needAddHead(long startTime, long endTime) {
        return TopicAdapter.needAddHead(startTime, endTime);
    }

    @Override protected void onRelease() {
        super.onRelease();
        if (topicId != 0) {
            UnReadUtil.setEnteredTopic(topicId, false);
        }
        postNewestMessage();

        // Removing the pending scroll keeps it from running after release.
        if (sessionRecyclerView != null && toBottomRunnable != null) {
            sessionRecyclerView.removeCallbacks(toBottomRunnable);
        }

        if (topicAdapter != null) {
            topicAdapter.release();
        }
    }

    /**
     * Hands the newest message to listeners of ImMessageEvent, filling in the topic id when the
     * message lacks one.
     */
    private void postNewestMessage() {
        if (firstMsgModel != null) {
            if (firstMsgModel.topicID == 0) {
                firstMsgModel.topicID = topicId;
            }
            RxBus.getInstance().post(new ImMessageEvent(firstMsgModel));
        }
    }

    @Override protected boolean sendPageIdEnable() {
        return false;
    }
}
