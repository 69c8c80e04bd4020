package com.solbetia.xcfd.im.util;

import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.event2.SizeEvent;
import com.solbetia.xcfd.im.base.TopicType;
import com.solbetia.xcfd.im.model.MsgModel;
import com.solbetia.xcfd.im.model.TopicModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.rxevent.UnreadEvent;
import com.solbetia.xcfd.util.RxBus;
import org.apache.commons.lang3.StringUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Unread counts of the private topics (P2P, robot, personal and customer service): listed with
 * the topics, raised by messages from others while the topic is not open, cleared on entering.
 * Changes post SizeEvent(topic id) and UnreadEvent, both sticky.
 */
public class UnReadUtil {

    private static final Map<Long, Integer> unread = new ConcurrentHashMap<>();
    private static final Set<Long> entered = ConcurrentHashMap.newKeySet();

    private static boolean counted(long topicId) {
        TopicType type = TopicType.map(topicId);
        return type.isPrivateTopic() || type == TopicType.CUS_SVC;
    }

    public static void setTopics(List<TopicModel> topics) {
        unread.clear();
        if (topics != null) {
            for (TopicModel model : topics) {
                if (counted(model.topicID) && !entered.contains(model.topicID)) {
                    unread.put(model.topicID, model.getUnReadCount());
                }
            }
        }
        RxBus.getInstance().post(UnreadEvent.class, new UnreadEvent());
    }

    public static void onMessage(MsgModel msg) {
        UserModel user = SolbeTiaApplication.getInstance().getUserModel();
        if (!counted(msg.topicID) || entered.contains(msg.topicID)
                || (user != null && StringUtils.equals(user.id, msg.sender))) {
            return;
        }
        set(msg.topicID, getTopicUnRead(msg.topicID) + 1);
    }

    public static void setEnteredTopic(long topicId, boolean isEntered) {
        if (isEntered) {
            entered.add(topicId);
            set(topicId, 0);
        } else {
            entered.remove(topicId);
        }
    }

    private static void set(long topicId, int count) {
        unread.put(topicId, count);
        RxBus.getInstance().post(SizeEvent.class, new SizeEvent(topicId));
        RxBus.getInstance().post(UnreadEvent.class, new UnreadEvent());
    }

    public static int getTopicUnRead(long topicId) {
        Integer count = unread.get(topicId);
        return count == null ? 0 : count;
    }

    public static int getTotal() {
        int total = 0;
        for (int count : unread.values()) {
            total += count;
        }
        return total;
    }

    public static void clear() {
        unread.clear();
        RxBus.getInstance().post(UnreadEvent.class, new UnreadEvent());
    }
}
