/*
 * Binds one withdrawal record row. The record supplies the amount, a status text and a time text,
 * and the user supplies name and avatar. One click listener is shared by five action views. Each
 * setter raises its own bit in mDirtyFlags and requests a rebind, and the user is also observed
 * through slot 0, so its property changes come back through onFieldChange. executeBindings takes
 * and clears the bits, adds local branch bits, and writes only the view groups whose masks are
 * hit, so a listener change never touches the texts.
 */
package com.solbetia.xcfd.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.model.ModelWithdrawNotes;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.ui.widget.BorderLayout;
import com.solbetia.xcfd.ui.widget.CircleImageView;

public class WithdrawNotesItemBinding extends AbstractWithdrawNotesBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Six views that carry no binding expressions are mapped by id into slots 11 to 16. Slots
        // 0 to 10 hold the root and the views found by binding tag.
        sViewsWithIds.put(R.id.view_bg, 11);
        sViewsWithIds.put(R.id.borderLayout3, 12);
        sViewsWithIds.put(R.id.detail_layout, 13);
        sViewsWithIds.put(R.id.iv_invite_image, 14);
        sViewsWithIds.put(R.id.share_conten_layout, 15);
        sViewsWithIds.put(R.id.bottom_layout, 16);
    }

    public WithdrawNotesItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }

    private WithdrawNotesItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves the observer slot in which setUser registers the user.
        // The superclass takes its views in its own parameter order, so the slot indices here are
        // not sequential.
        super(bindingComponent, root, 1,
                (BorderLayout) bindings[12],
                (LinearLayout) bindings[16],
                (FrameLayout) bindings[13],
                (CircleImageView) bindings[5],
                (ImageView) bindings[14],
                (ConstraintLayout) bindings[0],
                (LinearLayout) bindings[15],
                (TextView) bindings[4],
                (TextView) bindings[10],
                (TextView) bindings[9],
                (TextView) bindings[1],
                (TextView) bindings[8],
                (TextView) bindings[2],
                (TextView) bindings[3],
                (TextView) bindings[7],
                (TextView) bindings[6],
                (View) bindings[11]
        );
        this.avatarView.setTag(null);
        this.rootLayout.setTag(null);
        this.amountView.setTag(null);
        this.detailView.setTag(null);
        this.wechatButton.setTag(null);
        this.nameView.setTag(null);
        this.copyButton.setTag(null);
        this.statusView.setTag(null);
        this.timeView.setTag(null);
        this.momentsButton.setTag(null);
        this.downloadButton.setTag(null);
        setRootTag(root);
        // rebind dirty flags
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // 0x20 alone is inside every view mask (0x22, 0x24, 0x29, 0x31). So the first pass
                // writes all views, using defaults for any variable not yet set.
                mDirtyFlags = 0x20l;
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
        // Ids 25, 15 and 22 select the record, the listener and the user; any other id returns
        // false.
        if (25 == variableId) {
            setWithdrawsNotes((ModelWithdrawNotes.WithdrawsNotes) variable);
        }
        else if (15 == variableId) {
            setOnClickListener((View.OnClickListener) variable);
        }
        else if (22 == variableId) {
            setUser((UserModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setWithdrawsNotes(@Nullable ModelWithdrawNotes.WithdrawsNotes WithdrawsNotes) {
        this.withdrawsNotes = WithdrawsNotes;
        synchronized(this) {
            // 0x2 falls only in the 0x22 text mask. A new record rewrites amount, status and time,
            // but not the user views or listeners.
            mDirtyFlags |= 0x2l;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener onClickListener) {
        this.clickListener = onClickListener;
        synchronized(this) {
            // 0x4 is only in the 0x24 mask, so changing the listener rebinds clicks and nothing
            // else.
            mDirtyFlags |= 0x4l;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    @Override
    public void setUser(@Nullable UserModel user) {
        // observe the user so that changes to its name or avatar rebind the views
        updateRegistration(0, user);
        // updateRegistration runs first, so the observer moves off the previous user before the
        // field is replaced. A null user leaves no user observed.
        this.user = user;
        synchronized(this) {
            // 0x1 is in both the 0x29 name mask and the 0x31 avatar mask.
            mDirtyFlags |= 0x1l;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only observed object: the user from setUser.
        if (localFieldId != 0) {
            return false;
        }
        return onChangeUser((UserModel) object, fieldId);
    }

    private boolean onChangeUser(UserModel user, int fieldId) {
        // Field id 0 redraws both user views through 0x1. Id 20 sets 0x8, which only the name mask
        // 0x29 includes, and id 18 sets 0x10, which only the avatar mask 0x31 includes.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1l;
                return true;
            }
        }
        if (fieldId == 20) {
            synchronized(this) {
                mDirtyFlags |= 0x8l;
                return true;
            }
        }
        if (fieldId == 18) {
            synchronized(this) {
                mDirtyFlags |= 0x10l;
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing under the lock means a change made during this pass raises new bits and
            // another rebind.
            mDirtyFlags = 0;
        }
        ModelWithdrawNotes.WithdrawsNotes withdrawsNotes = this.withdrawsNotes;
        double rmbPriceAmountToButter = 0.0;
        android.view.View.OnClickListener onClickListener = this.clickListener;
        com.solbetia.xcfd.model.UserModel user = this.user;
        long notesFlags = dirtyFlags & 0x22l;
        boolean hasValidTime = false;
        java.lang.String withdrawsNotesGetValidTime;
        java.lang.String rmbTotalAmountAmountView;
        java.lang.String statusText;

        if (notesFlags != 0) {
            int withdrawsNotesStatus;
            // A null record yields amount 0.0, status 0 and no valid time.
            if (withdrawsNotes != null) {
                rmbPriceAmountToButter = withdrawsNotes.rmb_total_amount;
                withdrawsNotesStatus = withdrawsNotes.status;
                withdrawsNotesGetValidTime = withdrawsNotes.getValidTime();
            }
            else {
                withdrawsNotesGetValidTime = null;
                withdrawsNotesStatus = 0;
            }

            // String concatenation appends the double as Java prints it, so an amount of 100 shows
            // as the symbol string followed by 100.0, with no fixed decimal count.
            rmbTotalAmountAmountView = amountView.getResources().getString(R.string.rmb_symbol) + rmbPriceAmountToButter;

            // Status 3 is the only value that selects the withdraw_to_the_account text. Every
            // other status, including the 0 used for a null record, gets wait_to_account.
            boolean withdrawn = withdrawsNotesStatus == 0x3;
            hasValidTime = withdrawsNotesGetValidTime != null;

            if (notesFlags != 0) {
                if (withdrawn) {
                    // 0x80/0x40 and 0x200/0x100 are branch bits local to this pass. 0x200 later
                    // decides whether the valid time is formatted.
                    dirtyFlags |= 0x80L;
                }
                else {
                    dirtyFlags |= 0x40L;
                }
            }
            if ((dirtyFlags & 0x22l) != 0) {
                if (hasValidTime) {
                    dirtyFlags |= 0x200L;
                }
                else {
                    dirtyFlags |= 0x100L;
                }
            }

            // 根据数据的状态显示不同的文本
            if (withdrawn) {
                statusText = statusView.getResources().getString(R.string.withdraw_to_the_account);
            }
            else {
                statusText = statusView.getResources().getString(R.string.wait_to_account);
            }
        }
        else {
            withdrawsNotesGetValidTime = null;
            rmbTotalAmountAmountView = null;
            statusText = null;
        }
        long clickFlags = dirtyFlags & 0x24l;
        java.lang.String userName;
        java.lang.String userAvatarUrl;
        // 0x39 is the union of the name (0x29) and avatar (0x31) masks; each value is read only
        // when its own mask is hit.
        if ((dirtyFlags & 0x39l) != 0) {
            userName = (dirtyFlags & 0x29l) != 0 && user != null ? user.getName() : null;
            userAvatarUrl = (dirtyFlags & 0x31l) != 0 && user != null ? user.getAvatar_url() : null;
        }
        else {
            userAvatarUrl = null;
            userName = null;
        }
        // The time is formatted with pattern MM-dd HH:mm:ss only when the record has a valid time
        // string.
        java.lang.String formattedValidTime = (dirtyFlags & 0x200L) != 0
                ? com.solbetia.xcfd.util.DateTimeHelper.formatIsoDateTime(withdrawsNotesGetValidTime, "MM-dd HH:mm:ss")
                : null;
        long textFlags = dirtyFlags & 0x22l;
        // Without a valid time, the time view shows the cross_inside string instead.
        java.lang.String timeText = textFlags != 0
                ? (!hasValidTime ? timeView.getResources().getString(R.string.cross_inside) : formattedValidTime)
                : null;
        // batch finished

        if ((dirtyFlags & 0x31l) != 0) {
            // A null user passes a null url to loadImage.
            com.solbetia.xcfd.model.UserModel.loadImage(this.avatarView, userAvatarUrl);
        }
        if (textFlags != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.amountView, rmbTotalAmountAmountView);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.statusView, statusText);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.timeView, timeText);
        }
        if (clickFlags != 0) {
            // 点击
            this.detailView.setOnClickListener(onClickListener);
            this.wechatButton.setOnClickListener(onClickListener);
            this.copyButton.setOnClickListener(onClickListener);
            this.momentsButton.setOnClickListener(onClickListener);
            this.downloadButton.setOnClickListener(onClickListener);
        }
        // The name is written only when 0x20, 0x8 or 0x1 is set, so a record or listener change
        // leaves it alone.
        if ((dirtyFlags & 0x29l) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameView, userName);
        }
    }
    // dirty flag: 0x1 user, 0x2 withdrawsNotes, 0x4 click listener, 0x8 user name, 0x10 user avatar, 0x20 invalidate all
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
