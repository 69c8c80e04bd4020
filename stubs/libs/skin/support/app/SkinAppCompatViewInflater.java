/* Stand-in for skin-support-appcompat's SkinAppCompatViewInflater (not served by any registry). */
package skin.support.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import skin.support.widget.SkinCompatEditText;
import skin.support.widget.SkinCompatFrameLayout;
import skin.support.widget.SkinCompatLinearLayout;

/** Basic layout tags become skin widgets or views whose skinned attributes the manager tracks. */
public class SkinAppCompatViewInflater implements SkinLayoutInflater {
    @Override
    public View createView(Context context, String name, AttributeSet attrs) {
        // The library maps many more tags, TextView and ImageView among them.
        switch (name) {
            case "LinearLayout":
                return new SkinCompatLinearLayout(context, attrs);
            case "FrameLayout":
                return new SkinCompatFrameLayout(context, attrs);
            case "EditText":
                return new SkinCompatEditText(context, attrs);
            case "RelativeLayout":
                return new RelativeLayout(context, attrs);
            case "View":
                return new View(context, attrs);
            default:
                return null;
        }
    }
}
