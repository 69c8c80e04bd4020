/*
 * Declares the data binding for a withdrawal-notes layout. Concrete subclasses pass every view of
 * the layout into the protected constructor, which stores them in public final fields so callers
 * reach views without lookups. The three bound values (the notes record, the click listener and
 * the user) live in protected fields for subclasses, which implement the abstract setters and turn
 * these values into view state.
 */
package com.solbetia.xcfd.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbetia.xcfd.model.ModelWithdrawNotes;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.ui.widget.BorderLayout;
import com.solbetia.xcfd.ui.widget.CircleImageView;

/**
 * Base binding for a withdrawal-notes row: its views, in the order the subclass passes them, and
 * the bound notes, user and click listener.
 */
public abstract class AbstractWithdrawNotesBinding extends ViewDataBinding {

    @NonNull
    public final BorderLayout borderLayout;
    @NonNull
    public final LinearLayout bottomLayout;
    @NonNull
    public final FrameLayout detailLayout;
    @NonNull
    public final CircleImageView avatarView;
    @NonNull
    public final ImageView inviteImage;
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final LinearLayout shareContentLayout;
    @NonNull
    public final TextView amountView;
    @NonNull
    public final TextView detailView;
    @NonNull
    public final TextView wechatButton;
    @NonNull
    public final TextView nameView;
    @NonNull
    public final TextView copyButton;
    @NonNull
    public final TextView statusView;
    @NonNull
    public final TextView timeView;
    @NonNull
    public final TextView momentsButton;
    @NonNull
    public final TextView downloadButton;
    @NonNull
    public final View bgView;

    /**
     * Bound notes record, kept for subclass bindings to read; the setter accepts null.
     */
    protected ModelWithdrawNotes.WithdrawsNotes withdrawsNotes;
    /**
     * Listener bound to the clickable views of the row, as the subclass wires it; may be null.
     */
    protected View.OnClickListener clickListener;
    /**
     * Bound user, read by subclass bindings; may be null.
     */
    protected UserModel user;

    /**
     * Arguments are assigned one for one by position. A subclass that passes two views of the same
     * type in swapped order, such as two of the many TextViews, compiles but fills the wrong
     * fields.
     */
    protected AbstractWithdrawNotesBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , BorderLayout borderLayout
        , LinearLayout bottomLayout
        , FrameLayout detailLayout
        , CircleImageView avatarView
        , ImageView inviteImage
        , ConstraintLayout rootLayout
        , LinearLayout shareContentLayout
        , TextView amountView
        , TextView detailView
        , TextView wechatButton
        , TextView nameView
        , TextView copyButton
        , TextView statusView
        , TextView timeView
        , TextView momentsButton
        , TextView downloadButton
        , View bgView
    ) {
        // The binding component, root view and count of observed local fields go to
        // ViewDataBinding before any view field is stored.
        super(_bindingComponent, _root, _localFieldCount);
        this.borderLayout = borderLayout;
        this.bottomLayout = bottomLayout;
        this.detailLayout = detailLayout;
        this.avatarView = avatarView;
        this.inviteImage = inviteImage;
        this.rootLayout = rootLayout;
        this.shareContentLayout = shareContentLayout;
        this.amountView = amountView;
        this.detailView = detailView;
        this.wechatButton = wechatButton;
        this.nameView = nameView;
        this.copyButton = copyButton;
        this.statusView = statusView;
        this.timeView = timeView;
        this.momentsButton = momentsButton;
        this.downloadButton = downloadButton;
        this.bgView = bgView;
    }

    /**
     * Accepts null; what a null record shows is decided by the subclass.
     */
    public abstract void setWithdrawsNotes(@Nullable ModelWithdrawNotes.WithdrawsNotes withdrawsNotes);

    /**
     * Accepts null, which leaves the row's views without a click handler as far as the subclass
     * binds it.
     */
    public abstract void setOnClickListener(@Nullable View.OnClickListener onClickListener);

    /**
     * Accepts null; the subclass decides what a missing user shows.
     */
    public abstract void setUser(@Nullable UserModel user);
}
