/* Stand-in for data binding's adapters.ViewBindingAdapter (databinding adapters 3.1.4, not served). */
package android.databinding.adapters;

import android.view.View;

public class ViewBindingAdapter {
    public static void setOnClick(View view, View.OnClickListener clickListener, boolean clickable) {
        view.setOnClickListener(clickListener);
        view.setClickable(clickable);
    }
}
