/*
 * An edit box that shows a clear icon on its right while it has focus and holds text; tapping that
 * icon empties the box. When showType is set, every text change is regrouped with spaces into
 * blocks of four digits, and when showMobileType is also set the first block has three digits. The
 * focus listener and the text watcher share hasFocus to decide whether the icon shows. The
 * isFormatting flag stops the setText made during formatting from being formatted again.
 */
package com.welsalia.plugin.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * @note 带有删除图标的清除输入内容的编辑框
 * 可按卡号或手机号的格式用空格分组显示输入内容
 */
public class CleanEditText extends EditText implements View.OnFocusChangeListener {
    /**
     * Either the right compound drawable from the layout or the platform delete icon.
     */
    private Drawable clearDrawable;
    boolean hasFocus;
    /**
     * Only takes effect when showType is also true.
     */
    public boolean showMobileType;
    public boolean showType;

    boolean isFormatting = false;
    String formattedText = "";

    public CleanEditText(Context context) {
        this(context, null);

    }

    public CleanEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public CleanEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Index 2 is the right-hand compound drawable, so an icon set in XML is kept as the clear
        // icon.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = context.getResources().getDrawable(android.R.drawable.ic_input_delete);
        }

        // Bounds must be set because setCompoundDrawables, unlike the intrinsic-bounds variant,
        // draws with the drawable's own bounds.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        setClearVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }


            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The icon only follows the text length while focused; without focus it stays
                // hidden.
                if (hasFocus) {
                    setClearVisible(charSequence.length() > 0);
                }
                // Runs on every change, including the change caused by formatText's own setText.
                formatText(CleanEditText.this, charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

    }

    /**
     * 按每4位一组(手机号首组3位)插入空格,重新设置文本时跳过由此引起的下一次回调
     */
    static void formatText(CleanEditText text, CharSequence sequence) {
        // Starts past the three-digit mobile prefix; it is reset to 0 when no prefix is written.
        int i = 3;
        if (text.showType) {
            // The setText below fires onTextChanged again synchronously; that nested call only
            // clears the flag, so the text is formatted once per user edit.
            if (text.isFormatting) {
                text.isFormatting = false;
            } else {
                text.isFormatting = true;
                text.formattedText = "";
                // Existing spaces are removed first so regrouping always starts from the bare
                // digits.
                String s = sequence.toString().replace(" ", "");
                // For example, with mobile grouping "13812345678" becomes "138 1234 5678", and
                // without it "6222020200" becomes "6222 0202 00"; the last group is never followed
                // by a space.
                if (text.showMobileType && 3 < s.length()) {
                    text.formattedText = text.formattedText + s.substring(0, 3) + " ";
                } else {
                    i = 0;
                }
                for (; i + 4 < s.length(); i += 4) {
                    text.formattedText = text.formattedText + s.substring(i, i + 4) + " ";
                }
                text.formattedText = text.formattedText + s.substring(i, s.length());
                text.setText(text.formattedText);
                // Replacing the text would reset the cursor, so it is moved to the end.
                text.setSelection(text.formattedText.length());
            }
        }
    }

    /**
     * 设置删除图标是否显示
     *
     * @param bool 是否显示
     */
    final void setClearVisible(boolean bool) {
        Drawable right = bool ? clearDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
        // The padding is reapplied each time, whether or not the icon is shown.
        setCompoundDrawablePadding(10);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Stored so the text watcher knows whether to show the icon.
        this.hasFocus = hasFocus;
        if (hasFocus) {
            setClearVisible(getText().length() > 0);
        } else {
            setClearVisible(false);
        }
    }

    /**
     * 设置删除图标的位置相应用户操作
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger-up event is checked, so one tap clears the text once.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {

                // The hit area lies between the end of the text area (total right padding includes
                // the icon and its padding) and the plain right padding, which is the icon's
                // column.
                boolean tappedX = event.getX() > (getWidth() - getTotalPaddingRight())
                        && event.getX() < (getWidth() - getPaddingRight());

                if (tappedX) {
                    // Emptying the text fires the watcher, which hides the icon while focused.
                    setText("");
                }
            }
        }
        // The event is always passed on, so normal cursor and focus handling still run after a
        // clear.
        return super.onTouchEvent(event);
    }

}
