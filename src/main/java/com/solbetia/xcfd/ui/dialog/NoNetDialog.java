package com.solbetia.xcfd.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Tells the user the network is unreachable and offers the system's network settings.
 */
public class NoNetDialog extends SmallAlertDialog {

    public NoNetDialog(Context context) {
        super(context);
        setTitle("网络不可用");
        setMessage("当前网络不可用，请检查您的网络设置");
        setCancelText("取消");
        // Opens the system wireless settings screen; the dialog then dismisses itself.
        setSure("去设置", v -> context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS)));
    }
}
