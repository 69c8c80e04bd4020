package com.solbetia.xcfd.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;

import com.solbetia.app.R;

/**
 * Keeps everything from its parent class except the layout, which is swapped for a skinned one.
 */
public class WebviewShareDialog extends WebViewShareDialog {

    public WebviewShareDialog(@NonNull Context context, boolean isVideo) {
        super(context, isVideo);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.webview_share_dialog_skin;
    }

}
