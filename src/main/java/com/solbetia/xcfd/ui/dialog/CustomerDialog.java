/*
 * Alert dialog with a title, a message and up to two buttons, all taken from one inflated layout.
 * The constructor hides every part except the positive button. Each setter fills in its text, uses
 * a default label when the text is empty, and makes its part visible. Every button click ends by
 * dismissing the dialog, after running the caller's listener when one is given.
 */
package com.solbetia.xcfd.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solbetia.xcfd.R;

public class CustomerDialog extends Dialog {
    private Context context;
    private TextView tvTitle;
    private TextView tvTrue;
    private TextView tvCancle;
    private TextView tvMessage;
    private View verticalLine;

    public CustomerDialog(Context context) {
        // Falls back to the R.style.DialogStyle theme.
        this(context, R.style.DialogStyle);
    }

    public CustomerDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        View view = View.inflate(context, R.layout.alert_dialog, null);
        tvTitle = view.findViewById(R.id.tv_title);
        tvMessage = view.findViewById(R.id.tv_message);
        tvTrue = view.findViewById(R.id.tv_true);
        tvCancle = view.findViewById(R.id.tv_cancle);
        verticalLine = view.findViewById(R.id.vertical_line);
        // Title, message, negative button and the divider start hidden, so a dialog with no
        // setters called shows only the positive button.
        tvTitle.setVisibility(View.GONE);
        tvMessage.setVisibility(View.GONE);
        tvCancle.setVisibility(View.GONE);
        verticalLine.setVisibility(View.GONE);
        setContentView(view);
    }
    public void showDialog() {
        this.show();
    }

    public void setTitle(String title) {
        // Null or empty text still shows the title, using the default "提示".
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        } else {
            tvTitle.setText("提示");
        }
        tvTitle.setVisibility(View.VISIBLE);
    }

    public void setMessage(String msg) {
        // Unlike setTitle, an empty message hides the message view instead of showing a default.
        if (!TextUtils.isEmpty(msg)) {
            tvMessage.setText(msg);
            tvMessage.setVisibility(View.VISIBLE);
        } else {
            tvMessage.setVisibility(View.GONE);
        }
    }


    public void setPositiveButton(String text, final View.OnClickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            tvTrue.setText(text);
        } else {
            tvTrue.setText("确定");
        }
        // The caller's listener runs first, then the dialog dismisses itself.
        tvTrue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
                dialogDisMiss();
            }
        });
    }


    /**
     * This variant only dismisses; like the other one, it also shows the divider between the two
     * buttons.
     */
    public void setNegativeButton(String text) {
        if (!TextUtils.isEmpty(text)) {
            tvCancle.setText(text);
        } else {
            tvCancle.setText("取消");
        }
        tvCancle.setVisibility(View.VISIBLE);
        verticalLine.setVisibility(View.VISIBLE);
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDisMiss();
            }
        });
    }


    /**
     * Works like the one-argument variant, but runs the listener before dismissing.
     */
    public void setNegativeButton(String text, final View.OnClickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            tvCancle.setText(text);
        } else {
            tvCancle.setText("取消");
        }
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
                dialogDisMiss();
            }
        });
        tvCancle.setVisibility(View.VISIBLE);
        verticalLine.setVisibility(View.VISIBLE);
    }

    public void dialogDisMiss() {
        this.dismiss();
    }
}
