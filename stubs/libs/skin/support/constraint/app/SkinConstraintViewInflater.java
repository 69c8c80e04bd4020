/* Stand-in for skin-support-constraint-layout's SkinConstraintViewInflater (not served by any registry). */
package skin.support.constraint.app;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;

import skin.support.app.SkinLayoutInflater;

/** ConstraintLayout tags, created here so the manager tracks their skinned background. */
public class SkinConstraintViewInflater implements SkinLayoutInflater {
    @Override
    public View createView(Context context, String name, AttributeSet attrs) {
        // Plain view; the library returns its SkinCompatConstraintLayout.
        return "android.support.constraint.ConstraintLayout".equals(name) ? new ConstraintLayout(context, attrs) : null;
    }
}
