package com.solbetia.xcfd.im.util;

import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.event2.OnlineCountEvent;
import com.solbetia.xcfd.im.base.MessageType;
import com.solbetia.xcfd.im.base.TopicType;
import com.solbetia.xcfd.im.model.MsgModel;
import com.solbetia.xcfd.im.model.PersonalModel;
import com.solbetia.xcfd.im.model.TopicModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.util.RxBus;
import org.apache.commons.lang3.math.NumberUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Topic requests to the IM socket and the topic state the replies fill in (see ImParser).
 * Private topic ids are the type mask over user ids: P2P is mask | min(a, b) << 28 | max(a, b),
 * robot and personal service are mask | own id, a personal live channel is mask | owner id.
 */
public class TopicHelp extends BaseHelp {

    private static final Map<Long, TopicModel> topics = new ConcurrentHashMap<>();
    private static final Map<Long, Integer> onlineCounts = new ConcurrentHashMap<>();
    private static final Set<Long> newMsgs = ConcurrentHashMap.newKeySet();
    private static List<PersonalModel> personalList;

    // ---------------------------------- requests ----------------------------------

    public static void listTopics() {
        send(getStart(MessageType.LIST_TOPIC.getValue()) + getEnd());
    }

    public static void listTopPersonalLiveTopics() {
        send(getStart(MessageType.LIST_TOP_PERSONAL_LIVE_TOPICS.getValue()) + getEnd());
    }

    public static void listAdminTopic() {
        send(getStart(MessageType.LIST_ADMIN.getValue()) + getEnd());
    }

    public static void listAdminFaqTop20() {
        send(getStart(MessageType.LIST_ADMIN_FAQ_TOP20.getValue()) + getEnd());
    }

    public static void liveCustomer(int limit) {
        send(getStart(MessageType.LIST_CUSTOMER.getValue()) + getLimit(limit) + getEnd());
    }

    public static void listOnline(long topicId, int offset) {
        send(getStart(MessageType.LIST_ONLINE.getValue()) + getTopic(topicId) + getOffset(offset) + getLimit(50) + getEnd());
    }

    public static void queryTopic(long topicId) {
        send(getStart(MessageType.QUERY_TOPIC.getValue()) + getTopic(topicId) + getEnd());
    }

    public static void enterTopic(long topicId) {
        send(getStart(MessageType.ENTER.getValue()) + getTopic(topicId) + getEnd());
    }

    public static void enterP2P(String userId) {
        send(getStart(MessageType.ENTER_P2P.getValue()) + getTopic(getP2PTopicId(userId)) + getUser(userId) + getEnd());
    }

    public static void enterCusSvc(long topicId) {
        send(getStart(MessageType.ENTER_CUS_SVC.getValue()) + getTopic(topicId) + getEnd());
    }

    public static void enterRobot() {
        send(getStart(MessageType.ENTER_ROBOT.getValue()) + getTopic(getRobotId()) + getEnd());
    }

    public static void enterPersonalSvc() {
        enterTopic(getPersonalServiceId());
    }

    public static void exit(long topicId) {
        send(getStart(MessageType.EXIT.getValue()) + getTopic(topicId) + getEnd());
    }

    /**
     * Tells the server the user left and forgets the topic state; the next connect lists again.
     */
    public static void offline() {
        send(getStart(MessageType.OFFLINE.getValue()) + getEnd());
        topics.clear();
        onlineCounts.clear();
        personalList = null;
    }

    public static void liveTopicPublicEnbale(long topicId, boolean open) {
        send(getStart(MessageType.SWITCH_PERSONAL_LIVE.getValue()) + getTopic(topicId) + getContent(String.valueOf(open)) + getEnd());
    }

    public static void updatePersonalLiveTopicsDesc(long topicId, String desc) {
        send(getStart(MessageType.UPDATE_PERSONAL_LIVE_DESC.getValue()) + getTopic(topicId) + getContent(desc) + getEnd());
    }

    public static void updatePersonalLiveTopicsWelcome(long topicId, String welcome) {
        send(getStart(MessageType.UPDATE_PERSONAL_LIVE_WEL_WORDS.getValue()) + getTopic(topicId) + getContent(welcome) + getEnd());
    }

    /**
     * Phrases joined with "//"; false when the socket is not open.
     */
    public static boolean updateAdminTips(String common) {
        return send(getStart(MessageType.UPDATE_ADMIN_TIPS.getValue()) + getContent(common) + getEnd());
    }

    // ---------------------------------- ids ----------------------------------

    private static long ownId() {
        UserModel user = SolbeTiaApplication.getInstance().getUserModel();
        return user == null ? 0 : NumberUtils.toLong(user.id);
    }

    /**
     * 0 when not logged in or the other id is not numeric.
     */
    public static long getP2PTopicId(String userId) {
        long a = ownId(), b = NumberUtils.toLong(userId);
        if (a == 0 || b == 0) {
            return 0;
        }
        return TopicType.P2P.maskTopicId(Math.min(a, b) << 28 | Math.max(a, b));
    }

    public static long getRobotId() {
        long id = ownId();
        return id == 0 ? 0 : TopicType.ROBOT.maskTopicId(id);
    }

    public static long getPersonalServiceId() {
        long id = ownId();
        return id == 0 ? 0 : TopicType.PERSONAL_SVC.maskTopicId(id);
    }

    public static long getUserIdByPersonalTopicId(long topicId) {
        return topicId & 0x00FFFFFFFFFFFFFFL;
    }

    // ---------------------------------- state ----------------------------------

    public static void setTopics(List<TopicModel> list) {
        topics.clear();
        if (list != null) {
            for (TopicModel model : list) {
                putTopic(model);
            }
        }
    }

    public static void putTopic(TopicModel model) {
        topics.put(model.topicID, model);
        if (model.onLineCount > 0) {
            setOnlineCount(model.topicID, model.onLineCount);
        }
    }

    public static java.util.Collection<TopicModel> getTopics() {
        return topics.values();
    }

    public static TopicModel getTopicModel(long topicId) {
        return topics.get(topicId);
    }

    private static TopicModel firstOfType(TopicType type) {
        for (TopicModel model : topics.values()) {
            if (TopicType.map(model.topicID) == type) {
                return model;
            }
        }
        return null;
    }

    public static TopicModel getPublicTopic() {
        return firstOfType(TopicType.PUBLIC);
    }

    public static TopicModel getLevelTopic() {
        return firstOfType(TopicType.LEVEL_PUBLIC);
    }

    public static long getPublicTopicId() {
        TopicModel model = getPublicTopic();
        return model == null ? 0 : model.topicID;
    }

    public static long getLevelTopicId() {
        TopicModel model = getLevelTopic();
        return model == null ? 0 : model.topicID;
    }

    /**
     * False for a topic not listed yet; otherwise TopicModel.canEnter (which toasts a refusal).
     */
    public static boolean canEnter(long topicId) {
        TopicModel model = topics.get(topicId);
        return model != null && model.canEnter();
    }

    public static boolean isPublic(long topicId) {
        return TopicType.isPublic(topicId);
    }

    /**
     * Keeps the topic's last message up to date and marks the message new (dice rolls animate).
     */
    public static void onMessage(MsgModel msg) {
        TopicModel model = topics.get(msg.topicID);
        if (model != null) {
            model.lastMsg = msg.content;
            model.lastMsgID = msg.id;
            model.lastMsgTime = msg.getTimestamp();
            model.type = msg.type;
        }
        newMsgs.add(msg.id);
    }

    public static int getOnLineCount(long topicId) {
        Integer count = onlineCounts.get(topicId);
        return count == null ? 0 : count;
    }

    public static void setOnlineCount(long topicId, int count) {
        onlineCounts.put(topicId, count);
        RxBus.getInstance().post(OnlineCountEvent.class, new OnlineCountEvent());
    }

    public static boolean isNewMsg(long msgId) {
        return newMsgs.contains(msgId);
    }

    public static void setNewMsg(long msgId, boolean isNew) {
        if (isNew) {
            newMsgs.add(msgId);
        } else {
            newMsgs.remove(msgId);
        }
    }

    public static void cleanNewMsgs() {
        newMsgs.clear();
    }

    public static void setPersonalList(List<PersonalModel> list) {
        personalList = list;
    }

    public static List<PersonalModel> getPersonalList() {
        return personalList;
    }
}
