/*
 * A modal prompt whose single button starts BridgeActivity with the argument 1. Back dismisses it
 * only after setCanceledOnTouchOutside(true) has been called. Closing it clears the shared flag in
 * AppSettings that marks it as showing.
 */
package com.solbetia.xcfd.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.solbetia.app.R;
import com.solbetia.xcfd.ui.activity.BridgeActivity;
import com.solbetia.xcfd.util.AppSettings;

public class RealmNameDialog extends Dialog {
    private static void onTrueClick(Context context, View view) {
        BridgeActivity.start(context, 1);
    }
    /**
     * Mirrors the last setCanceledOnTouchOutside value. It is false until that method is called,
     * so back is ignored by default.
     */
    public boolean touchOutsideCancelable;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    public RealmNameDialog(Context context) {
        this(context, R.style.DialogStyle);
    }

    public RealmNameDialog(Context context, int themeResId) {
        super(context, themeResId);
        View view = LayoutInflater.from(context).inflate(R.layout.realm_name_dialog_layout, null);
        setContentView(view);
        // The button starts the activity but does not close the dialog.
        view.findViewById(R.id.tv_true).setOnClickListener(v -> RealmNameDialog.onTrueClick(context, v));
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        touchOutsideCancelable = cancel;
    }

    @Override
    public void onBackPressed() {
        if (isShowing()) {
            if (!touchOutsideCancelable) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Closing the dialog also clears the shared realNameDialogShowing flag in AppSettings.
        if (AppSettings.getInstance().isRealNameDialogShowing()) {
            AppSettings.getInstance().setRealNameDialogShowing(false);
        }
    }
}
