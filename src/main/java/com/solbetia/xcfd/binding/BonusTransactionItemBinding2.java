/*
 * Binds one InviteEntity to a row that shows a header text and the status of the entity's bonus
 * transaction. setInvite, called directly or through setVariable with id 13, stores the entity,
 * sets bit 0x1 in dirtyFlags and schedules a rebind. The data binding runtime then calls
 * executeBindings, which takes a snapshot of the flags, clears them and writes the header, status
 * text, status colour and status icon into the views. Bit 0x2 is the full-refresh bit set by
 * invalidateAll, so the first pass after construction writes every view.
 */
package com.solbetia.xcfd.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;

import com.solbetia.xcfd.model.BonusTransactionModel;
import com.solbetia.xcfd.model.InviteEntity;

public class BonusTransactionItemBinding2 extends InviteBonusBaseBinding  {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds = null;
    // views
    @NonNull
    private final ConstraintLayout constraintLayout;

    /**
     * Pending-change bits: 0x1 means a new invite and 0x2 means a full refresh. Every read and
     * write happens inside synchronized(this). The constructor's invalidateAll replaces the
     * initial -1 with 0x2.
     */
    private long dirtyFlags = -1;
    public BonusTransactionItemBinding2(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree and fills an array of 4 slots found through binding
        // tags, because viewsWithIds is null: 0 is the root ConstraintLayout, 1 the header, 2 the
        // status text and 3 the status icon.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, includes, viewsWithIds));
    }
    private BonusTransactionItemBinding2(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        // Each bound view's tag is cleared once mapBindings has used it to locate the view.
        this.statusIcon.setTag(null);
        this.constraintLayout = (ConstraintLayout) bindings[0];
        this.constraintLayout.setTag(null);
        this.headerText.setTag(null);
        this.statusText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 13 is the generated id of the invite variable. Any other id returns false, which tells
        // the caller this layout has no such variable.
        if (13 == variableId) {
            setInvite((com.solbetia.xcfd.model.InviteEntity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setInvite(@Nullable com.solbetia.xcfd.model.InviteEntity invite) {
        this.mInvite = invite;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        // Observers of this binding hear that the invite property changed. requestRebind then
        // schedules executeBindings instead of running it immediately.
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and zeroed inside the lock. A setInvite that arrives during the
        // pass therefore sets fresh bits and causes another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        InviteEntity invite = this.mInvite;
        int bonusTransactionStatus = 0;
        String bonusTransactionStatusName = null;
        String invite1Header = null;
        boolean bonusTransactionJavaLangObjectNull = false;
        int bonusTransactionJavaLangObjectNullInt0View8 = 0;
        BonusTransactionModel invite1BonusTransaction = null;

        // 0x3 covers both a new invite and a full refresh. With a null invite every local keeps
        // its default: the header and status text are cleared, status 0 is passed to the loaders
        // and the icon is set to GONE.
        if ((dirtyFlags & 0x3L) != 0) {


                if (invite != null) {
                    // read invite.bonusTransaction
                    invite1BonusTransaction = invite.bonusTransaction;
                    // read invite.header
                    invite1Header = invite.header;
                }


                // read invite.bonusTransaction != null
                bonusTransactionJavaLangObjectNull = (invite1BonusTransaction) != (null);
                // The branch bits are written only to the local copy and steer the rest of this
                // pass. Example: the constructor's 0x2 plus setInvite's 0x1 gives 0x3. If the
                // entity has a transaction, the non-null branch turns this into 0x2B, so the 0x8
                // test below passes and the status name is read.
                if((dirtyFlags & 0x3L) != 0) {
                    if(bonusTransactionJavaLangObjectNull) {
                            dirtyFlags |= 0x8L;
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                            dirtyFlags |= 0x10L;
                    }
                }

                if (invite1BonusTransaction != null) {
                    // read invite.bonusTransaction.status
                    bonusTransactionStatus = invite1BonusTransaction.status;
                }
                    // read invite.bonusTransaction != null ? View.VISIBLE : View.GONE
                    bonusTransactionJavaLangObjectNullInt0View8 = ((bonusTransactionJavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // 0x8 is set only in the non-null branch above, so getStatusName runs only when the
        // transaction exists.
        if ((dirtyFlags & 0x8L) != 0) {

                if (invite1BonusTransaction != null) {
                    // read invite.bonusTransaction.statusName
                    bonusTransactionStatusName = invite1BonusTransaction.getStatusName();
                }
        }
        // All five view writes share the 0x3 gate, so a rebind rewrites the whole row rather than
        // single views.
        if ((dirtyFlags & 0x3L) != 0) {
            this.statusIcon.setVisibility(bonusTransactionJavaLangObjectNullInt0View8);
            BonusTransactionModel.loadStatusIco(this.statusIcon, bonusTransactionStatus);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.headerText, invite1Header);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.statusText, bonusTransactionStatusName);
            BonusTransactionModel.loadStatusColor(this.statusText, bonusTransactionStatus);
        }
    }

    /**
     * No observable is registered, since the local field count is 0, so this callback has nothing
     * to handle. A change made inside the invite object appears only after setInvite or
     * invalidateAll runs again.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
