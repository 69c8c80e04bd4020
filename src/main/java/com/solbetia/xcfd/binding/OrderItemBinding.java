/*
 * Binds an OrderModel, and the UserModel it references, to an order row. The row shows the user's
 * avatar and name, the average price, the side name, the last update time and a marker image
 * driven by the account's recommend_master flag. The order is observed in slot 1 and its user in
 * slot 0. Each kind of change sets its own dirty bit, and executeBindings uses bit masks to
 * rebuild only the views that depend on the changed bits. A missing price, time or user name is
 * replaced by the cross_inside string. avatarView, avgPriceView, userNameView, timeView and mOrder
 * are inherited from AbstractOrderBinding.
 */
package com.solbetia.xcfd.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.model.OrderModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.util.DateTimeHelper;
import com.solbetia.xcfd.util.TimeUtils2;

public class OrderItemBinding extends AbstractOrderBinding  {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds = null;
    // views
    @NonNull
    private final ConstraintLayout constraintLayout;
    @NonNull
    private final ImageView masterImage;
    @NonNull
    private final TextView sideNameText;

    /**
     * Bits: 0x1 means the user changed as a whole, 0x2 the order, 0x4 user field id 18, 0x8 user
     * field id 20, and 0x10 a full refresh. The masks below combine them: 0x12 for the order-only
     * views, 0x1b for the name, 0x17 for the avatar and 0x1f for any of these.
     */
    private long dirtyFlags = -1;
    public OrderItemBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: 0 is the root, 1 the CircleImageView avatar, 2 the marker image and 6 the
        // side name. Slots 3 to 5 are text views handed to the superclass constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, includes, viewsWithIds));
    }
    private OrderItemBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 2 gives slot 0 to the user and slot 1 to the order, matching the
        // ids used by updateRegistration and onFieldChange.
        super(bindingComponent, root, 2
            , (com.solbetia.xcfd.ui.widget.CircleImageView) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        this.avatarView.setTag(null);
        this.constraintLayout = (ConstraintLayout) bindings[0];
        this.constraintLayout.setTag(null);
        this.masterImage = (ImageView) bindings[2];
        this.masterImage.setTag(null);
        this.sideNameText = (TextView) bindings[6];
        this.sideNameText.setTag(null);
        this.avgPriceView.setTag(null);
        this.userNameView.setTag(null);
        this.timeView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x10L;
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
        if (10 == variableId) {
            setOrder((com.solbetia.xcfd.model.OrderModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setOrder(@Nullable com.solbetia.xcfd.model.OrderModel order) {
        // Registering the new order in slot 1 moves the listener off the previous order. The user
        // listener is reattached during executeBindings, because the user is known only after
        // order.user has been read.
        updateRegistration(1, order);
        this.mOrder = order;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeUser((com.solbetia.xcfd.model.UserModel) object, fieldId);
            case 1 :
                return onChangeOrder((com.solbetia.xcfd.model.OrderModel) object, fieldId);
        }
        return false;
    }
    /**
     * fieldId 0 is a whole-object change. Ids 18 and 20 set bits that reach only the avatar
     * (through mask 0x17) and only the name (through mask 0x1b). Other ids return false and
     * trigger nothing.
     */
    private boolean onChangeUser(com.solbetia.xcfd.model.UserModel user, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 18) {
            synchronized(this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 20) {
            synchronized(this) {
                    dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Only whole-object notices from the order count. A single-property notice on the order
     * returns false and does not rebind the row.
     */
    private boolean onChangeOrder(com.solbetia.xcfd.model.OrderModel order, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are snapshotted and cleared under the lock. Any notice that arrives during the
        // pass schedules another one.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        OrderModel order = this.mOrder;
        String orderAvgPx = null;
        String orderSideName = null;
        String userAvatarUrl = null;
        boolean orderAccountRecommendMaster = false;
        String orderLastUpdated = null;
        boolean orderAvgPxJavaLangObjectNull = false;
        boolean orderLastUpdatedJavaLangObjectNull = false;
        String orderLastUpdatedViewResourcesGetString = null;
        String userNameJavaLangObjectNullViewResourcesGetStringOrderAmountDescription = null;
        String orderAvgPxViewResourcesGetStringOrderAmountDescription = null;
        String orderLastUpdatedViewMOTime = null;
        boolean orderUserNameJavaLangObjectNull = false;
        String orderUserName = null;

        // Example: a user notice with id 20 leaves only 0x8. That passes 0x1f and 0x1b but fails
        // 0x12 and 0x17, so only the user name is recomputed and written, and the order fields and
        // avatar stay as they are.
        if ((dirtyFlags & 0x1fL) != 0) {

            if (((dirtyFlags & 0x12L) != 0)) {
                OrderModel.AccountBean orderAccount = null;
                if (order != null) {
                    // read order.account
                    orderAccount = order.account;
                    // read order.avg_px
                    orderAvgPx = order.avg_px;
                    // read order.last_updated
                    orderLastUpdated = order.last_updated;
                    // read order.side_name
                    orderSideName = order.side_name;
                }

                // read order.account.recommend_master
                orderAccountRecommendMaster = orderAccount != null ? orderAccount.recommend_master : false;
                // read order.avg_px != null
                orderAvgPxJavaLangObjectNull = (orderAvgPx) != (null);
                // read order.last_updated != null
                orderLastUpdatedJavaLangObjectNull = (orderLastUpdated) != (null);
                // The branch bits live in the local copy. 0x100 or 0x80 records whether avg_px is
                // present, and 0x40 or 0x20 records whether last_updated is.
                if((dirtyFlags & 0x12L) != 0) {
                    if(orderAvgPxJavaLangObjectNull) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }
                if((dirtyFlags & 0x12L) != 0) {
                    if(orderLastUpdatedJavaLangObjectNull) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }
            }

            // read order.user
            UserModel orderUser = null;
            if (order != null) {
                orderUser = order.user;
            }
            // Re-registering slot 0 on each pass keeps the listener on whichever user the current
            // order references. A null order or null user clears the slot.
            updateRegistration(0, orderUser);

            if ((dirtyFlags & 0x1bL) != 0) {
                if (orderUser != null) {
                    // read order.user.name
                    orderUserName = orderUser.getName();
                }

                // read order.user.name != null
                orderUserNameJavaLangObjectNull = (orderUserName) != (null);
                if((dirtyFlags & 0x1bL) != 0) {
                    if(orderUserNameJavaLangObjectNull) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }
            }
            // The avatar url is read only for the bits that affect the avatar. A name notice (0x8)
            // skips this read.
            if ((dirtyFlags & 0x17L) != 0 && orderUser != null) {
                // read order.user.avatar_url
                userAvatarUrl = orderUser.getAvatar_url();
            }
        }

        // 0x40 is set only when last_updated is non-null, so parseIsoDateTime is only given a real
        // value here.
        if ((dirtyFlags & 0x40L) != 0) {
            orderLastUpdatedViewMOTime = TimeUtils2.formatTime(DateTimeHelper.parseIsoDateTime(orderLastUpdated));
        }

        // Example: if avg_px is null, 0x80 is set and the price view gets the cross_inside string
        // instead of empty text. The time view falls back to the same string when last_updated is
        // null.
        if (((dirtyFlags & 0x12L) != 0)) {
                orderAvgPxViewResourcesGetStringOrderAmountDescription = ((orderAvgPxJavaLangObjectNull) ? (orderAvgPx) : (avgPriceView.getResources().getString(R.string.cross_inside)));
                orderLastUpdatedViewResourcesGetString = ((orderLastUpdatedJavaLangObjectNull) ? (orderLastUpdatedViewMOTime) : (timeView.getResources().getString(R.string.cross_inside)));
        }
        if ((dirtyFlags & 0x1bL) != 0) {
                userNameJavaLangObjectNullViewResourcesGetStringOrderAmountDescription = ((orderUserNameJavaLangObjectNull) ? (orderUserName) : (userNameView.getResources().getString(R.string.cross_inside)));
        }

        // The write blocks use the same masks as the reads. A field id 18 notice (0x4) therefore
        // redraws only the avatar, and an order change (0x2) redraws every view.
        if ((dirtyFlags & 0x17L) != 0) {
            UserModel.loadImage(this.avatarView, userAvatarUrl);
        }
        if ((dirtyFlags & 0x12L) != 0) {
            OrderModel.masterVisible(this.masterImage, orderAccountRecommendMaster);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.sideNameText, orderSideName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.avgPriceView, orderAvgPxViewResourcesGetStringOrderAmountDescription);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.timeView, orderLastUpdatedViewResourcesGetString);
        }
        if ((dirtyFlags & 0x1bL) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.userNameView, userNameJavaLangObjectNullViewResourcesGetStringOrderAmountDescription);
        }
    }
}
