/*
 * Binds a GiftOrderModel to a detail screen and switches between two forms depending on whether
 * the order has a recharge number. setGiftOrder stores the model, observes it in slot 0 and sets
 * bit 0x1. A later whole-object change notice from the model sets the same bit through
 * onFieldChange. executeBindings reads every field once, picks the title and label texts, decides
 * which of the recharge, contact and address sections to show, and writes all views together. Bit
 * 0x2 is the full refresh set by invalidateAll from the constructor.
 */
package com.solbetia.xcfd.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.model.GiftOrderModel;
import com.solbetia.xcfd.util.DateTimeHelper;

public class GiftOrderDetailBinding extends GiftOrderBaseBinding  {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds;
    static {
        // Views that have an id but no binding expression go into the high slots 15 to 19. The
        // lower slots 0 to 14 are filled from binding tags.
        viewsWithIds = new SparseIntArray();
            viewsWithIds.put(R.id.tv_to_service, 18);
            viewsWithIds.put(R.id.ll_top, 16);
            viewsWithIds.put(R.id.tv_type_name, 17);
            viewsWithIds.put(R.id.ib_back, 15);
            viewsWithIds.put(R.id.tv_i_know, 19);
    }
    // views
    @NonNull
    private final ConstraintLayout constraintLayout;
    @NonNull
    private final TextView titleText;
    @NonNull
    private final TextView numberLabel;
    @NonNull
    private final TextView numberText;
    @NonNull
    private final LinearLayout rechargeLayout;
    @NonNull
    private final TextView remarkText;
    @NonNull
    private final TextView orderNoText;
    @NonNull
    private final LinearLayout contactLayout;
    @NonNull
    private final TextView userNameText;
    @NonNull
    private final LinearLayout addressLayout;
    @NonNull
    private final TextView addressText;

    private long dirtyFlags = -1;
    public GiftOrderDetailBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 20 is the array size, one slot for each index 0 to 19 read by the private constructor. A
        // smaller count would make those reads run past the end of the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, includes, viewsWithIds));
    }
    private GiftOrderDetailBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves the single observable slot that setGiftOrder uses for
        // the model.
        super(bindingComponent, root, 1
            , (android.widget.ImageButton) bindings[15]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.TextView) bindings[4]
            , (com.solbetia.xcfd.ui.widget.BorderTextView) bindings[19]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[17]
            );
        // Only views that carry a binding expression have their mapping tag cleared. The id-mapped
        // views in slots 15 to 19 are left untouched.
        this.iconImage.setTag(null);
        this.constraintLayout = (ConstraintLayout) bindings[0];
        this.constraintLayout.setTag(null);
        this.titleText = (TextView) bindings[1];
        this.titleText.setTag(null);
        this.numberLabel = (TextView) bindings[10];
        this.numberLabel.setTag(null);
        this.numberText = (TextView) bindings[11];
        this.numberText.setTag(null);
        this.rechargeLayout = (LinearLayout) bindings[12];
        this.rechargeLayout.setTag(null);
        this.remarkText = (TextView) bindings[13];
        this.remarkText.setTag(null);
        this.orderNoText = (TextView) bindings[5];
        this.orderNoText.setTag(null);
        this.contactLayout = (LinearLayout) bindings[6];
        this.contactLayout.setTag(null);
        this.userNameText = (TextView) bindings[7];
        this.userNameText.setTag(null);
        this.addressLayout = (LinearLayout) bindings[8];
        this.addressLayout.setTag(null);
        this.addressText = (TextView) bindings[9];
        this.addressText.setTag(null);
        this.nameText.setTag(null);
        this.dateText.setTag(null);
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
        // 8 is the generated id of the giftOrder variable. Any other id is rejected with false.
        if (8 == variableId) {
            setGiftOrder((com.solbetia.xcfd.model.GiftOrderModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setGiftOrder(@Nullable com.solbetia.xcfd.model.GiftOrderModel giftOrder) {
        // updateRegistration moves the slot-0 listener from the previous model to the new one.
        // Change notices from the old object therefore no longer mark this binding dirty.
        updateRegistration(0, giftOrder);
        this.mGiftOrder = giftOrder;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeGiftOrder((com.solbetia.xcfd.model.GiftOrderModel) object, fieldId);
        }
        return false;
    }
    /**
     * fieldId 0 signals a change of the whole object. Notices for single properties return false
     * and set nothing, so only a full change notice refreshes the screen.
     */
    private boolean onChangeGiftOrder(com.solbetia.xcfd.model.GiftOrderModel giftOrder, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are snapshotted and cleared under the lock, so a change that arrives mid-pass
        // schedules a new pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        GiftOrderModel giftOrder = this.mGiftOrder;
        String giftOrderUserRemark = null;
        String giftOrderOrderNo = null;
        String numberLabelViewResourcesGetStringOrderText = null;
        String titleTextViewResourcesGetStringRechargeInformationOrderInformati = null;
        int giftOrderResId = 0;
        String giftOrderStatusName = null;
        String giftOrderDateTime = null;
        String giftOrderName = null;
        boolean giftOrderRechargeNoIsEmpty = false;
        boolean giftOrderRechargeNoNotEmpty = false;
        String giftOrderAddressDetail = null;
        String giftOrderRechargeNo = null;
        String giftOrderUserName = null;
        String giftOrderUserPhoneText = null;
        String giftOrderRechargeNoText = null;
        String numberTextValue = null;

        // Everything is computed under 0x3. With a null order all strings stay null and the icon
        // id is 0. Because TextUtils.isEmpty(null) is true, the screen takes the form used when
        // there is no recharge number.
        if ((dirtyFlags & 0x3L) != 0) {
                String giftOrderCreatedAt = null;

                if (giftOrder != null) {
                    // read gift_order.user_remark
                    giftOrderUserRemark = giftOrder.user_remark;
                    // read gift_order.order_no
                    giftOrderOrderNo = giftOrder.order_no;
                    // read gift_order.statusName
                    giftOrderStatusName = giftOrder.getStatusName();
                    // read gift_order.address_detail
                    giftOrderAddressDetail = giftOrder.address_detail;
                    // read gift_order.name
                    giftOrderName = giftOrder.name;
                    // read gift_order.user_name
                    giftOrderUserName = giftOrder.user_name;
                    // read gift_order.resId
                    giftOrderResId = giftOrder.getResId();
                    // read gift_order.recharge_no
                    giftOrderRechargeNo = giftOrder.recharge_no;
                    // read gift_order.created_at
                    giftOrderCreatedAt = giftOrder.created_at;
                }

                // read TextUtils.isEmpty(gift_order.recharge_no)
                giftOrderRechargeNoIsEmpty = TextUtils.isEmpty(giftOrderRechargeNo);
                // read DateTimeHelper.formatIsoDateTimeDefault(gift_order.created_at)
                giftOrderDateTime = DateTimeHelper.formatIsoDateTimeDefault(giftOrderCreatedAt);
                // The branch bits land only in the local copy. Example: a recharge_no that is
                // empty or null makes isEmpty true and adds 0x8, 0x20 and 0x80, so the phone text
                // is built. A value such as 123 adds 0x4, 0x10 and 0x40, so the recharge text is
                // built instead.
                if((dirtyFlags & 0x3L) != 0) {
                    if(giftOrderRechargeNoIsEmpty) {
                            dirtyFlags |= 0x8L;
                            dirtyFlags |= 0x20L;
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                            dirtyFlags |= 0x10L;
                            dirtyFlags |= 0x40L;
                    }
                }
                    // Both label strings get their trailing colon appended here, not from the
                    // resources. The title switches between the order information and recharge
                    // information strings using the same empty test.
                    numberLabelViewResourcesGetStringOrderText = ((giftOrderRechargeNoIsEmpty) ? (numberLabel.getResources().getString(R.string.contact_number)+":") : (numberLabel.getResources().getString(R.string.recharge_number)+":"));
                    titleTextViewResourcesGetStringRechargeInformationOrderInformati = ((giftOrderRechargeNoIsEmpty) ? (titleText.getResources().getString(R.string.order_information)) : (titleText.getResources().getString(R.string.recharge_information)));
                    // The negated flag goes to the recharge section and the plain flag goes to the
                    // contact and address sections. GiftOrderModel.visibile therefore always
                    // receives opposite values for the two forms.
                    giftOrderRechargeNoNotEmpty = !giftOrderRechargeNoIsEmpty;
        }
        // Reached only when the recharge number is empty, which is the same case in which the
        // phone number is displayed.
        if ((dirtyFlags & 0x8L) != 0) {
                    // read String.valueOf(gift_order.user_phone)
                    giftOrderUserPhoneText = String.valueOf(giftOrder != null ? giftOrder.user_phone : null);
        }
        // Reached only when the recharge number is non-empty. The argument is then a non-null
        // String, and valueOf returns that same text.
        if ((dirtyFlags & 0x4L) != 0) {
                    // read String.valueOf(gift_order.recharge_no)
                    giftOrderRechargeNoText = String.valueOf(giftOrderRechargeNo);
        }
        if ((dirtyFlags & 0x3L) != 0) {
                    // the phone number stands in when there is no recharge number
                    numberTextValue = giftOrderRechargeNoIsEmpty ? giftOrderUserPhoneText : giftOrderRechargeNoText;
        }
        // All writes share one gate, so every rebind rewrites every view. This includes the date
        // text that DateTimeHelper.formatIsoDateTimeDefault built from created_at.
        if ((dirtyFlags & 0x3L) != 0) {
            GiftOrderModel.loadIcon(this.iconImage, giftOrderResId);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, titleTextViewResourcesGetStringRechargeInformationOrderInformati);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.numberLabel, numberLabelViewResourcesGetStringOrderText);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.numberText, numberTextValue);
            GiftOrderModel.visibile(this.rechargeLayout, giftOrderRechargeNoNotEmpty);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.remarkText, giftOrderUserRemark);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.orderNoText, giftOrderOrderNo);
            GiftOrderModel.visibile(this.contactLayout, giftOrderRechargeNoIsEmpty);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.userNameText, giftOrderUserName);
            GiftOrderModel.visibile(this.addressLayout, giftOrderRechargeNoIsEmpty);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.addressText, giftOrderAddressDetail);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, giftOrderName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.dateText, giftOrderDateTime);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.statusText, giftOrderStatusName);
        }
    }
}
