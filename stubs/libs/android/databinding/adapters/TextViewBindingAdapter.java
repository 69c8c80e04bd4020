/* Stand-in for data binding's adapters.TextViewBindingAdapter (databinding adapters 3.1.4, not served). */
package android.databinding.adapters;

import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

public class TextViewBindingAdapter {
    /** Sets the text unless the view already shows the same characters (styled text is always set). */
    public static void setText(TextView view, CharSequence text) {
        // The real adapter also skips a Spanned equal to the text shown.
        if (text instanceof Spanned || !TextUtils.equals(text == null ? "" : text, view.getText()))
            view.setText(text);
    }

    public static void setDrawableRight(TextView view, Drawable drawable) {
        Drawable[] d = view.getCompoundDrawables();
        view.setCompoundDrawables(d[0], d[1], withBounds(drawable), d[3]);
    }

    public static void setDrawableEnd(TextView view, Drawable drawable) {
        Drawable[] d = view.getCompoundDrawablesRelative();
        view.setCompoundDrawablesRelative(d[0], d[1], withBounds(drawable), d[3]);
    }

    private static Drawable withBounds(Drawable drawable) {
        if (drawable != null) drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }
}
