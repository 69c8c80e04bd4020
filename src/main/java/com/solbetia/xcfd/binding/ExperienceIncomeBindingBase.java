/*
 * Declares the public view handles and the two listener variables for the experience/income
 * layout, and leaves the setters abstract for the concrete binding. The constructor only stores
 * the eight cells it is given and hands the root and local field count to ViewDataBinding. It does
 * no lookup or listener wiring itself.
 */
package com.solbetia.xcfd.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.solbetia.xcfd.ui.widget.BorderTextView;

public abstract class ExperienceIncomeBindingBase extends ViewDataBinding {
    // views
    @NonNull
    public final BorderTextView experienceOne;
    @NonNull
    public final BorderTextView experienceTwo;
    @NonNull
    public final BorderTextView experienceThree;
    @NonNull
    public final BorderTextView experienceFour;
    @NonNull
    public final BorderTextView incomeOne;
    @NonNull
    public final BorderTextView incomeTwo;
    @NonNull
    public final BorderTextView incomeThree;
    @NonNull
    public final BorderTextView incomeFour;
    // variables
    protected android.view.View.OnClickListener incomeClickListener;
    protected android.view.View.OnClickListener experienceClickListener;

    protected ExperienceIncomeBindingBase(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , com.solbetia.xcfd.ui.widget.BorderTextView experienceOne
        , com.solbetia.xcfd.ui.widget.BorderTextView experienceTwo
        , com.solbetia.xcfd.ui.widget.BorderTextView experienceThree
        , com.solbetia.xcfd.ui.widget.BorderTextView experienceFour
        , com.solbetia.xcfd.ui.widget.BorderTextView incomeOne
        , com.solbetia.xcfd.ui.widget.BorderTextView incomeTwo
        , com.solbetia.xcfd.ui.widget.BorderTextView incomeThree
        , com.solbetia.xcfd.ui.widget.BorderTextView incomeFour
    ) {
        // localFieldCount is the number of observable slots the subclass registers, and the shown
        // subclass passes 0.
        super(bindingComponent, root, localFieldCount);
        this.experienceOne = experienceOne;
        this.experienceTwo = experienceTwo;
        this.experienceThree = experienceThree;
        this.experienceFour = experienceFour;
        this.incomeOne = incomeOne;
        this.incomeTwo = incomeTwo;
        this.incomeThree = incomeThree;
        this.incomeFour = incomeFour;
    }
    /**
     * In ExperienceIncomeBinding this stores the listener, sets bit 0x1 and requests a rebind. The
     * experience setter does the same with bit 0x2.
     */
    public abstract void setOnIncomeClick(@Nullable android.view.View.OnClickListener OnIncomeClick);
    public abstract void setOnExperienceClick(@Nullable android.view.View.OnClickListener OnExperienceClick);
}
