/*
 * Base binding for a bonus deposit row. It holds non-null references to the avatar, name layout,
 * name, settlement and deposit views, which a subclass constructor passes in once. It also holds
 * the deposit model that the subclass binds into those views.
 */
package com.solbetia.xcfd.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbetia.xcfd.model.BonusTransactionDepositModel;
import com.solbetia.xcfd.ui.widget.CircleImageView;

public abstract class AbstractBonusTransactionDepositBinding extends ViewDataBinding {

    @NonNull
    public final CircleImageView avatarView;
    @NonNull
    public final LinearLayout nameLayout;
    @NonNull
    public final TextView nameView;
    @NonNull
    public final TextView settlementView;
    @NonNull
    public final TextView depositView;

    /**
     * Bound deposit model, set by the subclass setter and read on every rebind. It may be null;
     * BonusTransactionDepositItemBinding then shows zero amounts and no user.
     */
    protected BonusTransactionDepositModel mModel;

    protected AbstractBonusTransactionDepositBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , CircleImageView avatarView
        , LinearLayout nameLayout
        , TextView nameView
        , TextView settlementView
        , TextView depositView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.avatarView = avatarView;
        this.nameLayout = nameLayout;
        this.nameView = nameView;
        this.settlementView = settlementView;
        this.depositView = depositView;
    }

}
