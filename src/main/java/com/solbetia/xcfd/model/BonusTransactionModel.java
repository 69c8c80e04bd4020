/*
 * Holds one bonus settlement record and maps its integer status to display text, a text color, a
 * list icon and a top compound drawable. Every mapping uses the same three-way split of 1, 2 and
 * any other value. A new status code therefore falls into the last branch of each mapping unless
 * all four methods are changed together.
 */
package com.solbetia.xcfd.model;

import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbetia.app.R;

public class BonusTransactionModel {
    public int id;
    public String bank_no;
    public String bank_code;
    public String date;
    public double total_deposit_volume;
    public int settlement_type;
    public int payment_type;
    public double settlement_ratio;
    public double settlement_bonus;
    public double settlement_amount;
    public int status;
    public String remark;
    public double settlement_usd;


    /**
     * Reads the instance status: 1 gives settled, 2 gives rejected, and anything else, including 0
     * or a negative value, gives pending settlement, so the initial value is always overwritten.
     */
    public String getStatusName() {
        String status_name = "已结算";

        if (status == 1) {
            status_name = "已结算";
        } else if (status == 2) {
            status_name = "已拒绝";
        } else {
            status_name = "待结算";
        }
        return status_name;
    }


    /**
     * Static and takes the status directly, so it works without an instance; 1 and 2 pick their
     * own skin colors and every other value gets txt_333_skin, resolved through the TextView's
     * context.
     */
    public static void loadStatusColor(TextView textView, int status) {
        if (status == 1) {
            textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.txt_999_skin));
        } else if (status == 2) {
            textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.theme_skin));
        } else {
            textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.txt_333_skin));
        }
    }

    /**
     * Same split as the color mapping, choosing one of three drawables for the ImageView.
     */
    public static void loadStatusIco(ImageView imageView, int status) {
        if (status == 1) {
            imageView.setImageResource(R.drawable.icon_yjs);
        } else if (status == 2) {
            imageView.setImageResource(R.drawable.icon_yjj);
        } else {
            imageView.setImageResource(R.drawable.icon_djs);
        }
    }

    /**
     * Puts the icon in the top slot only; passing 0 for left, right and bottom clears any
     * drawables there.
     */
    public static void loadTransactionDetailIco(TextView textView, int status) {
        if (status == 1) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_yjs_in, 0, 0);
        } else if (status == 2) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_yjj_in, 0, 0);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_djs_in, 0, 0);
        }
    }
}
