/* Stand-in for skin-support's SkinFlycoTabLayoutInflater (not served by any registry). */
package skin.support.flycotablayout.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.SlidingTabLayout;

import skin.support.app.SkinLayoutInflater;

/** FlycoTabLayout tags, created here so the manager tracks their skinned background. */
public class SkinFlycoTabLayoutInflater implements SkinLayoutInflater {
    @Override
    public View createView(Context context, String name, AttributeSet attrs) {
        switch (name) {
            case "com.flyco.tablayout.SlidingTabLayout":
                return new SlidingTabLayout(context, attrs);
            case "com.flyco.tablayout.SegmentTabLayout":
                return new SegmentTabLayout(context, attrs);
            default:
                return null;
        }
    }
}
