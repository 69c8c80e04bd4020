/* Stand-in for android.arch.lifecycle ViewModelProviders (lifecycle-extensions 1.1.1, not served). */
package android.arch.lifecycle;

import android.support.v4.app.FragmentActivity;

public class ViewModelProviders {
    public static ViewModelProvider of(FragmentActivity activity) {
        // Unlike the library, an activity with no application yet is not rejected with
        // IllegalStateException.
        return new ViewModelProvider(activity.getViewModelStore(),
                new ViewModelProvider.AndroidViewModelFactory(activity.getApplication()));
    }
}
