/*
 * Binds one bonus deposit row. The deposit model supplies a formatted deposit volume and a
 * settlement derived from that volume and the model's settlement ratio, and the model's user
 * supplies the name and avatar. Setters and user change callbacks only set bits in mDirtyFlags and
 * request a rebind. executeBindings later takes and clears those bits under the lock and updates
 * only the views whose masks they hit. The user is observed through local field slot 0 and
 * re-registered on each pass, so its property changes come back through onFieldChange.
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
import com.solbetia.xcfd.model.BonusTransactionDepositModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.ui.widget.CircleImageView;

public class BonusTransactionDepositItemBinding extends AbstractBonusTransactionDepositBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Puts the name layout, found by id, in slot 5 of the bindings array. mapBindings fills
        // slot 0 with the root and slots 1 to 4 with the views found by their binding tags.
        sViewsWithIds.put(R.id.ll_name, 5);
    }
    // views
    @NonNull
    private final ConstraintLayout layout;

    public BonusTransactionDepositItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots cover the root, the four bound views and the name layout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private BonusTransactionDepositItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves the single observer slot used for the model's user.
        super(bindingComponent, root, 1
            , (CircleImageView) bindings[1]
            , (LinearLayout) bindings[5]
            , (TextView) bindings[2]
            , (TextView) bindings[4]
            , (TextView) bindings[3]
        );
        // Clears the binding tags mapBindings used to find each view; setRootTag then marks the
        // root with this binding.
        this.avatarView.setTag(null);
        this.layout = (ConstraintLayout) bindings[0];
        this.layout.setTag(null);
        this.nameView.setTag(null);
        this.settlementView.setTag(null);
        this.depositView.setTag(null);
        setRootTag(root);
        // rebind dirty flags
        invalidateAll();
    }
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 alone passes every mask in executeBindings, so the first pass fills all
                // four views.
                mDirtyFlags = 0x10l;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the 0x10 set at construction, means a binding pass is still
            // owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 17 is the only variable id this row accepts. Other ids return false so the caller can
        // tell nothing was set.
        if (17 == variableId) {
            setBonusTransactionDeposit((BonusTransactionDepositModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setBonusTransactionDeposit(@Nullable BonusTransactionDepositModel Model) {
        mModel = Model;
        synchronized(this) {
            // 0x2 is inside every view mask (0x12, 0x1b, 0x17), so a new model redraws the name,
            // avatar, settlement and deposit.
            mDirtyFlags |= 0x2l;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only observed object: the user registered in executeBindings.
        if (localFieldId != 0) {
            return false;
        }
        return onChangeModelUser((UserModel) object, fieldId);
    }
    private boolean onChangeModelUser(UserModel Model, int fieldId) {
        // Field id 0 flags the whole user with 0x1, which every user mask includes. Ids 18 and 20
        // map to the avatar bit 0x4 and the name bit 0x8. For example, id 20 sets 0x8, which
        // passes 0x1f and 0x1b but not 0x12 or 0x17, so only nameView is rewritten.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1l;
                    return true;
            }
        }
        if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x4l;
                    return true;
            }
        }
        if (fieldId == 20) {
            synchronized(this) {
                    mDirtyFlags |= 0x8l;
                    return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and zeroing the flags under the lock means a change arriving during binding
            // sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.solbetia.xcfd.model.BonusTransactionDepositModel Model = mModel;
        java.lang.String depositNreadATotalDepositVolume;
        java.lang.String settlementText;
        java.lang.String modelUserGetName;
        java.lang.String modelUserGetAvatarUrl;

        if ((dirtyFlags & 0x1fl) != 0) {
            if ((dirtyFlags & 0x12l) != 0) {
                // A null model leaves both ratio and volume at 0.0, so both texts show formatted
                // zeros.
                double settlementRatio = 0.0;
                double totalDepositVolume;
                if (Model != null) {
                    settlementRatio = Model.settlement_ratio;
                    totalDepositVolume = Model.total_deposit_volume;
                }
                else {
                    totalDepositVolume = 0.0;
                }
                // The ratio goes through MathUtils.divide with 100, and the result is multiplied
                // with the deposit volume. That settlement goes to formatSigned and the volume to
                // formatDecimal, both with argument 2. The deposit text puts a fixed label before
                // the formatted volume.
                double scaledRatio = com.solbetia.xcfd.util.MathUtils.divide(settlementRatio, 100);
                java.lang.String totalDepositVolumeSb = com.solbetia.xcfd.util.NumberFormatUtil.formatDecimal(2, Double.valueOf(totalDepositVolume));
                double settlement = com.solbetia.xcfd.util.MathUtils.multiply(Double.valueOf(totalDepositVolume),
                        Double.valueOf(scaledRatio));
                depositNreadATotalDepositVolume = "入金: " + totalDepositVolumeSb;
                settlementText = com.solbetia.xcfd.util.NumberFormatUtil.formatSigned(true, 2, Double.valueOf(settlement));
            }
            else {
                depositNreadATotalDepositVolume = null;
                settlementText = null;
            }
            // Reading the user on every pass lets updateRegistration move the observer when the
            // model's user object is replaced or becomes null.
            com.solbetia.xcfd.model.UserModel modelUser;
            if (Model != null) {
                modelUser = Model.user;
            }
            else {
                modelUser = null;
            }
            // observe the user so that changes to its name or avatar rebind the views
            updateRegistration(0, modelUser);
            // Name and avatar are read only when their own masks are hit. Otherwise they stay null
            // and the matching view is skipped below.
            modelUserGetName = (dirtyFlags & 0x1bl) != 0 && modelUser != null ? modelUser.getName() : null;
            modelUserGetAvatarUrl = (dirtyFlags & 0x17l) != 0 && modelUser != null ? modelUser.getAvatar_url() : null;
        }
        else {
            // With no dirty bits nothing below runs, so these nulls are never written to views.
            modelUserGetAvatarUrl = null;
            depositNreadATotalDepositVolume = null;
            modelUserGetName = null;
            settlementText = null;
        }
        // batch finished
        if ((dirtyFlags & 0x17l) != 0) {
            // loadImage receives a null url when the model or its user is null.
            com.solbetia.xcfd.model.UserModel.loadImage(this.avatarView, modelUserGetAvatarUrl);
        }
        if ((dirtyFlags & 0x1bl) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameView, modelUserGetName);
        }
        // Settlement and deposit depend only on the model, so user field changes never rewrite
        // them.
        if ((dirtyFlags & 0x12l) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.settlementView, settlementText);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.depositView, depositNreadATotalDepositVolume);
        }
    }

    // dirty flag: 0x1 user, 0x2 model, 0x4 user avatar, 0x8 user name, 0x10 invalidate all
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
