/*
 * Common base for gift order bindings. It keeps nine view references that a subclass constructor
 * pulls from its mapped bindings array, plus the GiftOrderModel held in mGiftOrder. Callers can
 * set the order through the abstract setGiftOrder without knowing which concrete layout class they
 * hold, and the subclass decides which views get rebound.
 */
package com.solbetia.xcfd.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.solbetia.xcfd.model.GiftOrderModel;

public abstract class GiftOrderBaseBinding extends ViewDataBinding {
    // views
    @NonNull
    public final android.widget.ImageButton backButton;
    @NonNull
    public final android.widget.TextView toServiceText;
    @NonNull
    public final com.solbetia.xcfd.ui.widget.BorderTextView iKnowButton;
    @NonNull
    public final android.widget.TextView dateText;
    @NonNull
    public final android.widget.ImageView iconImage;
    @NonNull
    public final android.widget.LinearLayout topLayout;
    @NonNull
    public final android.widget.TextView nameText;
    @NonNull
    public final android.widget.TextView typeNameText;
    @NonNull
    public final android.widget.TextView statusText;
    // variables
    protected GiftOrderModel mGiftOrder;

    /**
     * The parameters arrive in a different order from the field declarations. A subclass must pass
     * each array element in this parameter order; a swapped pair of TextViews would still compile
     * but would show the wrong text.
     */
    protected GiftOrderBaseBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , android.widget.ImageButton backButton
        , android.widget.ImageView iconImage
        , android.widget.LinearLayout topLayout
        , android.widget.TextView nameText
        , com.solbetia.xcfd.ui.widget.BorderTextView iKnowButton
        , android.widget.TextView dateText
        , android.widget.TextView statusText
        , android.widget.TextView toServiceText
        , android.widget.TextView typeNameText
    ) {
        super(bindingComponent, root, localFieldCount);
        this.backButton = backButton;
        this.iconImage = iconImage;
        this.topLayout = topLayout;
        this.nameText = nameText;
        this.iKnowButton = iKnowButton;
        this.dateText = dateText;
        this.statusText = statusText;
        this.toServiceText = toServiceText;
        this.typeNameText = typeNameText;
    }
    /**
     * An implementation is expected to store the model in mGiftOrder and request a rebind so the
     * views pick it up.
     */
    public abstract void setGiftOrder(@Nullable GiftOrderModel giftOrder);

}
