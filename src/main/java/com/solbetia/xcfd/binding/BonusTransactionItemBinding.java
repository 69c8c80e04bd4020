/*
 * Binds one bonus transaction row into the status, remark, total and settlement views.
 * setBonusTransaction or invalidateAll sets a bit in mDirtyFlags and requests a rebind.
 * executeBindings takes and clears the bits, reads the transaction's status, remark, deposit
 * volume and settlement amount, and writes every output together. Nothing is observed, so later
 * edits to the transaction object show only after it is set again or the binding is invalidated.
 */
package com.solbetia.xcfd.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.model.BonusTransactionModel;
import com.solbetia.xcfd.ui.widget.BorderTextView;

public class BonusTransactionItemBinding extends BonusTransactionBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // These three views are mapped by id into slots 5 to 7 and passed to the superclass; slots
        // 1 to 4 come from binding tags.
        sViewsWithIds.put(R.id.ll_1, 5);
        sViewsWithIds.put(R.id.ll_2, 6);
        sViewsWithIds.put(R.id.tv_usd_bonus, 7);
    }
    // views
    @NonNull
    private final ConstraintLayout layout;
    @NonNull
    private final TextView remarkView;
    @NonNull
    private final TextView totalView;
    @NonNull
    public final TextView settlementView;

    public BonusTransactionItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private BonusTransactionItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields means this row registers no observable, which matches onFieldChange
        // always returning false.
        super(bindingComponent, root, 0
            , (BorderTextView) bindings[1]
            , (LinearLayout) bindings[5]
            , (LinearLayout) bindings[6]
            , (TextView) bindings[7]
        );
        // The superclass assigns statusView from slot 1, so its tag can only be cleared after
        // super returns.
        this.statusView.setTag(null);
        this.layout = (ConstraintLayout) bindings[0];
        this.layout.setTag(null);
        this.remarkView = (TextView) bindings[2];
        this.remarkView.setTag(null);
        this.totalView = (TextView) bindings[3];
        this.totalView.setTag(null);
        this.settlementView = (TextView) bindings[4];
        this.settlementView.setTag(null);
        setRootTag(root);
        // rebind dirty flags
        invalidateAll();
    }
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 falls inside the 0x3 mask, so the first pass binds every view even before a
                // transaction is set. It shows zero amounts and no status text.
                mDirtyFlags = 0x2L;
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
        // 26 is the only variable id accepted here; any other returns false.
        if (26 == variableId) {
            setBonusTransaction((BonusTransactionModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setBonusTransaction(@Nullable BonusTransactionModel BonusTransaction) {
        this.bonusTransaction = BonusTransaction;
        synchronized(this) {
            // 0x1 is the only bit a setter raises; 0x2 comes only from invalidateAll.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Taking and clearing the flags under the lock keeps a concurrent set from being lost;
            // it will raise a new bit and another pass.
            mDirtyFlags = 0;
        }
        com.solbetia.xcfd.model.BonusTransactionModel bonusTransaction = this.bonusTransaction;
        long modelFlags = dirtyFlags & 0x3l;
        int status;
        java.lang.String remark;
        boolean hasBonusTransaction;
        java.lang.String totalDepositVolumeSb;
        java.lang.String settlementAmountSb;

        if (modelFlags != 0) {
            double totalDepositVolume = 0.0;
            double settlementAmount;
            // A null transaction gives status 0, a null remark and zero amounts.
            if (bonusTransaction != null) {
                status = bonusTransaction.status;
                remark = bonusTransaction.remark;
                totalDepositVolume = bonusTransaction.total_deposit_volume;
                settlementAmount = bonusTransaction.settlement_amount;
            }
            else {
                settlementAmount = 0.0;
                status = 0;
                remark = null;
            }
            // 0x8 and 0x4 are set only on this local copy, to pick the status text branch. They
            // are never stored back into mDirtyFlags.
            hasBonusTransaction = bonusTransaction != null;
            if (modelFlags != 0) {
                if (hasBonusTransaction) {
                    dirtyFlags |= 0x8L;
                }
                else {
                    dirtyFlags |= 0x4L;
                }
            }
            totalDepositVolumeSb = com.solbetia.xcfd.util.NumberFormatUtil.formatDecimal(2, Double.valueOf(totalDepositVolume));
            settlementAmountSb = com.solbetia.xcfd.util.NumberFormatUtil.formatSigned(true, 2, Double.valueOf(settlementAmount));
        }
        else {
            settlementAmountSb = null;
            totalDepositVolumeSb = null;
            status = 0;
            remark = null;
            hasBonusTransaction = false;
        }
        // With a transaction present, the status text is a fixed label followed by
        // getStatusName(). For example, setting a non-null transaction raises 0x1 and the pass
        // adds 0x8, so the label is built. A null transaction adds 0x4 instead, and statusText
        // stays null.
        java.lang.String statusText = (dirtyFlags & 0x8L) != 0
                ? "本月奖励" + (bonusTransaction != null ? bonusTransaction.getStatusName() : null)
                : null;
        long bindFlags = dirtyFlags & 0x3l;
        // Ensures no status text is shown when nothing is being bound or the transaction is null.
        if (bindFlags == 0 || !hasBonusTransaction) {
            statusText = null;
        }
        // batch finished

        if (bindFlags != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.statusView, statusText);
            // The status code also goes to loadTransactionDetailIco for the same status view, so
            // text and icon change in the same pass.
            com.solbetia.xcfd.model.BonusTransactionModel.loadTransactionDetailIco(this.statusView, status);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.remarkView, remark);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.totalView, totalDepositVolumeSb);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.settlementView, settlementAmountSb);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
