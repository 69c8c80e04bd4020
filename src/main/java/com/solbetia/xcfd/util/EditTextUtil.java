/*
 * EditText helpers: one truncates the current text to a set number of decimal places, and the
 * other reads the limit of an InputFilter.LengthFilter.
 */
package com.solbetia.xcfd.util;

import android.os.Build;
import android.text.InputFilter;
import android.widget.EditText;

import java.lang.reflect.Field;

public class EditTextUtil {
    /**
     * Truncates rather than rounds. With decimal 2, the text 3.14159 gives index 2 and five digits
     * after the point, so it becomes 3.14 with the cursor at its end. Text without a point is left
     * unchanged, and any exception is swallowed.
     */
    public static void limitDecimalPlaces(EditText editText, int decimal) {
        try {
            String editText1 = editText.getText().toString();
            if (editText1.contains(".")) {
                int index = editText1.indexOf(".") + 1;
                int editTextLenght = editText1.length() - index;

                if (editTextLenght > decimal) {
                    String text = editText1.substring(0, index + decimal);
                    editText.setText(text);
                    editText.setSelection(text.length());
                }
            }
        } catch (Exception e) {
            // do nothing.
        }
    }

    /**
     * Returns the limit of the first LengthFilter that can be read, or 0 when there is none.
     */
    public static int getMaxLength(EditText editText) {
        InputFilter[] filters = editText.getFilters();
        if (filters != null && filters.length > 0) {
            for (InputFilter filter : filters) {
                if (filter instanceof InputFilter.LengthFilter) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        return ((InputFilter.LengthFilter) filter).getMax();
                    } else {
                        // Before Lollipop LengthFilter has no public getter, so the private mMax
                        // field is read by reflection; if that fails, the loop moves on to later
                        // filters.
                        try {
                            Class<?> clazz = (((InputFilter.LengthFilter) filter).getClass());
                            Field field = clazz.getDeclaredField("mMax");
                            field.setAccessible(true);
                            return (int) field.get(filter);
                        } catch (Exception e) {
                            // do nothing.
                        }
                    }
                }
            }
        }
        return 0;
    }
}
