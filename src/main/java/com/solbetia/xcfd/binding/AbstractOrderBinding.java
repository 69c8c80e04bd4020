/*
 * Base binding for an order row. It holds non-null references to the avatar, average price, user
 * name and time views, passed once through the constructor, plus the order model to be bound into
 * them.
 */
package com.solbetia.xcfd.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.solbetia.xcfd.model.OrderModel;
import com.solbetia.xcfd.ui.widget.CircleImageView;

public abstract class AbstractOrderBinding extends ViewDataBinding {

    @NonNull
    public final CircleImageView avatarView;
    @NonNull
    public final TextView avgPriceView;
    @NonNull
    public final TextView userNameView;
    @NonNull
    public final TextView timeView;

    protected OrderModel mOrder;

    protected AbstractOrderBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , CircleImageView avatarView
        , TextView avgPriceView
        , TextView userNameView
        , TextView timeView
    ) {
        // The base class must be built before the final view fields can be assigned.
        // _localFieldCount tells it how many observable objects the subclass will register.
        super(_bindingComponent, _root, _localFieldCount);
        this.avatarView = avatarView;
        this.avgPriceView = avgPriceView;
        this.userNameView = userNameView;
        this.timeView = timeView;
    }

}
