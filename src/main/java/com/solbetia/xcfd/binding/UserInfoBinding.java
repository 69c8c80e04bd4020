/*
 * Binds a UserModel and one click listener onto a profile layout: name, summary, email, address,
 * gender radios and avatar, plus the clickable rows around them. setUser registers the model as
 * observable slot 0, so later property notifications arrive through onFieldChange and
 * onChangeUser, which turn each field id into one dirty bit. executeBindings snapshots and clears
 * those bits under the lock and reads from the model only the values whose bits are set. It
 * substitutes the cross_inside string for a null name, a null summary or a false email status,
 * then pushes each value through the stock binding adapters. The constructor calls invalidateAll,
 * so the first pass writes every bound view.
 */
package com.solbetia.xcfd.binding;

import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.solbetia.app.R;
import com.solbetia.xcfd.model.UserModel;

public class UserInfoBinding extends AbstractUserProfileBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Ten views are looked up only by resource id and take slots 13 to 22. executeBindings writes
     * none of them.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.view_pager, 13);
        sViewsWithIds.put(R.id.perfect_task_view3, 14);
        sViewsWithIds.put(R.id.card_view, 15);
        sViewsWithIds.put(R.id.user_name, 16);
        sViewsWithIds.put(R.id.summary, 17);
        sViewsWithIds.put(R.id.gender_layout, 18);
        sViewsWithIds.put(R.id.gender_arrow, 19);
        sViewsWithIds.put(R.id.email, 20);
        sViewsWithIds.put(R.id.city, 21);
        sViewsWithIds.put(R.id.back, 22);
    }
    /**
     * Bit 0x1 means the user was replaced or changed as a whole, 0x2 means the click listener
     * changed, 0x4 to 0x80 are single user properties from onChangeUser, and 0x100 is a full
     * refresh. Bits from 0x200 upward are set only on the local copy inside executeBindings.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final android.widget.FrameLayout rootLayout;

    public UserInfoBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Twenty-three slots: 0 is the root, 1 to 12 are the views this class writes, and 13 to 22
        // are the id-only views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }
    private UserInfoBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field, the observable UserModel at slot 0. Slots are not passed in numeric
        // order, so each cast must match the type of the view at that slot.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[22]
            , (android.support.v7.widget.CardView) bindings[15]
            , (android.widget.TextView) bindings[21]
            , (android.support.constraint.ConstraintLayout) bindings[9]
            , (android.widget.TextView) bindings[20]
            , (android.support.constraint.ConstraintLayout) bindings[7]
            , (android.widget.ImageView) bindings[19]
            , (android.support.constraint.ConstraintLayout) bindings[18]
            , (com.solbetia.xcfd.ui.widget.CircleImageView) bindings[12]
            , (android.support.constraint.ConstraintLayout) bindings[1]
            , (android.widget.FrameLayout) bindings[14]
            , (android.widget.RadioButton) bindings[6]
            , (android.widget.RadioButton) bindings[5]
            , (android.widget.TextView) bindings[17]
            , (android.support.constraint.ConstraintLayout) bindings[3]
            , (android.widget.TextView) bindings[10]
            , (com.solbetia.xcfd.ui.widget.BorderTextView) bindings[11]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[16]
            , (android.support.v4.view.ViewPager) bindings[13]
            );
        // Only the views filled from slots 0 to 12 have their tags cleared. The id-only views keep
        // theirs.
        this.cityLayout.setTag(null);
        this.emailLayout.setTag(null);
        this.avatarImage.setTag(null);
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.nameLayout.setTag(null);
        this.radioMale.setTag(null);
        this.radioFemale.setTag(null);
        this.summaryLayout.setTag(null);
        this.cityText.setTag(null);
        this.completionButton.setTag(null);
        this.emailText.setTag(null);
        this.summaryText.setTag(null);
        this.nameText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Replaces all pending bits with 0x100, which every view-writing mask in
                // executeBindings contains, so every bound view is rewritten.
                mDirtyFlags = 0x100L;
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
        // Ids 22 and 1 are the ones that setUser and setOnClick announce. Any other id returns
        // false and is ignored.
        boolean variableSet = true;
            if (22 == variableId) {
                setUser((UserModel) variable);
            }
            else if (1 == variableId) {
                setOnClick((android.view.View.OnClickListener) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    @Override
    public void setUser(@Nullable UserModel User) {
        // Moves the observer from the old model to the new one at local slot 0 before storing it.
        // With null, nothing is observed, and the next pass shows the placeholder for name and
        // summary and clears the city text.
        updateRegistration(0, User);
        this.user = User;
        synchronized(this) {
            // 0x1 is in every user-dependent mask, so a new user refreshes all user-driven views.
            // The listener-only group (0x102) is left alone unless 0x2 or 0x100 is also set.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }
    @Override
    public void setOnClick(@Nullable android.view.View.OnClickListener OnClick) {
        this.clickListener = OnClick;
        synchronized(this) {
            // Bit 0x2 reaches the plain listener group (0x102) and the two conditional rows (0x123
            // and 0x107), because those rows need both the listener and their own flag.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 is registered, so any other localFieldId falls through to false.
        switch (localFieldId) {
            case 0 :
                return onChangeUser((UserModel) object, fieldId);
        }
        return false;
    }
    /**
     * Maps a property id to the bit whose masks cover that property. For example, id 16 sets 0x20,
     * which outside 0x1ff appears only in the email masks 0x121, 0x123, 0x161 and 0x163. Gender
     * and address have no bit of their own, so they refresh only on 0x1 or 0x100. An unknown id
     * returns false and nothing is rebound.
     */
    private boolean onChangeUser(UserModel UserObj, int fieldId) {
        // Id 0 stands for a change of the whole object and is handled like replacing the user.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 19) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 20) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 11) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 16) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 9) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Both variables are read once into locals, so every view in this pass uses the same model
        // and listener.
        UserModel user = this.user;
        android.view.View.OnClickListener onClick = this.clickListener;
        java.lang.String userName = null;
        boolean userNameNotNull = false;
        java.lang.String userGetAddress = null;
        boolean userGender = false;
        boolean radioFemaleChecked = false;
        boolean radioMaleChecked = false;
        java.lang.String userGetSummary = null;
        boolean userSummaryNotNull = false;
        boolean userEmailStatus = false;
        Drawable emailTextDrawable = null;
        boolean emailLayoutClickable = false;
        java.lang.String userAvatarUrl = null;
        boolean userCanChangeName = false;
        Drawable nameTextDrawable = null;
        java.lang.String userGetEmail = null;
        java.lang.String nameTextValue = null;
        java.lang.String emailTextValue = null;

        // 0x1ff covers bits 0x1 to 0x100. When none of them is set, the reads are skipped and the
        // locals keep their null or false defaults.
        if ((dirtyFlags & 0x1ffL) != 0) {
            if ((dirtyFlags & 0x109L) != 0) {
                if (user != null) {
                    userName = user.getName();
                }
                userNameNotNull = userName != null;
                if ((dirtyFlags & 0x109L) != 0) {
                    if (userNameNotNull) { dirtyFlags = dirtyFlags | (0x40000L); }
                    else { dirtyFlags = dirtyFlags | (0x20000L); }
                }
            }
            if ((dirtyFlags & 0x101L) != 0) {
                if (user != null) {
                    // Gender is a boolean. true checks radioFemale and false checks radioMale, so
                    // exactly one of the two is checked.
                    userGender = user.gender;
                    userGetAddress = user.getAddress();
                }
                if ((dirtyFlags & 0x101L) != 0) {
                    if (userGender) { dirtyFlags = dirtyFlags | (0x1000L) | (0x400000L); }
                    else { dirtyFlags = dirtyFlags | (0x800L) | (0x200000L); }
                }
                radioFemaleChecked = userGender;
                radioMaleChecked = !userGender;
            }
            if ((dirtyFlags & 0x111L) != 0) {
                if (user != null) {
                    userGetSummary = user.getSummary();
                }
                // A null summary is replaced further down with the cross_inside string, so
                // summaryText never receives null from this path.
                userSummaryNotNull = userGetSummary != null;
                if ((dirtyFlags & 0x111L) != 0) {
                    if (userSummaryNotNull) { dirtyFlags = dirtyFlags | (0x10000L); }
                    else { dirtyFlags = dirtyFlags | (0x8000L); }
                }
            }
            // 0x163 adds the listener bit to the email bits because emailLayout's clickable state
            // is rebuilt whenever the listener changes.
            if ((dirtyFlags & 0x163L) != 0) {
                if (user != null) {
                    // Email status drives three things: the arrow drawable, the text of
                    // emailText and whether emailLayout is clickable. Each one is tested under
                    // its own mask.
                    userEmailStatus = user.isEmail_status();
                }
                if ((dirtyFlags & 0x121L) != 0) {
                    if (userEmailStatus) { dirtyFlags = dirtyFlags | (0x400L); }
                    else { dirtyFlags = dirtyFlags | (0x200L); }
                }
                // 0x4000 is set only when the status is true under mask 0x161, and it is the bit
                // that gates the getEmail read below.
                if ((dirtyFlags & 0x161L) != 0) {
                    if (userEmailStatus) { dirtyFlags = dirtyFlags | (0x4000L); }
                    else { dirtyFlags = dirtyFlags | (0x2000L); }
                }
                if ((dirtyFlags & 0x121L) != 0 && !userEmailStatus) {
                    // The drawable stays null when the status is true, which removes the arrow
                    // from emailText.
                    emailTextDrawable = getDrawableFromResource(this.emailText, R.drawable.ico_arrow_next);
                }
                // clickable only while the e-mail is not yet verified
                emailLayoutClickable = (dirtyFlags & 0x123L) != 0 && !userEmailStatus;
            }
            // The avatar url is read under 0x181: a new user (0x1), id 18 (0x80) or a full
            // refresh.
            if ((dirtyFlags & 0x181L) != 0) {
                if (user != null) {
                    userAvatarUrl = user.getAvatar_url();
                }
            }
            // 0x107 includes the listener bit (0x2), because nameLayout's click wiring depends on
            // both the listener and can_change_name. The drawable uses the narrower 0x105 and does
            // not react to the listener.
            if ((dirtyFlags & 0x107L) != 0) {
                if (user != null) {
                    userCanChangeName = user.isCan_change_name();
                }
                if ((dirtyFlags & 0x105L) != 0) {
                    if (userCanChangeName) { dirtyFlags = dirtyFlags | (0x100000L); }
                    else { dirtyFlags = dirtyFlags | (0x80000L); }
                }
                if ((dirtyFlags & 0x105L) != 0 && userCanChangeName) {
                    // The drawable stays null when the name cannot be changed, which removes the
                    // arrow from nameText.
                    nameTextDrawable = getDrawableFromResource(this.nameText, R.drawable.ico_arrow_next);
                }
            }
        }
        // Reads the email only when the status is true. Otherwise emailText shows the
        // placeholder, so the email getter is never called for it.
        if ((dirtyFlags & 0x4000L) != 0) {
            if (user != null) {
                userGetEmail = user.getEmail();
            }
        }
        // With no user, userGetSummary is still null here, so the placeholder is used in that case
        // too.
        if ((dirtyFlags & 0x111L) != 0) {
            if (!userSummaryNotNull) {
                userGetSummary = this.summaryText.getResources().getString(R.string.cross_inside);
            }
        }
        if ((dirtyFlags & 0x109L) != 0) {
            // nameText shows the user name, or the cross_inside placeholder when the name is
            // null. A null user also gives the placeholder.
            nameTextValue = userNameNotNull ? userName : this.nameText.getResources().getString(R.string.cross_inside);
        }
        if ((dirtyFlags & 0x161L) != 0) {
            // For example, a true status with a null email gives null text, while a false status
            // always shows cross_inside even when an email is stored.
            emailTextValue = userEmailStatus ? userGetEmail : this.emailText.getResources().getString(R.string.cross_inside);
        }

        // These six views get the listener with no condition attached, and a null listener clears
        // all of them.
        if ((dirtyFlags & 0x102L) != 0) {
            this.cityLayout.setOnClickListener(onClick);
            this.avatarImage.setOnClickListener(onClick);
            this.radioMale.setOnClickListener(onClick);
            this.radioFemale.setOnClickListener(onClick);
            this.summaryLayout.setOnClickListener(onClick);
            this.completionButton.setOnClickListener(onClick);
        }
        if ((dirtyFlags & 0x123L) != 0) {
            // The adapter sets the listener and the clickable state together. Mask 0x123 makes it
            // rerun when either the listener or the email status changes.
            android.databinding.adapters.ViewBindingAdapter.setOnClick(this.emailLayout, onClick, emailLayoutClickable);
        }
        if ((dirtyFlags & 0x181L) != 0) {
            // Avatar loading is handed to a static method on UserModel, which is called even when
            // the url is null.
            com.solbetia.xcfd.model.UserModel.loadImage(this.avatarImage, userAvatarUrl);
        }
        if ((dirtyFlags & 0x107L) != 0) {
            // Same adapter for nameLayout, with clickability taken from can_change_name, which is
            // false when there is no user.
            android.databinding.adapters.ViewBindingAdapter.setOnClick(this.nameLayout, onClick, userCanChangeName);
        }
        if ((dirtyFlags & 0x101L) != 0) {
            // Exactly one radio ends up checked. With no user, gender defaults to false, so
            // radioMale is checked.
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.radioMale, radioMaleChecked);
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.radioFemale, radioFemaleChecked);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.cityText, userGetAddress);
        }
        if ((dirtyFlags & 0x121L) != 0) {
            // The end and right slots both receive the same drawable, or both receive null.
            android.databinding.adapters.TextViewBindingAdapter.setDrawableEnd(this.emailText, emailTextDrawable);
            android.databinding.adapters.TextViewBindingAdapter.setDrawableRight(this.emailText, emailTextDrawable);
        }
        if ((dirtyFlags & 0x161L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.emailText, emailTextValue);
        }
        if ((dirtyFlags & 0x111L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.summaryText, userGetSummary);
        }
        if ((dirtyFlags & 0x105L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setDrawableEnd(this.nameText, nameTextDrawable);
            android.databinding.adapters.TextViewBindingAdapter.setDrawableRight(this.nameText, nameTextDrawable);
        }
        if ((dirtyFlags & 0x109L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, nameTextValue);
        }
    }
}
