/*
 * Shows a robot video message as a cover image and opens a video player when tapped. bindData
 * stores the message and loads its cover. The click handler launches VideoViewActivity with the
 * stored message's content, size and cover, and does nothing until a non-null message has been
 * bound.
 */
package com.solbetia.xcfd.im.ui.robot.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solbetia.app.R;
import com.solbetia.xcfd.im.model.RobotMsg;
import com.solbetia.xcfd.ui.activity.kt.VideoViewActivity;
import com.solbetia.xcfd.util.ImageLoader2;

public class RobotVideoView extends FrameLayout {
    private ImageView ivCover;

    RobotMsg robotMsg;

    public RobotVideoView(Context context) {
        this(context, null);
    }

    public RobotVideoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.im_robot_video_layout, this);
        ivCover = (ImageView) findViewById(R.id.im_robot_video_iv_cover);

        setOnClickListener(v -> {
            if (robotMsg == null) {
                return;
            }
            // Uses the constructor's context parameter captured by the lambda, and the message
            // fields as they are at tap time.
            VideoViewActivity.Companion.start(context,robotMsg.content,robotMsg.size,robotMsg.cover);
        });
    }

    /**
     * The message is stored even when null, which disables taps; the previous cover stays visible
     * in that case.
     */
    public RobotVideoView bindData(RobotMsg robotMsg) {
        this.robotMsg = robotMsg;
        if (robotMsg != null) {
            ImageLoader2.loadAvatar(getContext(), robotMsg.cover, ivCover);
        }
        return this;
    }

}
