/*
 * Base type for a data-bound video list row: it keeps the cover container and title views handed
 * in by a subclass constructor, plus a video field that VideoItemBinding's setVideo writes and its
 * executeBindings reads.
 */
package com.solbetia.xcfd.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solbetia.xcfd.model.VideoModel;

public abstract class AbstractVideoItemBinding extends ViewDataBinding {

    @NonNull
    public final FrameLayout coverContainer;
    @NonNull
    public final TextView titleView;
    protected VideoModel video;

    protected AbstractVideoItemBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, FrameLayout coverContainer, TextView titleView) {
        super(bindingComponent, root, localFieldCount);
        this.coverContainer = coverContainer;
        this.titleView = titleView;
    }
}
