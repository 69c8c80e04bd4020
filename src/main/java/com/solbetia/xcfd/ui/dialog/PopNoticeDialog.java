package com.solbetia.xcfd.ui.dialog;

import android.content.Context;

import com.solbetia.xcfd.model.NoticesModel;

/**
 * Pop-up notice on the discovery screen: the notice dialog showing the given notice.
 */
public class PopNoticeDialog extends NoticeDialog {

    public PopNoticeDialog(Context context) {
        super(context);
    }

    /**
     * Adds nothing to NoticeDialog; the notice is handed straight to showNotice.
     */
    public void setNotice(NoticesModel.Notices notice) {
        showNotice(notice);
    }
}
