/*
 * Base for invite bonus rows. It holds the header text, status icon and status text views plus the
 * InviteEntity in mInvite. A subclass constructor must pass the views in the order icon, header,
 * status, which differs from the field order, and must supply its own setter for mInvite.
 */
package com.solbetia.xcfd.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;

import com.solbetia.xcfd.model.InviteEntity;

public abstract class InviteBonusBaseBinding extends ViewDataBinding {
    // views
    @NonNull
    public final android.widget.TextView headerText;
    @NonNull
    public final android.widget.ImageView statusIcon;
    @NonNull
    public final android.widget.TextView statusText;
    // variables
    protected InviteEntity mInvite;

    protected InviteBonusBaseBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , android.widget.ImageView statusIcon
        , android.widget.TextView headerText
        , android.widget.TextView statusText
    ) {
        super(bindingComponent, root, localFieldCount);
        this.statusIcon = statusIcon;
        this.headerText = headerText;
        this.statusText = statusText;
    }

}
