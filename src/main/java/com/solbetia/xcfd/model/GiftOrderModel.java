/*
 * Gift order record whose integer status drives both a display label and a drawable resource. It
 * extends BaseObservable, so it can act as a data-binding source. Two static helpers take a view
 * first and then a value: one sets an image resource, and the other switches visibility.
 */
package com.solbetia.xcfd.model;

import android.databinding.BaseObservable;
import android.view.View;
import android.widget.ImageView;

import com.solbetia.app.R;

public class GiftOrderModel extends BaseObservable {
    public int id;
    public String order_no;
    public String name;
    public int source;
    public String recharge_no;
    public String txid;
    public String user_name;
    public int status;
    public String user_remark;
    public String user_phone;
    public String address_detail;
    public String created_at;

    /**
     * @return 提交成功，审核通过  已发货  已完成  已拒绝
     */
    public String getStatusName() {
        String statusName;
        // Only statuses 1 to 4 get their own labels, and every other value, including 0 and
        // negatives, falls to the default submitted label.
        switch (status) {
            case 1:
                statusName = "审核通过";
                break;
            case 2:
                statusName = "已发货";
                break;
            case 3:
                statusName = "已完成";
                break;
            case 4:
                statusName = "已拒绝";
                break;
            default:
                statusName = "提交成功";
                break;
        }
        return statusName;
    }

    /**
     * Uses the same status switch as getStatusName, so a label and its icon always come from one
     * value.
     */
    public int getResId() {
        int resId;
        switch (status) {
            case 1:
                resId = R.drawable.gift_order_review_success;
                break;
            case 2:
                resId = R.drawable.gift_order_shipped;
                break;
            case 3:
                resId = R.drawable.gift_order_success;
                break;
            case 4:
                resId = R.drawable.gift_order_refuse;
                break;
            // Unknown statuses reuse the completed icon, so status 3 and every unmatched status
            // show the same drawable.
            default:
                resId = R.drawable.gift_order_success;
                break;
        }
        return resId;
    }

    public static void loadIcon(ImageView v, int resId) {

        v.setImageResource(resId);
    }

    public static void visibile(View v, boolean visibLe) {
        // Uses GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
        v.setVisibility(visibLe ? View.VISIBLE : View.GONE);

    }

}
