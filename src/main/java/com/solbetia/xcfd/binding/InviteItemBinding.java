/*
 * Binds one invite row. It takes the invite's bonus transaction and shows its total deposit volume
 * in amountView and its settlement amount in settlementView. setInvite and invalidateAll raise
 * bits in mDirtyFlags and request a rebind; executeBindings consumes them and rewrites both texts
 * together. No fields are observed, so the texts change only when an invite is set again or the
 * binding is invalidated.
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
import com.solbetia.xcfd.model.InviteEntity;

public class InviteItemBinding extends AbstractInviteBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // The two layouts are mapped by id into slots 3 and 4 for the superclass; slots 1 and 2
        // are the text views found by binding tag.
        sViewsWithIds.put(R.id.ll_1, 3);
        sViewsWithIds.put(R.id.ll_2, 4);
    }
    // views
    @NonNull
    private final ConstraintLayout layout;
    @NonNull
    private final TextView amountView;
    @NonNull
    private final TextView settlementView;

    public InviteItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private InviteItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means nothing is observed, which matches onFieldChange
        // returning false.
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[3]
            , (LinearLayout) bindings[4]
        );
        this.layout = (ConstraintLayout) bindings[0];
        this.layout.setTag(null);
        this.amountView = (TextView) bindings[1];
        this.amountView.setTag(null);
        this.settlementView = (TextView) bindings[2];
        this.settlementView.setTag(null);
        setRootTag(root);
        // rebind dirty flags
        invalidateAll();
    }
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is within the 0x3 mask checked in executeBindings. So the constructor's pass
                // writes both views even with no invite, showing zero values.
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
        // 13 is the only variable id this row takes.
        if (13 == variableId) {
            setInvite((InviteEntity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setInvite(@Nullable InviteEntity Invite) {
        mInvite = Invite;
        synchronized(this) {
            // 0x1 marks a new invite; the pass treats it the same as 0x2, since either bit
            // rewrites both texts.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Snapshotting and clearing the flags under the lock means a setter running during
            // binding schedules another pass instead of being dropped.
            mDirtyFlags = 0;
        }
        com.solbetia.xcfd.model.InviteEntity Invite = mInvite;
        long inviteFlags = dirtyFlags & 0x3l;
        com.solbetia.xcfd.model.BonusTransactionModel bonusTransaction = null;
        java.lang.String totalDepositVolumeText = null;
        java.lang.String settlementAmountText;

        if (inviteFlags != 0) {
            // A null invite, or an invite without a bonus transaction, leaves both amounts at 0.0.
            // The row then shows formatted zeros rather than empty text.
            if (Invite != null) {
                bonusTransaction = Invite.bonusTransaction;
            }
            double bonusTransactionSettlementAmount = 0.0;
            double bonusTransactionTotalDepositVolume;
            if (bonusTransaction != null) {
                bonusTransactionSettlementAmount = bonusTransaction.settlement_amount;
                bonusTransactionTotalDepositVolume = bonusTransaction.total_deposit_volume;
            }
            else {
                bonusTransactionTotalDepositVolume = 0.0;
            }
            // The settlement goes through formatSigned and the volume through formatDecimal, each
            // with argument 2.
            settlementAmountText = com.solbetia.xcfd.util.NumberFormatUtil.formatSigned(true, 2,
                    Double.valueOf(bonusTransactionSettlementAmount));
            totalDepositVolumeText = com.solbetia.xcfd.util.NumberFormatUtil.formatDecimal(2,
                    Double.valueOf(bonusTransactionTotalDepositVolume));
        }
        else {
            settlementAmountText = null;
        }

        // Both texts are set together whenever either bit is present.
        if (inviteFlags != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.amountView, totalDepositVolumeText);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.settlementView, settlementAmountText);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
