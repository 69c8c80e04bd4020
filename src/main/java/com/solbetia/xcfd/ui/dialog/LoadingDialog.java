/*
 * Dialog with no title bar that shows the load_dialog layout and cannot be cancelled by the user.
 */
package com.solbetia.xcfd.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.solbetia.xcfd.R;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context);
        isDebug(context);
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        isDebug(context);
    }

    private void isDebug(Context context) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.load_dialog);
        // Back and outside touches cannot close it, so the caller has to dismiss it.
        setCancelable(false);
    }
}
