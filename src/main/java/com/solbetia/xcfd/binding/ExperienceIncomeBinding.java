/*
 * Wires two click listeners onto a layout of eight BorderTextView cells: one listener is shared by
 * the four experience cells and the other by the four income cells. Each setter stores its
 * listener in the base-class field, sets its own dirty bit and asks for a rebind. executeBindings
 * later reads and clears the bits under the object lock. It reattaches only the group whose bit,
 * or the full-refresh bit 0x4, is set. The constructor ends with invalidateAll, so the first pass
 * touches both groups.
 */
package com.solbetia.xcfd.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

public class ExperienceIncomeBinding extends ExperienceIncomeBindingBase  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Bit 0x1 marks the income listener, 0x2 the experience listener and 0x4 a full refresh. The
     * -1 start value is replaced by invalidateAll at the end of the constructor.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final android.widget.FrameLayout rootLayout;

    public ExperienceIncomeBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks for nine slots with neither an id table nor included layouts. The private
        // constructor casts slot 0 to the root FrameLayout and slots 1 to 8 to the cells.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ExperienceIncomeBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 local fields because neither variable is observed. Slots 1 to 4 become the
        // experience cells and slots 5 to 8 the income cells, in that order.
        super(bindingComponent, root, 0
            , (com.solbetia.xcfd.ui.widget.BorderTextView) bindings[1]
            , (com.solbetia.xcfd.ui.widget.BorderTextView) bindings[2]
            , (com.solbetia.xcfd.ui.widget.BorderTextView) bindings[3]
            , (com.solbetia.xcfd.ui.widget.BorderTextView) bindings[4]
            , (com.solbetia.xcfd.ui.widget.BorderTextView) bindings[5]
            , (com.solbetia.xcfd.ui.widget.BorderTextView) bindings[6]
            , (com.solbetia.xcfd.ui.widget.BorderTextView) bindings[7]
            , (com.solbetia.xcfd.ui.widget.BorderTextView) bindings[8]
            );
        // Every view filled from a slot, root included, has its tag cleared once the reference is
        // held.
        this.experienceOne.setTag(null);
        this.experienceTwo.setTag(null);
        this.experienceThree.setTag(null);
        this.experienceFour.setTag(null);
        this.incomeOne.setTag(null);
        this.incomeTwo.setTag(null);
        this.incomeThree.setTag(null);
        this.incomeFour.setTag(null);
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        // setRootTag links the root view back to this binding before the first rebind is
        // requested.
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so any pending bits are replaced by 0x4. Both masks in
                // executeBindings include 0x4.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Only this binding's own bits count, because there are no included layouts to
            // consult.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Any id other than 5 and 6 returns false, so the caller learns the variable is not part
        // of this layout. A value of the wrong type fails the cast with ClassCastException.
        boolean variableSet = true;
            if (5 == variableId) {
                setOnIncomeClick((android.view.View.OnClickListener) variable);
            }
            else if (6 == variableId) {
                setOnExperienceClick((android.view.View.OnClickListener) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    @Override
    public void setOnIncomeClick(@Nullable android.view.View.OnClickListener OnIncomeClick) {
        // Null is accepted and clears the four income cells' listeners on the next pass.
        this.incomeClickListener = OnIncomeClick;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    @Override
    public void setOnExperienceClick(@Nullable android.view.View.OnClickListener OnExperienceClick) {
        this.experienceClickListener = OnExperienceClick;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, because no field is observed, which matches the 0 local fields passed to
        // the base constructor.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The snapshot and reset happen under the lock, so a setter running during the pass
            // sets bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.view.View.OnClickListener incomeClickListener = this.incomeClickListener;
        android.view.View.OnClickListener experienceClickListener = this.experienceClickListener;
        // 0x6 is the experience bit 0x2 plus full refresh 0x4. For example, after only
        // setOnIncomeClick the flags are 0x1, this test fails and the experience cells are left
        // untouched.
        if ((dirtyFlags & 0x6L) != 0) {
            this.experienceOne.setOnClickListener(experienceClickListener);
            this.experienceTwo.setOnClickListener(experienceClickListener);
            this.experienceThree.setOnClickListener(experienceClickListener);
            this.experienceFour.setOnClickListener(experienceClickListener);
        }
        // 0x5 is the income bit 0x1 plus 0x4. The same listener instance goes onto all four income
        // cells.
        if ((dirtyFlags & 0x5L) != 0) {
            this.incomeOne.setOnClickListener(incomeClickListener);
            this.incomeTwo.setOnClickListener(incomeClickListener);
            this.incomeThree.setOnClickListener(incomeClickListener);
            this.incomeFour.setOnClickListener(incomeClickListener);
        }
    }
}
