/*
 * Displays a robot message's content as text inflated from a layout; bindData sets the text and
 * returns the view for chaining.
 */
package com.solbetia.xcfd.im.ui.robot.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.im.model.RobotMsg;

public class RobotTextView extends FrameLayout {

    private TextView tvContent;

    public RobotTextView(Context context) {
        this(context, null);
    }

    public RobotTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.im_robot_text_layout, this);
        tvContent = (TextView) findViewById(R.id.im_robot_tv_content);
    }

    /**
     * A null message leaves the existing text unchanged rather than clearing it.
     */
    public RobotTextView bindData(RobotMsg robotMsg) {
        if (robotMsg != null) {
            tvContent.setText(robotMsg.content);
        }
        return this;
    }
}
