/* Stand-in for data binding's adapters.CompoundButtonBindingAdapter (databinding adapters 3.1.4, not served). */
package android.databinding.adapters;

import android.widget.CompoundButton;

public class CompoundButtonBindingAdapter {
    public static void setChecked(CompoundButton view, boolean checked) {
        if (view.isChecked() != checked) view.setChecked(checked);
    }
}
