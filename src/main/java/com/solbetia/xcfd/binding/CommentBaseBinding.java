/*
 * The three view references are received once from a subclass constructor and never reassigned. No
 * setter for mComment is declared here, so a subclass must provide one.
 */
package com.solbetia.xcfd.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;

import com.solbetia.xcfd.model.CommentModel;

/**
 * Holds the avatar, name and time views shared by comment layouts; subclasses bind the
 * CommentModel held in mComment.
 */
public abstract class CommentBaseBinding extends ViewDataBinding {
    // views
    @NonNull
    public final com.solbetia.xcfd.ui.widget.CircleImageView avatar;
    @NonNull
    public final android.widget.TextView timeText;
    @NonNull
    public final android.widget.TextView nameText;
    // variables
    protected CommentModel mComment;

    /**
     * localFieldCount goes straight to ViewDataBinding and fixes how many observable slots a
     * subclass may use with updateRegistration.
     */
    protected CommentBaseBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , com.solbetia.xcfd.ui.widget.CircleImageView avatar
        , android.widget.TextView nameText
        , android.widget.TextView timeText
    ) {
        super(bindingComponent, root, localFieldCount);
        this.avatar = avatar;
        this.nameText = nameText;
        this.timeText = timeText;
    }

}
