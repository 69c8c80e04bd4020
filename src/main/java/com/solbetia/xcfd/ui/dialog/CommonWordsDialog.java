/*
 * Single-field dialog. setContent picks the title and fills the field. The sure button passes the
 * trimmed text to the listener and then dismisses, while cancel only dismisses.
 */
package com.solbetia.xcfd.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.solbetia.app.R;

/**
 * Adds or edits one common phrase: confirming hands the typed text to the listener.
 */
public class CommonWordsDialog extends Dialog {
    private final TextView titleView;
    private final EditText contentEdit;
    private OnEditListener listener;

    public CommonWordsDialog(Context context) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.common_words_dialog);
        titleView = findViewById(R.id.tv_title);
        contentEdit = findViewById(R.id.et_content);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_sure).setOnClickListener(v -> {
            // The trimmed text can be empty; the listener gets it anyway, and the dialog closes
            // either way.
            if (listener != null) listener.onEdit(contentEdit.getText().toString().trim());
            dismiss();
        });
    }

    /** edit true edits the given phrase, false adds a new one. */
    public void setContent(boolean edit, String value) {
        titleView.setText(edit ? "编辑常用语" : "添加常用语");
        contentEdit.setText(value);
        // Puts the cursor after the filled text; a null value leaves an empty field with the
        // cursor at 0.
        contentEdit.setSelection(contentEdit.getText().length());
    }

    public void setOnItemEiditListener(OnEditListener listener) {
        this.listener = listener;
    }

    public interface OnEditListener {
        void onEdit(String content);
    }
}
