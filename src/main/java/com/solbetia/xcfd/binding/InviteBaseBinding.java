/*
 * Base binding for invite layouts that show a user. It holds the avatar, the name row, the name,
 * authorization and date texts passed in by a subclass constructor, and the InviteEntity in
 * mInvite that the subclass reads when binding. No setter is declared here, so a subclass must
 * supply one that fills mInvite.
 */
package com.solbetia.xcfd.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;

import com.solbetia.xcfd.model.InviteEntity;

public abstract class InviteBaseBinding extends ViewDataBinding {
    // views
    @NonNull
    public final com.solbetia.xcfd.ui.widget.CircleImageView avatar;
    @NonNull
    public final android.widget.TextView authText;
    @NonNull
    public final android.widget.TextView dateText;
    @NonNull
    public final android.widget.LinearLayout nameLayout;
    @NonNull
    public final android.widget.TextView nameText;
    // variables
    protected InviteEntity mInvite;

    /**
     * The parameter order (avatar, name row, name, authorization, date) is the order a subclass
     * must use when pulling views from its mapped array.
     */
    protected InviteBaseBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , com.solbetia.xcfd.ui.widget.CircleImageView avatar
        , android.widget.LinearLayout nameLayout
        , android.widget.TextView nameText
        , android.widget.TextView authText
        , android.widget.TextView dateText
    ) {
        super(bindingComponent, root, localFieldCount);
        this.avatar = avatar;
        this.nameLayout = nameLayout;
        this.nameText = nameText;
        this.authText = authText;
        this.dateText = dateText;
    }

}
