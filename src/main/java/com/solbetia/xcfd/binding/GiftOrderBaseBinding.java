package com.solbetia.xcfd.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.solbetia.xcfd.model.GiftOrderModel;

/**
 * Holds the views shared by gift order layouts; subclasses bind a GiftOrderModel through
 * setGiftOrder.
 */
public abstract class GiftOrderBaseBinding extends ViewDataBinding {
    // views
    @NonNull
    public final android.widget.ImageButton actionButton;
    @NonNull
    public final android.widget.TextView amountText;
    @NonNull
    public final com.solbetia.xcfd.ui.widget.BorderTextView borderText;
    @NonNull
    public final android.widget.TextView dateText;
    @NonNull
    public final android.widget.ImageView iconImage;
    @NonNull
    public final android.widget.LinearLayout infoLayout;
    @NonNull
    public final android.widget.TextView nameText;
    @NonNull
    public final android.widget.TextView remarkText;
    @NonNull
    public final android.widget.TextView statusText;
    // variables
    protected GiftOrderModel mGiftOrder;

    /**
     * The views arrive already cast from the subclass's bindings array; localFieldCount is the
     * number of observable slots the subclass uses.
     */
    protected GiftOrderBaseBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , android.widget.ImageButton actionButton
        , android.widget.ImageView iconImage
        , android.widget.LinearLayout infoLayout
        , android.widget.TextView nameText
        , com.solbetia.xcfd.ui.widget.BorderTextView borderText
        , android.widget.TextView dateText
        , android.widget.TextView statusText
        , android.widget.TextView amountText
        , android.widget.TextView remarkText
    ) {
        super(bindingComponent, root, localFieldCount);
        this.actionButton = actionButton;
        this.iconImage = iconImage;
        this.infoLayout = infoLayout;
        this.nameText = nameText;
        this.borderText = borderText;
        this.dateText = dateText;
        this.statusText = statusText;
        this.amountText = amountText;
        this.remarkText = remarkText;
    }
    /**
     * Subclasses store the order in mGiftOrder and schedule a rebind.
     */
    public abstract void setGiftOrder(@Nullable GiftOrderModel giftOrder);

}
