/*
 * Robot view for an image element: it inflates the robot image layout through RobotViewBase and
 * finds the MsgThumbImageView thumbnail inside it.
 */
package com.solbetia.xcfd.nim.robot.view;

import android.annotation.SuppressLint;
import android.content.Context;

import com.solbetia.app.R;
import com.solbetia.xcfd.nim.robot.content.RobotImageElement;

@SuppressLint("ViewConstructor")
public class RobotImageView extends RobotViewBase<RobotImageElement> {

    private MsgThumbImageView thumbnail;

    protected RobotImageView(Context context) {
        super(context);

    }

    @Override
    public void initViews() {
        // Runs from the base constructor after inflation. The field has no initializer, so the
        // value set here is not overwritten afterwards.
        thumbnail = (MsgThumbImageView) findViewById(R.id.message_item_thumb_thumbnail);
    }

    @Override
    public int getResLayout() {
        return R.layout.nim_message_robot_image;
    }
}
