/*
 * Builds the body of a robot reply bubble as a vertical stack of child views. Either bindContent
 * overload leads into processList, which clears old children and copies the messages into
 * tempRobotMsgs. It then adds a header, which is a greeting or the first message's title followed
 * by that message rendered as image, video or text. Any remaining messages are handed to a
 * RobotRecommendView together with the topic id and the click listener.
 */
package com.solbetia.xcfd.im.ui.robot.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.solbetia.app.R;
import com.solbetia.xcfd.im.base.MessageType;
import com.solbetia.xcfd.im.model.MsgModel;
import com.solbetia.xcfd.im.model.RobotMsg;
import com.solbetia.xcfd.im.ui.robot.interfaces.OnBotClickListener;
import com.solbetia.xcfd.ui.widget.skin.SkinManager;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.JsonUtils;
import com.solbetia.topholdlib.ui.view.CommonLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RobotLinearLayout extends CommonLinearLayout {
    /**
     * Bubble width: screen width minus 128dp. It is applied only by the MsgModel overload.
     */
    int width = DensityUtils.getScreenWidth() - DensityUtils.dpToPx(128);

    long topicId;

    /**
     * Reused and refilled on every bind, so the first element can be removed without touching the
     * caller's list.
     */
    List<RobotMsg> tempRobotMsgs = new ArrayList<>();
    Context        context;

    public RobotLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public RobotLinearLayout(Context context) {
        this(context, null);
    }

    /**
     * 主题信息填充
     *
     * @param root 需要展示的模板
     */
    public void bindContent(MsgModel root, long topicId, boolean needNum, OnBotClickListener onBotClickListener) {
        // A null model, or answers that parse to nothing, leave the current children in place.
        if (root == null) {
            return;
        }
        // Width is only applied when layout params already exist, that is, after the view has been
        // attached to a parent.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = width;
        }
        this.topicId = topicId;
        // The answers are stored as a JSON string and parsed here into a list of RobotMsg.
        List<RobotMsg> robotMsgs = JsonUtils.fromJsonType(root.getAnswers(), new TypeToken<List<RobotMsg>>() {
        }.getType());
        if (robotMsgs == null || robotMsgs.isEmpty()) {
            return;
        }
        processList(root.name, needNum, robotMsgs, onBotClickListener);
    }


    /**
     * 主题信息填充
     *
     * @param robotMsgs 需要展示的模板
     */
    public void bindContent(List<RobotMsg> robotMsgs, long topicId, OnBotClickListener onBotClickListener) {
        // An empty name and needNum=false force the title path, so the first message always
        // becomes the header.
        this.topicId = topicId;
        processList("", false, robotMsgs, onBotClickListener);

    }

    private void processList(String userName, boolean needNum, List<RobotMsg> robotMsgs, OnBotClickListener onBotClickListener) {
        // Returning before removeAllViews keeps the previous content when the list is empty.
        if (robotMsgs == null || robotMsgs.isEmpty()) {
            return;
        }
        removeAllViews();
        tempRobotMsgs.clear();
        tempRobotMsgs.addAll(robotMsgs);

        RobotMsg root = null;
        // With needNum, root stays null, so no message is consumed as the header and all of them
        // go to the recommendation list; for 3 messages, the greeting is followed by 3
        // recommendations.
        if (needNum) {
            String contentStr = "Hi，我是你的专属客服 " + userName + "，有什么疑问可以随时联系我哦~";
            RobotMsg robotMsg = new RobotMsg();
            robotMsg.content = contentStr;
            RobotTextView richTextView = new RobotTextView(context);
            richTextView.bindData(robotMsg);
            addView(richTextView);
        } else {
            // Without needNum, for 3 messages: message 0 supplies the title and body, and messages
            // 1 and 2 become recommendations.
            root = tempRobotMsgs.get(0);
            TextView textTitle = generateTextTitle(context);
            textTitle.setText(root.getTitle());
            addView(textTitle);
        }
        if (root != null) {
            tempRobotMsgs.remove(0);
            // Any type other than IMG or VIDEO is shown as plain text.
            MessageType type = root.getMsgType();
            if (type == MessageType.IMG) {
                addView(new RobotImageView(context).bindData(root));
            } else if (type == MessageType.VIDEO) {
                addView(new RobotVideoView(context).bindData(root));
            } else {
                addView(new RobotTextView(context).bindData(root));
            }
        }
        // Skipped when only the header message existed, so a one-message list produces no
        // recommendation block.
        if (!tempRobotMsgs.isEmpty()) {
            RobotRecommendView robotRecommendView = new RobotRecommendView(context);
            robotRecommendView.bindContent(tempRobotMsgs, topicId, onBotClickListener);
            addView(robotRecommendView);
        }
    }


    @NonNull
    private TextView generateTextTitle(Context context) {
        TextView textTitle = new TextView(context);
        textTitle.setTextColor(SkinManager.getSkinColor(context, R.color.txt_333_skin));
        textTitle.setTextSize(15);
        textTitle.setSingleLine(true);
        textTitle.setTypeface(Typeface.DEFAULT_BOLD);
        return textTitle;
    }

}
