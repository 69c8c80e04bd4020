/*
 * Shows a list of robot messages as recommendation rows and turns a tapped row into a new answer
 * entity. The constructor inflates the layout and prepares the RecyclerView and adapter once.
 * bindContent then supplies the data, topic id and listener, and decides whether rows are
 * numbered. On a row tap, generateItem wraps the tapped message with the current topicId and
 * forwards it to the listener.
 */
package com.solbetia.xcfd.im.ui.robot.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.im.base.MessageType;
import com.solbetia.xcfd.im.model.RobotMsg;
import com.solbetia.xcfd.im.model.RobotMsgListModel;
import com.solbetia.xcfd.im.model.TopicMsgEntity;
import com.solbetia.xcfd.im.ui.robot.interfaces.OnBotClickListener;

import java.util.ArrayList;
import java.util.List;

public class RobotRecommendView extends FrameLayout {
    private RecyclerView imRobotRecyclerView;

    private RecommendAdapter recommendAdapter;
    private OnBotClickListener onBotClickListener;
    private long               topicId;
    /**
     * True only when more than one message is bound; the adapter reads it to prefix row numbers.
     */
    private boolean            needNum;

    public RobotRecommendView(Context context) {
        this(context, null);
    }

    public RobotRecommendView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.im_robot_recommend_layout, this);
        onInflate();
    }

    private void onInflate() {
        imRobotRecyclerView = (RecyclerView) findViewById(R.id.im_robot_recycler_view);
        imRobotRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The list sits inside the surrounding message layout, so nested scrolling is turned off
        // and its size is treated as fixed.
        imRobotRecyclerView.setHasFixedSize(true);
        imRobotRecyclerView.setNestedScrollingEnabled(false);
        // The adapter starts with no data; the rows come from bindContent.
        recommendAdapter = new RecommendAdapter(getContext(), null, R.layout.im_robot_recommend_item);
        // The listener field is read at tap time, so a tap before bindContent does nothing, and
        // the most recently bound listener is the one that receives clicks.
        recommendAdapter.setOnItemClickListener((parent, view, itemData) -> {
            if (onBotClickListener != null) {
                onBotClickListener.onBotClick(generateItem(itemData));
            }
        });
    }

    public void bindContent(List<RobotMsg> robotMsgs, long topicId, OnBotClickListener onBotClickListener) {
        this.topicId = topicId;
        // A null list counts as size 0; for example, 2 messages give rows "1.title" and "2.title",
        // while 1 message shows just its title.
        this.needNum = (robotMsgs != null ? robotMsgs.size() : 0) > 1;
        this.onBotClickListener = onBotClickListener;

        recommendAdapter.setData(robotMsgs);
        // The same adapter instance is attached again on each bind, after its data has been
        // replaced.
        imRobotRecyclerView.setAdapter(recommendAdapter);
    }

    /**
     * Wraps the single tapped message into a one-element RobotMsgListModel of type ANSWER for the
     * current topicId.
     */
    private TopicMsgEntity generateItem(RobotMsg value) {
        List<RobotMsg> robotMsgs = new ArrayList<>();
        robotMsgs.add(value);
        RobotMsgListModel robotMsgListModel = new RobotMsgListModel(MessageType.ANSWER, topicId, robotMsgs);
        TopicMsgEntity topicMsgEntity = new TopicMsgEntity(3, robotMsgListModel, MessageType.ANSWER);
        return topicMsgEntity;
    }

    private class RecommendAdapter extends BaseRecyclerAdapter<RobotMsg> {

        RecommendAdapter(Context context, List<RobotMsg> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void onBindHolder(BaseViewHolder holder, int position, RobotMsg itemData, Object tag) {
            // position is zero-based, so 1 is added to produce the displayed number.
            holder.setText(R.id.tv_im_robot_recommend, (needNum ? (position + 1) + "." : "") + itemData.getTitle());
        }
    }

}
