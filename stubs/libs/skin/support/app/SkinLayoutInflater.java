/* Stand-in for skin-support's SkinLayoutInflater (not served by any registry). */
package skin.support.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Creates the view for a layout tag name, or returns null to leave it to the next inflater. */
public interface SkinLayoutInflater {
    View createView(Context context, String name, AttributeSet attrs);
}
