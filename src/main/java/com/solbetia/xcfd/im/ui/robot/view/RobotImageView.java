/*
 * Shows a robot image message as a full-width picture and opens a photo viewer when tapped.
 * bindData stores the message and starts a Glide load of its content URL, showing a placeholder
 * first. When the drawable arrives, setImageSize stretches the ImageView to maxWidth and scales
 * its height to keep the aspect ratio. The click handler reads the stored message, so the viewer
 * always opens the most recently bound image.
 */
package com.solbetia.xcfd.im.ui.robot.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.solbetia.app.GlideApp;
import com.solbetia.app.R;
import com.solbetia.xcfd.im.model.RobotMsg;
import com.solbetia.xcfd.nim.ui.activity.PhotoViewActivity;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.MathUtils;

import java.util.ArrayList;

public class RobotImageView extends FrameLayout {

    private Context  context;
    private ImageView ivRobot;
    private RobotMsg  robotMsg;

    private int maxWidth; //图片的最大显示宽度

    public RobotImageView(Context context) {
        this(context, null);
    }

    public RobotImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Screen width minus 60dp, fixed at construction; every loaded image is sized to this
        // width.
        maxWidth = DensityUtils.getScreenWidth() - DensityUtils.dpToPx(60);

        LayoutInflater.from(context).inflate(R.layout.im_robot_image_layout, this);
        ivRobot = (ImageView) findViewById(R.id.im_robot_iv);

        // Taps before bindData, or after binding null, are ignored because robotMsg is null.
        setOnClickListener(v -> {
            if (robotMsg == null) {
                return;
            }
            // The single image URL is placed in a one-element list and handed to the viewer as
            // both of its list arguments.
            ArrayList<String> imageUrlList = new ArrayList();
            imageUrlList.add(robotMsg.content);
            PhotoViewActivity.start(context, imageUrlList, imageUrlList);
        });

    }

    /**
     * Returns this so callers can construct, bind and add the view in one expression. A null
     * message clears the stored message but leaves any previously loaded image on screen.
     */
    public RobotImageView bindData(RobotMsg robotMsg) {
        this.robotMsg = robotMsg;
        if (robotMsg == null) {
            return this;
        }
        GlideApp.with(context)
                .load(robotMsg.content)
                .into(new SimpleTarget<Drawable>() {
                    // Shows the local placeholder while the network image is loading.
                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholderDrawable) {
                        super.onLoadStarted(placeholderDrawable);
                        ivRobot.setImageResource(R.drawable.image_placeholder);
                    }

                    // Resizes the view before setting the drawable so the image is drawn at the
                    // scaled size.
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        setImageSize(ivRobot, resource.getMinimumWidth(), resource.getMinimumHeight());
                        ivRobot.setImageDrawable(resource);
                    }
                });
        return this;
    }


    /**
     * 根据图片宽高设置View大小，使最终的图片按控件宽度全屏显示
     */
    private void setImageSize(ImageView imageView, int w, int h) {
        // Mutates the existing layout params in place, so the ImageView must already have params
        // from the inflated layout.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = maxWidth;
        // Height scales h by the ratio MathUtils.divide computes from maxWidth and w; for example,
        // a maxWidth of 900 and a 300x200 image give 3 × 200 = 600.
        params.height = (int) (MathUtils.divide(maxWidth, w) * h);
    }
}
