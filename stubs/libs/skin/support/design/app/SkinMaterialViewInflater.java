/* Stand-in for skin-support-design's SkinMaterialViewInflater (not served by any registry). */
package skin.support.design.app;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;

import skin.support.app.SkinLayoutInflater;

/** Design-library layout tags, created here so the manager tracks their skinned background. */
public class SkinMaterialViewInflater implements SkinLayoutInflater {
    @Override
    public View createView(Context context, String name, AttributeSet attrs) {
        // Plain design widgets; the library returns its SkinMaterial subclasses.
        switch (name) {
            case "android.support.design.widget.TabLayout":
                return new TabLayout(context, attrs);
            case "android.support.design.widget.AppBarLayout":
                return new AppBarLayout(context, attrs);
            case "android.support.design.widget.CoordinatorLayout":
                return new CoordinatorLayout(context, attrs);
            default:
                return null;
        }
    }
}
