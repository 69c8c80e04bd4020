/*
 * Binds a VideoModel into the video row and, unlike the quiz binding, listens to the model.
 * setVideo registers it in observable slot 0, and change callbacks reach onChangeVideo, which maps
 * them to dirty bits. executeBindings then updates only the views tied to the set bits. Bits 0x1
 * (video set or wholly changed) and 0x4 (invalidateAll) refresh the cover, duration, title and
 * play count, while 0x2 alone refreshes only the play count.
 */
package com.solbetia.xcfd.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbetia.xcfd.model.VideoModel;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.TimeUtils2;

public class VideoBindingImpl extends VideoBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  private long dirtyFlags = -1L;
  @NonNull
  private final LinearLayout rootLayout;
  @NonNull
  private final ImageView coverView;
  @NonNull
  private final TextView durationView;
  @NonNull
  private final TextView titleView;
  @NonNull
  private final TextView playCountView;

  public VideoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The layout's 5 views come back as bindings[0] root, 1 cover, 2 duration, 3 title and 4 play
    // count.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private VideoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // There is one local field: slot 0, which holds the observed video.
    super(bindingComponent, root, 1
    );
    this.rootLayout = (LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.coverView = (ImageView) bindings[1];
    this.coverView.setTag(null);
    this.durationView = (TextView) bindings[2];
    this.durationView.setTag(null);
    this.titleView = (TextView) bindings[3];
    this.titleView.setTag(null);
    this.playCountView = (TextView) bindings[4];
    this.playCountView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        dirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only variable id 24 is accepted; other ids return false and change nothing.
    if (24 == variableId) {
      setVideo((com.solbetia.xcfd.model.VideoModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setVideo(@Nullable com.solbetia.xcfd.model.VideoModel Video) {
    // The new model is registered in slot 0 before it is stored, so change callbacks from it reach
    // onFieldChange.
    updateRegistration(0, Video);
    this.video = Video;
    synchronized(this) {
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(24);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeVideo((com.solbetia.xcfd.model.VideoModel) object, fieldId);
    }
    return false;
  }

  private boolean onChangeVideo(com.solbetia.xcfd.model.VideoModel Video, int fieldId) {
    // Field id 0 marks the whole video dirty, and field id 7 sets only 0x2; any other field is
    // ignored and returns false.
    if (fieldId == 0) {
        synchronized(this) {
                dirtyFlags |= 0x1L;
        }
        return true;
    }
    else if (fieldId == 7) {
        synchronized(this) {
                dirtyFlags |= 0x2L;
        }
        return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Copying and clearing under the lock keeps changes reported during binding for the next pass.
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    java.lang.String videoCoverUrl = null;
    java.lang.String videoDuration = null;
    com.solbetia.xcfd.model.VideoModel video = this.video;
    java.lang.String videoTitle = null;
    java.lang.String videoPlayCountText = null;
    int videoTime = 0;

    // 0x7 covers all three bits. Example: a field-7 change leaves dirtyFlags at 0x2, so the 0x5
    // block is skipped and only the play count is recomputed and written; a null video counts as 0
    // plays.
    if ((dirtyFlags & 0x7L) != 0) {

        if ((dirtyFlags & 0x5L) != 0) {
            // A null video leaves the time at 0 and the cover and title null; the duration is
            // still formatted from 0.
            if (video != null) {
                // read video.getTime()
                videoTime = video.getTime();
                // read video.getVideo_cover_url()
                videoCoverUrl = video.getVideo_cover_url();
                // read video.getTitle()
                videoTitle = video.getTitle();
            }

            // read TimeUtils2.formatDuration(video.getTime())
            videoDuration = TimeUtils2.formatDuration(videoTime);
        }

        // read NumberFormatUtil.formatCount(video.getPlay_cnt()) + "次播放"
        videoPlayCountText = NumberFormatUtil.formatCount(video != null ? video.getPlay_cnt() : 0) + "次播放";
    }
    if ((dirtyFlags & 0x5L) != 0) {
        VideoModel.loadVideoImage(this.coverView, videoCoverUrl);
        TextViewBindingAdapter.setText(this.durationView, videoDuration);
        TextViewBindingAdapter.setText(this.titleView, videoTitle);
    }
    if ((dirtyFlags & 0x7L) != 0) {
        TextViewBindingAdapter.setText(this.playCountView, videoPlayCountText);
    }
  }

}
