/*
 * Shows a card for a video message. bindContent parses a JSON string into a VideoModel and fills
 * in the cover, title, description and category. Tapping the whole view opens VideoViewActivity
 * with the parsed URL, file size and cover. The parsed model is kept in a field, so the click
 * handler always uses whatever was bound last.
 */
package com.solbetia.xcfd.im.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.model.VideoModel;
import com.solbetia.xcfd.ui.activity.kt.VideoViewActivity;
import com.solbetia.xcfd.util.ImageLoader2;
import com.solbetia.xcfd.util.JsonUtils;

public class IMVideoLayout extends FrameLayout {

    public IMVideoLayout(@NonNull Context context) {
        this(context, null);
    }

    public IMVideoLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.im_video_layout, this);

        initView();
    }


    private ImageView ivVideoCover;
    private TextView tvVideoTitle;
    private TextView tvVideoDescription;
    private TextView tvVideoCategoryName;
    /**
     * Last model parsed by bindContent; it is null until something is bound or after a failed
     * parse.
     */
    private VideoModel videoModel;

    private void initView() {
        ivVideoCover = findViewById(R.id.iv_video_cover);
        tvVideoTitle = findViewById(R.id.tv_video_title);
        tvVideoDescription = findViewById(R.id.tv_video_description);
        tvVideoCategoryName = findViewById(R.id.tv_video_category_name);


        // Clicks do nothing while no model is bound.
        setOnClickListener(v -> {
            if (videoModel != null) {
                VideoViewActivity.Companion.start(getContext(), videoModel.video_url, videoModel.file_size, videoModel.video_cover_url);
            }
        });

    }

    public void bindContent(String content) {

        // A failed parse leaves videoModel null and returns early. The views keep their previous
        // contents, but taps no longer open the player.
        videoModel = JsonUtils.fromJsonSafe(content, VideoModel.class);
        if (videoModel == null) {
            return;
        }
        ImageLoader2.loadPlain(getContext(), (Object) videoModel.video_cover_url, ivVideoCover);
        tvVideoTitle.setText(videoModel.title);
        tvVideoDescription.setText(videoModel.description);
        tvVideoCategoryName.setText(videoModel.getCategoryName());
    }
}
