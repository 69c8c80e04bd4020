/*
 * Builds the messages tab as a plain vertical list of text rows, rebuilt from scratch each time it
 * is shown. onResume calls refreshMessages, which asks TopicHelp to list topics and fetches the
 * notification menus; the fetch sums their unread counts into noticeUnread and redraws. A sticky
 * UnreadEvent subscription also redraws, so chat unread changes show without a new fetch.
 * showTopics reads the topics and per-topic unread counts from TopicHelp and UnReadUtil at draw
 * time, and open picks the chat screen by topic type.
 */
package com.solbetia.xcfd.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.SysNotifyModel;
import com.solbetia.xcfd.net.api.NotificationApi;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.im.base.TopicType;
import com.solbetia.xcfd.im.model.TopicModel;
import com.solbetia.xcfd.im.ui.activity.P2PTopicActivity;
import com.solbetia.xcfd.im.ui.activity.PersonalTopicActivity;
import com.solbetia.xcfd.im.ui.activity.PublicTopicActivity;
import com.solbetia.xcfd.im.ui.activity.RobotTopicActivity;
import com.solbetia.xcfd.im.util.TopicHelp;
import com.solbetia.xcfd.im.util.UnReadUtil;
import com.solbetia.xcfd.rxevent.UnreadEvent;
import com.solbetia.xcfd.ui.activity.kt.MsgCenterActivity;
import com.solbetia.xcfd.util.RxBus;

/**
 * The messages tab: a notice row (unread notifications, opens the message center), then the
 * user's chat topics as the IM server lists them, each with its last message and unread count;
 * a tap opens the topic.
 */
public class MessagesFragment extends BaseFragment {
    /**
     * The inflated root, which holds every row; it stays null until onCreateView, and showTopics
     * does nothing while it is null.
     */
    private LinearLayout list;
    /**
     * Sum of unread counts over all notification categories from the last successful fetch; it
     * stays 0 until the first one.
     */
    private int noticeUnread;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = (LinearLayout) inflater.inflate(R.layout.fragment_messages_head, container, false);
        // Being sticky, the subscription can redraw at once with the last UnreadEvent already
        // posted, before any fetch, showing the notice row with the count still at 0.
        addDisposable(RxBus.getInstance().subscribeSticky(UnreadEvent.class, e -> showTopics()));
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshMessages();
    }

    public void refreshMessages() {
        // This runs before the user check, so topics are asked for even with no signed-in user.
        TopicHelp.listTopics();
        if (getCurrentUser() == null) return;
        addCall(NotificationApi.listMenus(getCurrentUser().authentication_token, new ResponseCallback<ListsModel.SysMsgList>() {
            @Override
            public void onResp(ListsModel.SysMsgList data, HeaderModel headModel) {
                // On an empty response the old count is kept and the list is not redrawn.
                if (data == null || data.notifications == null) return;
                // The count is reset before summing so repeated refreshes replace it rather than
                // add to it; categories with 2 and 3 unread give 5.
                noticeUnread = 0;
                for (SysNotifyModel n : data.notifications) noticeUnread += n.new_category_unread_cnt;
                showTopics();
            }
        }));
    }

    public void clearUserCache() {
        if (list != null) list.removeAllViews();
    }

    private void showTopics() {
        if (list == null || getContext() == null) return;
        // Every row is dropped and recreated, so the notice row always stays first and no topic
        // appears twice across redraws.
        list.removeAllViews();
        TextView notices = new TextView(getContext());
        // The count is only appended when positive: 5 gives the message-center text plus " (5)", 0
        // gives the text alone.
        notices.setText(getString(R.string.message_center) + (noticeUnread > 0 ? " (" + noticeUnread + ")" : ""));
        notices.setPadding(32, 24, 32, 24);
        notices.setOnClickListener(v -> startActivity(new Intent(getContext(), MsgCenterActivity.class)));
        list.addView(notices);
        for (TopicModel topic : TopicHelp.getTopics()) {
            TextView row = new TextView(getContext());
            int unread = UnReadUtil.getTopicUnRead(topic.topicID);
            // A topic with no peer name falls back to its description.
            String name = topic.p2pUserName != null ? topic.p2pUserName : topic.desc;
            // The second line stays empty for a topic that has no last message yet.
            row.setText(name + (unread > 0 ? " (" + unread + ")" : "") + "\n" + (topic.lastMsg == null ? "" : topic.getSimContent()));
            row.setPadding(32, 24, 32, 24);
            row.setOnClickListener(v -> open(topic));
            list.addView(row);
        }
    }

    private void open(TopicModel topic) {
        TopicType type = TopicType.map(topic.topicID);
        // Checks run in order: P2P, then robot, then private or customer-service topics, and
        // anything else opens as a public topic.
        if (type == TopicType.P2P) {
            P2PTopicActivity.goIntent(getContext(), topic.p2pUserID, topic.topicID, topic.p2pUserName, false);
        } else if (type == TopicType.ROBOT) {
            RobotTopicActivity.goIntent(getContext(), topic.topicID, true);
        } else if (type.isPrivateTopic() || type == TopicType.CUS_SVC) {
            PersonalTopicActivity.goIntent(getContext(), topic.topicID, null);
        } else {
            startActivity(new Intent(getContext(), PublicTopicActivity.class).putExtra("topic_id", topic.topicID));
        }
    }
}
