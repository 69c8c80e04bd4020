/*
 * Holds one video record whose public fields are named as in the JSON, and exposes title, cover
 * URL, length and play count as @Bindable getters for data binding. Only setPlay_cnt sends a
 * change notification, so direct writes to any field, play_cnt included, do not refresh bound
 * views. getCategoryName maps the category code to a label, and the static loadVideoImage loads a
 * URL into an ImageView through ImageLoader2.
 */
package com.solbetia.xcfd.model;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.widget.ImageView;

import com.solbetia.xcfd.util.ImageLoader2;

import java.io.Serializable;

/**
 * A school video as the content API returns it. Changing the play count tells bound views
 * (property id 7).
 */
public class VideoModel extends BaseObservable implements Serializable {
    public int id;
    public String title;
    public String description;
    public String video_url;
    public String video_cover_url;
    public int file_size;
    /** Length in seconds. */
    public int time;
    public int category;
    public int play_cnt;
    public int comments_count;
    public int cached_votes_up;
    public int cached_votes_down;
    public boolean voted_up_on;
    public boolean voted_down_on;

    @Bindable
    public String getTitle() {
        return title;
    }

    @Bindable
    public String getVideo_cover_url() {
        return video_cover_url;
    }

    @Bindable
    public int getTime() {
        return time;
    }

    @Bindable
    public int getPlay_cnt() {
        return play_cnt;
    }

    public void setPlay_cnt(int play_cnt) {
        this.play_cnt = play_cnt;
        // The literal 7 must stay equal to the id data binding assigns to play_cnt; otherwise
        // views bound to getPlay_cnt are not refreshed.
        notifyPropertyChanged(7);
    }

    /**
     * 入门, 进阶 or 终极 for categories 0 to 2, otherwise 其它.
     */
    public String getCategoryName() {
        switch (category) {
            case 0:
                return "入门";
            case 1:
                return "进阶";
            case 2:
                return "终极";
            default:
                return "其它";
        }
    }

    public static void loadVideoImage(ImageView view, String url) {
        ImageLoader2.loadPlain(view.getContext(), url, view);
    }
}
