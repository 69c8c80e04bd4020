/*
 * Binds a VideoModel to a video list row: cover image, formatted duration, title and a play count
 * with a suffix. setVideo registers the video as observed slot 0 before storing it, so property
 * changes on the model arrive in onChangeVideo. executeBindings snapshots the dirty bits,
 * refreshes cover, duration and title only for a whole-video change or invalidation, and refreshes
 * the play count on any dirty bit.
 */
package com.solbetia.xcfd.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.model.VideoModel;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.TimeUtils2;

public class VideoItemBinding extends AbstractVideoItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The static block adds fl_cover to this map, so mapBindings places that view, located by its
     * id, at slot 5.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final ImageView coverView;
    @NonNull
    private final TextView durationView;
    @NonNull
    private final TextView playCountView;
    /**
     * Bits: 1 whole video, 2 video field 7, 4 invalidate-all; -1 sets them all before the first
     * pass.
     */
    private long dirtyFlags = -1L;

    public VideoItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private VideoItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 5 (the fl_cover container) and slot 3 (title) go to the base class; the container
        // is found by id, and unlike the other views its tag is not cleared.
        super(bindingComponent, root, 1, (FrameLayout) bindings[5], (TextView) bindings[3]);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.coverView = (ImageView) bindings[1];
        this.coverView.setTag(null);
        this.durationView = (TextView) bindings[2];
        this.durationView.setTag(null);
        this.playCountView = (TextView) bindings[4];
        this.playCountView.setTag(null);
        this.titleView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    static {
        sViewsWithIds.put(R.id.fl_cover, 5);
    }

    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (24 != variableId) {
            variableSet = false;
        } else {
            setVideo((VideoModel) variable);
        }
        return variableSet;
    }

    public void setVideo(@Nullable VideoModel video) {
        // Registration comes before assignment, so the previous video stops being observed and
        // changes on the new one reach onFieldChange through slot 0.
        updateRegistration(0, video);
        this.video = video;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeVideo((VideoModel) object, fieldId);
            default:
                return false;
        }
    }

    /**
     * Returns true only for fieldId 0 or 7 so the framework rebinds; 0 sets bit 1 and 7 sets bit
     * 2.
     */
    private boolean onChangeVideo(VideoModel video, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1;
            }
            return true;
        } else if (fieldId != 7) {
            return false;
        } else {
            synchronized (this) {
                this.dirtyFlags |= 2;
            }
            return true;
        }
    }

    @Override
    protected void executeBindings() {
        int videoTime;
        String videoTitle = null;
        int videoPlayCnt;
        String videoCoverUrl = null;
        long dirtyFlags;
        String durationViewAndroidDatabindingDynamicConverterConvertTime = null;
        String videoPlayCntText = null;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        VideoModel video = this.video;
        if ((dirtyFlags & 7) != 0) {
            // Mask 5 (bit 1 or 4) gates the cover, duration and title reads, so a change to field
            // 7 alone leaves them unread and unwritten.
            if ((dirtyFlags & 5) != 0) {
                if (video != null) {
                    videoTime = video.getTime();
                } else {
                    videoTime = 0;
                }
                if (video != null) {
                    videoCoverUrl = video.getVideo_cover_url();
                }
                if (video != null) {
                    videoTitle = video.getTitle();
                }
                // A null video gives time 0, which is still formatted and shown, not skipped.
                durationViewAndroidDatabindingDynamicConverterConvertTime = TimeUtils2.formatDuration(videoTime);
            }
            if (video != null) {
                videoPlayCnt = video.getPlay_cnt();
            } else {
                videoPlayCnt = 0;
            }
            // Read under mask 7, so any dirty bit refreshes it; a null video shows the formatted 0
            // followed by "次播放".
            videoPlayCntText = NumberFormatUtil.formatCount(videoPlayCnt) + "次播放";
        }
        if ((dirtyFlags & 5) != 0) {
            VideoModel.loadVideoImage(this.coverView, videoCoverUrl);
            TextViewBindingAdapter.setText(this.durationView, durationViewAndroidDatabindingDynamicConverterConvertTime);
            TextViewBindingAdapter.setText(this.titleView, videoTitle);
        }
        if ((dirtyFlags & 7) != 0) {
            TextViewBindingAdapter.setText(this.playCountView, videoPlayCntText);
        }
    }
}
