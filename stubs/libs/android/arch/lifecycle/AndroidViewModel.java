/* Stand-in for android.arch.lifecycle AndroidViewModel (lifecycle-viewmodel 1.1.1, not served). */
package android.arch.lifecycle;

import android.app.Application;

public class AndroidViewModel extends ViewModel {
    /**
     * Drops the application, unlike the real class, which keeps it.
     */
    public AndroidViewModel(Application application) {
    }
}
