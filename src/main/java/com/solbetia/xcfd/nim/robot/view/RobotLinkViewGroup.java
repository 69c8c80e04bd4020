/*
 * Robot view for a link element. It inflates the link group layout, finds the LinearLayout
 * container inside it, and keeps a list of child robot views that callers reach through
 * getRobotViews.
 */
package com.solbetia.xcfd.nim.robot.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.LinearLayout;

import com.solbetia.app.R;
import com.solbetia.xcfd.nim.robot.link.RobotLinkElement;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class RobotLinkViewGroup extends RobotViewBase<RobotLinkElement> {

    private List<RobotViewBase> robotViews;
    private LinearLayout container;

    public RobotLinkViewGroup(Context context) {
        super(context);
        // Created only after super returns, so this list is still null inside initViews, which the
        // base constructor calls first.
        robotViews = new ArrayList<RobotViewBase>();
    }

    @Override
    public void initViews() {
        container = (LinearLayout) findViewById(R.id.robot_content_view_container);
    }

    public List<RobotViewBase> getRobotViews() {
        return robotViews;
    }

    @Override
    public int getResLayout() {
        return R.layout.nim_message_robot_link_group;
    }
}
