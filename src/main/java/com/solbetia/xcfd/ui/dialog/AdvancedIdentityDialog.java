package com.solbetia.xcfd.ui.dialog;

import android.content.Context;
import android.text.TextUtils;

import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.ui.activity.BridgeActivity;

/**
 * Asks a user who must pass the real-person check to do so, naming the deadline when there is
 * one; it can only be left through its buttons.
 */
public class AdvancedIdentityDialog extends SmallAlertDialog {

    public AdvancedIdentityDialog(Context context) {
        super(context);
        UserModel user = SolbeTiaApplication.getInstance().getUserModel();
        // With no signed-in user, or an empty deadline, the message names no date.
        String deadline = user == null ? null : user.identity_deadline;
        setTitle("实人认证");
        setMessage(TextUtils.isEmpty(deadline) ? "为确保您账户正常使用及账户安全，您需要进行实人认证"
                : "为确保您账户正常使用及账户安全，请于" + deadline + "前完成实人认证");
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setCancelText("稍后");
        // The sure button opens BridgeActivity with 1. Like "稍后", it then dismisses the dialog
        // through SmallAlertDialog.
        setSure("去认证", v -> BridgeActivity.start(context, 1));
    }
}
