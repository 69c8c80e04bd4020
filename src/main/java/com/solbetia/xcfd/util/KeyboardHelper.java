/*
 * Builds a white panel in code, a hint bar above a 3 x 4 digit pad, and adds it hidden at the
 * bottom of a FrameLayout. show makes one EditText the target, suppresses and hides the system
 * keyboard, copies the field's hint and scrolls to the field. Each key then edits the target's
 * text at its selection. The previous and next buttons get ids but no listeners here.
 */
package com.solbetia.xcfd.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solbetia.xcfd.R;

/**
 * Number keyboard laid over the bottom of a screen in place of the system keyboard.
 */
public class KeyboardHelper {
    public final TextView previousButton, nextButton, hintView;
    public boolean isShowing;
    private final LinearLayout panel;
    private final ScrollView scrollView;
    private EditText target;

    public KeyboardHelper(Activity activity, FrameLayout root, ScrollView scrollView) {
        this.scrollView = scrollView;
        panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(activity);
        previousButton = key(bar, "\u25b2", 1);
        previousButton.setId(R.id.ib_previous);
        hintView = key(bar, "", 3);
        nextButton = key(bar, "\u25bc", 1);
        nextButton.setId(R.id.ib_next);
        panel.addView(bar);
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", ".", "0", "\u232b"};
        for (int r = 0; r < 4; r++) {
            LinearLayout row = new LinearLayout(activity);
            for (int c = 0; c < 3; c++) {
                // The index is row-major: row 3, column 2 gives keys[11], the backspace key.
                String k = keys[r * 3 + c];
                key(row, k, 1).setOnClickListener(v -> press(k));
            }
            panel.addView(row);
        }
        panel.setVisibility(View.GONE);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the panel is full width, its own height,
        // and pinned to the bottom.
        root.addView(panel, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
    }

    private TextView key(LinearLayout row, String label, int weight) {
        TextView view = new TextView(row.getContext());
        view.setText(label);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 24, 0, 24);
        // Zero width plus a weight shares out the row: 1:3:1 in the hint bar, equal thirds in the
        // digit rows.
        row.addView(view, new LinearLayout.LayoutParams(0, -2, weight));
        return view;
    }

    public void show(EditText editText) {
        target = editText;
        // This stops focus from reopening the system keyboard, and the explicit hide below closes
        // one that is already open.
        editText.setShowSoftInputOnFocus(false);
        editText.requestFocus();
        ((InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(editText.getWindowToken(), 0);
        hintView.setText(editText.getHint());
        panel.setVisibility(View.VISIBLE);
        isShowing = true;
        if (scrollView != null) scrollView.requestChildFocus(editText, editText);
    }

    public void hide() {
        panel.setVisibility(View.GONE);
        isShowing = false;
    }

    private void press(String key) {
        if (target == null) return;
        Editable text = target.getText();
        // A field with no selection reports -1, which is clamped to 0; end is never placed before
        // start.
        int start = Math.max(target.getSelectionStart(), 0), end = Math.max(target.getSelectionEnd(), start);
        // Digits and the point replace the selection. Backspace deletes the selection, or else the
        // character before the cursor; e.g. with the cursor at 3 in "12.5" it removes the ".",
        // giving "125".
        if (!"\u232b".equals(key)) {
            text.replace(start, end, key);
        } else if (start != end) {
            text.delete(start, end);
        } else if (start > 0) {
            text.delete(start - 1, start);
        }
    }
}
