/*
 * Wires two click listeners onto a layout of seven BorderTextView cells: one is shared by the four
 * variety cells and the other by the three risk cells. The variety cells are private fields here,
 * while the risk cells and a next-step button found by resource id live in the base class. The
 * setters mark bits 0x1 and 0x2 and request a rebind. executeBindings clears the bits under the
 * lock and reattaches only the groups whose bit, or the full-refresh bit 0x4, is set. This class
 * attaches no listener to the next-step button.
 */
package com.solbetia.xcfd.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.solbetia.app.R;

public class VarietyBinding extends VarietyBindingBase  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // next_step is the only view found by id, and it takes slot 8, the last of the nine slots.
        sViewsWithIds.put(R.id.next_step, 8);
    }
    /**
     * 0x1 is the variety listener, 0x2 the risk listener and 0x4 a full refresh. The -1 start
     * value is overwritten by invalidateAll in the constructor.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final android.widget.FrameLayout rootLayout;
    @NonNull
    private final com.solbetia.xcfd.ui.widget.BorderTextView varietyOne;
    @NonNull
    private final com.solbetia.xcfd.ui.widget.BorderTextView varietyTwo;
    @NonNull
    private final com.solbetia.xcfd.ui.widget.BorderTextView varietyThree;
    @NonNull
    private final com.solbetia.xcfd.ui.widget.BorderTextView varietyFour;

    public VarietyBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private VarietyBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 8 (next step) is passed first, then slots 5 to 7 as the three risk cells. Slots 1
        // to 4 stay private to this class.
        super(bindingComponent, root, 0
            , (com.solbetia.xcfd.ui.widget.BorderTextView) bindings[8]
            , (com.solbetia.xcfd.ui.widget.BorderTextView) bindings[5]
            , (com.solbetia.xcfd.ui.widget.BorderTextView) bindings[6]
            , (com.solbetia.xcfd.ui.widget.BorderTextView) bindings[7]
            );
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.varietyOne = (com.solbetia.xcfd.ui.widget.BorderTextView) bindings[1];
        this.varietyOne.setTag(null);
        this.varietyTwo = (com.solbetia.xcfd.ui.widget.BorderTextView) bindings[2];
        this.varietyTwo.setTag(null);
        this.varietyThree = (com.solbetia.xcfd.ui.widget.BorderTextView) bindings[3];
        this.varietyThree.setTag(null);
        this.varietyFour = (com.solbetia.xcfd.ui.widget.BorderTextView) bindings[4];
        this.varietyFour.setTag(null);
        // nextStepButton keeps its tag, because only views filled from slots 0 to 7 are cleared.
        this.riskOne.setTag(null);
        this.riskTwo.setTag(null);
        this.riskThree.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Replaces any pending bits with 0x4, which both masks in executeBindings include.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Ids 4 and 23 match the notifyPropertyChanged calls in the two setters. Any other id
            // returns false.
            if (4 == variableId) {
                setOnVarietyClick((android.view.View.OnClickListener) variable);
            }
            else if (23 == variableId) {
                setOnRiskClick((android.view.View.OnClickListener) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    @Override
    public void setOnVarietyClick(@Nullable android.view.View.OnClickListener varietyClickListener) {
        this.varietyClickListener = varietyClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    @Override
    public void setOnRiskClick(@Nullable android.view.View.OnClickListener riskClickListener) {
        this.riskClickListener = riskClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (0 local fields), so there is nothing to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // The snapshot and reset happen under the lock, so a setter called during this pass is
            // picked up by the next one.
            mDirtyFlags = 0;
        }
        android.view.View.OnClickListener varietyClickListener = this.varietyClickListener;
        android.view.View.OnClickListener riskClickListener = this.riskClickListener;
        // 0x5 is the variety bit 0x1 plus 0x4. For example, after only setOnRiskClick the flags
        // are 0x2, so this block is skipped and only the risk cells are updated.
        if ((dirtyFlags & 0x5L) != 0) {
            this.varietyOne.setOnClickListener(varietyClickListener);
            this.varietyTwo.setOnClickListener(varietyClickListener);
            this.varietyThree.setOnClickListener(varietyClickListener);
            this.varietyFour.setOnClickListener(varietyClickListener);
        }
        // 0x6 is the risk bit 0x2 plus 0x4. riskOne to riskThree are the base-class fields filled
        // from slots 5 to 7.
        if ((dirtyFlags & 0x6L) != 0) {
            this.riskOne.setOnClickListener(riskClickListener);
            this.riskTwo.setOnClickListener(riskClickListener);
            this.riskThree.setOnClickListener(riskClickListener);
        }
    }
}
