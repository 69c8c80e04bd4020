/* Stand-in for skin-support's SkinCompatResources (not served by any registry). */
package skin.support.content.res;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;

/**
 * Resolves resources for the current skin: with skin S loaded, resource N is read from N_S of the
 * same type when the app has it, else from N itself.
 */
public class SkinCompatResources {
    private static final SkinCompatResources sInstance = new SkinCompatResources();
    private String mSkinName = "";

    public static SkinCompatResources getInstance() {
        return sInstance;
    }

    /** Sets the skin suffix; an empty name is the default skin. */
    public void reset(String skinName) {
        mSkinName = skinName == null ? "" : skinName;
    }

    public boolean isDefaultSkin() {
        return mSkinName.isEmpty();
    }

    /**
     * Only the app's own suffixed resources are looked up; the library can also read a skin
     * package loaded from a file.
     */
    private int getTargetResId(Context context, int resId) {
        if (isDefaultSkin() || resId == 0) return resId;
        Resources res = context.getResources();
        try {
            int target = res.getIdentifier(res.getResourceEntryName(resId) + "_" + mSkinName,
                    res.getResourceTypeName(resId), res.getResourcePackageName(resId));
            return target != 0 ? target : resId;
        } catch (Resources.NotFoundException e) {
            return resId;
        }
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, sInstance.getTargetResId(context, resId));
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        return AppCompatResources.getColorStateList(context, sInstance.getTargetResId(context, resId));
    }

    public static Drawable getDrawableCompat(Context context, int resId) {
        return resId == 0 ? null : AppCompatResources.getDrawable(context, sInstance.getTargetResId(context, resId));
    }
}
