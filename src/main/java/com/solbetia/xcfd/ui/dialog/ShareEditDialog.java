/*
 * Shows a dialog with an image, an editable text field and send and cancel buttons. The caller
 * loads the image with setImage and supplies the send action with setSendListener, reading the
 * public inputText inside that action. Send runs the caller's listener and then dismisses the
 * dialog; cancel just dismisses it.
 */
package com.solbetia.xcfd.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.util.ImageLoader2;
import com.solbetia.xcfd.util.Logger;

import java.io.File;

//分享图片和编辑文字框
public class ShareEditDialog extends Dialog implements View.OnClickListener {
    /**
     * Public so the send listener can read what the user typed.
     */
    public EditText inputText;
    private ImageView imageView;
    private TextView sendButton;

    public ShareEditDialog(@NonNull Context context) {
        this(context, R.style.DialogStyle);
    }

    public ShareEditDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);

        View contentView = View.inflate(context, R.layout.share_edit_dialog, null);
        bindViews(contentView);
    }

    private void bindViews(View contentView) {
        imageView = contentView.findViewById(R.id.image_view);
        inputText = contentView.findViewById(R.id.et_content);
        TextView cancelText = contentView.findViewById(R.id.tv_cancle);
        sendButton = contentView.findViewById(R.id.tv_send);
        // The content view is set here, after its children are looked up.
        setContentView(contentView);
        cancelText.setOnClickListener(this);
    }

    public void setImage(File imagePath) {
        ImageLoader2.loadPlain(getContext(), imagePath, imageView);
    }

    /**
     * Each call replaces the send button's listener. The caller's listener runs before dismiss, so
     * it can still read inputText. Until this is called, send does nothing.
     */
    public void setSendListener(final View.OnClickListener listener) {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                ShareEditDialog.this.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is routed through this method.
        switch (v.getId()) {
            case R.id.tv_cancle:
                dismiss();
                Logger.logDebug("ShareEditDialog", "onClick: 取消");
                break;
        }
    }
}
