/*
 * Base binding for an invite row. It keeps two non-null layout references passed in by a subclass
 * constructor, plus the invite entity whose bonus figures InviteItemBinding writes into its own
 * text views.
 */
package com.solbetia.xcfd.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;

import com.solbetia.xcfd.model.InviteEntity;

public abstract class AbstractInviteBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout layoutOne;
    @NonNull
    public final LinearLayout layoutTwo;

    /**
     * Set by InviteItemBinding.setInvite; it may be null.
     */
    protected InviteEntity mInvite;

    protected AbstractInviteBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , LinearLayout layoutOne
        , LinearLayout layoutTwo
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.layoutOne = layoutOne;
        this.layoutTwo = layoutTwo;
    }

}
