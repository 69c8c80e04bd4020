/*
 * Edit text that regroups typed digits into blocks of four separated by spaces. A TextWatcher
 * rebuilds the whole text each time it grows beyond four characters, then moves the cursor to the
 * end.
 */
package com.solbetia.xcfd.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import skin.support.widget.SkinCompatEditText;

/**
 * EditText 显示银行卡号每四位字符之间添加空格
 */

public class CardNumberEditText extends SkinCompatEditText {

    public CardNumberEditText(Context context) {
        this(context, null);
    }

    public CardNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.addTextChangedListener(textWatcher);
    }

    TextWatcher textWatcher = new TextWatcher() {

        private int previousLength;
        private StringBuilder formatted;
        private String digits;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousLength = s.length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only growth past four characters triggers formatting, so deletions stay as typed.
            // The setText below re-enters this watcher: the nested pass produces the same text
            // once more, and the pass after that sees no growth and stops.
            if (s.length() > 4 && s.length() > previousLength) {
                if (previousLength == s.length()) {
                    return;
                }

                if (formatted == null)
                    formatted = new StringBuilder();
                else if (formatted.length() > 0)
                    formatted.delete(0, formatted.length());

                // Spaces are stripped and the groups are rebuilt from scratch. For example,
                // "12345" becomes "1234 5" and "12345678" becomes "1234 5678", with the trailing
                // space removed when the digit count is a multiple of four.
                digits = s.toString().replaceAll(" ", "");

                int dividerSize = digits.length() / 4;

                for (int i = 1; i <= dividerSize; i++) {
                    formatted.append(digits.substring(4 * (i - 1), 4 * i)).append(" ");

                    if (i == dividerSize) {
                        if (digits.length() % 4 == 0) {
                            formatted.delete(formatted.length() - 1, formatted.length());
                        } else {
                            formatted.append(digits.substring(4 * i, digits.length()));
                        }
                    }
                }

                setText(formatted);
                setSelection(getText().length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

}
