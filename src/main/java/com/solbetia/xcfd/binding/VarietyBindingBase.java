/*
 * Holds the public handles for the next-step button and three risk cells, plus the two listener
 * fields of the variety layout. The setters are abstract for the concrete binding to implement.
 * The constructor only stores the views passed in.
 */
package com.solbetia.xcfd.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.solbetia.xcfd.ui.widget.BorderTextView;

public abstract class VarietyBindingBase extends ViewDataBinding {
    // views
    @NonNull
    public final BorderTextView nextStepButton;
    @NonNull
    public final BorderTextView riskOne;
    @NonNull
    public final BorderTextView riskTwo;
    @NonNull
    public final BorderTextView riskThree;
    // variables
    protected android.view.View.OnClickListener riskClickListener;
    /**
     * Written by the subclass setters, and executeBindings copies it into a local before attaching
     * it.
     */
    protected android.view.View.OnClickListener varietyClickListener;

    protected VarietyBindingBase(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , com.solbetia.xcfd.ui.widget.BorderTextView nextStepButton
        , com.solbetia.xcfd.ui.widget.BorderTextView riskOne
        , com.solbetia.xcfd.ui.widget.BorderTextView riskTwo
        , com.solbetia.xcfd.ui.widget.BorderTextView riskThree
    ) {
        super(bindingComponent, root, localFieldCount);
        this.nextStepButton = nextStepButton;
        this.riskOne = riskOne;
        this.riskTwo = riskTwo;
        this.riskThree = riskThree;
    }
    /**
     * In VarietyBinding this stores the listener, sets bit 0x2, announces id 23 and requests a
     * rebind.
     */
    public abstract void setOnRiskClick(@Nullable android.view.View.OnClickListener OnRiskClick);
    public abstract void setOnVarietyClick(@Nullable android.view.View.OnClickListener OnVarietyClick);
}
