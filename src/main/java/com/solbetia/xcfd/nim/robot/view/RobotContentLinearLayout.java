/*
 * LinearLayout that keeps the robot content views and a click listener for image views. On a
 * click, the listener takes the image url from the clicked RobotImageView, preferring its
 * element's url over its content string. It passes the view's screen position and size, together
 * with the whole imageUrls list, to PhotoViewActivity, so the viewer can open at the matching
 * image. The stored context must be an Activity, because the listener casts it to turn off the
 * launch transition.
 */
package com.solbetia.xcfd.nim.robot.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.solbetia.xcfd.nim.ui.activity.PhotoViewActivity;

import java.util.ArrayList;
import java.util.List;

public class RobotContentLinearLayout extends LinearLayout {
    /**
     * Urls of the images shown in this content; clicks do nothing while this is null or empty.
     */
    ArrayList<String> imageUrls;
    public List<RobotViewBase> robotViews;
    private Context context;
    /**
     * Stored by setLinkStyle; nothing else in this class reads it.
     */
    private LinkStyle linkStyle;

    public RobotContentLinearLayout(Context context) {
        this(context, null);
    }

    public RobotContentLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.robotViews = new ArrayList<>();
    }

    public void setLinkStyle(LinkStyle linkStyle) {
        this.linkStyle = linkStyle;
    }
    /**
     * Acts only on RobotImageView clicks; clicks on other views are ignored.
     */
    View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (imageUrls != null && !imageUrls.isEmpty()) {
                if (v instanceof RobotImageView) {
                    RobotImageView thumbImg = (RobotImageView) v;
                    String url = thumbImg.content;
                    // The element's url, when an element is present, replaces the content string,
                    // even if that url is null.
                    if (thumbImg.element != null) {
                        url = thumbImg.element.getUrl();
                    }

                    Intent intent = new Intent(getContext(), PhotoViewActivity.class);
                    int[] location = new int[2];
                    // The thumbnail's on-screen position and size go to the viewer as the left,
                    // top, height and width extras.
                    v.getLocationOnScreen(location);
                    intent.putExtra("left", location[0]);
                    intent.putExtra("top", location[1]);
                    intent.putExtra("height", v.getHeight());
                    intent.putExtra("width", v.getWidth());
                    intent.putStringArrayListExtra("data", imageUrls);
                    intent.putExtra("showNum", true);
                    if (!TextUtils.isEmpty(url)) {
                        // indexOf returns -1 when the url is not in the list. When the url is
                        // empty, no index extra is added at all.
                        intent.putExtra("index", imageUrls.indexOf(url));
                    }

                    // The activity is started from getContext(), then the stored context is cast
                    // to Activity to set a zero-duration transition; a context that is not an
                    // Activity would throw ClassCastException.
                    getContext().startActivity(intent);
                    ((Activity) context).overridePendingTransition(0, 0);
                }
            }

        }
    };

}
