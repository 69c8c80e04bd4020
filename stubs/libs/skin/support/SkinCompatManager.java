/* Stand-in for skin-support's SkinCompatManager (not served by any registry). */
package skin.support;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import skin.support.app.SkinLayoutInflater;
import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatBackgroundHelper;
import skin.support.widget.SkinCompatSupportable;
import skin.support.widget.SkinCompatTextHelper;

/**
 * Keeps the current skin (a resource-name suffix, see SkinCompatResources) and, when it changes,
 * re-applies it to every live activity: status bar colour, window background, each view that is
 * SkinCompatSupportable, each view created through the registered inflaters, and the activity
 * itself when it is SkinCompatSupportable.
 */
public class SkinCompatManager {
    // A view-tag key outside the app's (0x7f) and the framework's (0x01) resource ids.
    private static final int TAG_SKIN = 0x02ff0001;
    private static SkinCompatManager sInstance;

    private final SharedPreferences mPrefs;
    private final List<SkinLayoutInflater> mInflaters = new ArrayList<>();
    private final Set<Activity> mActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    private boolean mStatusBarEnabled = true;
    private boolean mWindowBackgroundEnabled = true;

    public interface SkinLoaderListener {
        void onStart();

        void onSuccess();

        void onFailed(String errMsg);
    }

    private SkinCompatManager(Application app) {
        mPrefs = app.getSharedPreferences("skin_support", Context.MODE_PRIVATE);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
                LayoutInflater inflater = activity.getLayoutInflater();
                if (inflater.getFactory() == null) inflater.setFactory2(new Factory(activity));
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mActivities.add(activity);
                if (!SkinCompatResources.getInstance().isDefaultSkin()) applyWindow(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mActivities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public static SkinCompatManager withoutActivity(Application app) {
        if (sInstance == null) sInstance = new SkinCompatManager(app);
        return sInstance;
    }

    public static SkinCompatManager getInstance() {
        return sInstance;
    }

    public SkinCompatManager addInflater(SkinLayoutInflater inflater) {
        mInflaters.add(inflater);
        return this;
    }

    public SkinCompatManager setSkinStatusBarColorEnable(boolean enable) {
        mStatusBarEnabled = enable;
        return this;
    }

    public SkinCompatManager setSkinWindowBackgroundEnable(boolean enable) {
        mWindowBackgroundEnabled = enable;
        return this;
    }

    /** Loads the skin saved by the last loadSkin, if any. */
    public void loadSkin() {
        String name = mPrefs.getString("name", "");
        if (!name.isEmpty()) loadSkin(name, null, mPrefs.getInt("strategy", 0));
    }

    /**
     * Switches synchronously and never reports onFailed. The library loads the skin on a
     * background task and calls onFailed when loading fails, and its strategy picks the loader;
     * here the strategy is only stored.
     */
    public void loadSkin(String skinName, SkinLoaderListener listener, int strategy) {
        if (listener != null) listener.onStart();
        mPrefs.edit().putString("name", skinName).putInt("strategy", strategy).apply();
        switchTo(skinName);
        if (listener != null) listener.onSuccess();
    }

    public void restoreDefaultTheme() {
        mPrefs.edit().remove("name").remove("strategy").apply();
        switchTo("");
    }

    private void switchTo(String skinName) {
        SkinCompatResources.getInstance().reset(skinName);
        for (Activity activity : new ArrayList<>(mActivities)) {
            applyWindow(activity);
            applyTree(activity.getWindow().getDecorView());
            if (activity instanceof SkinCompatSupportable) ((SkinCompatSupportable) activity).applySkin();
        }
    }

    private static int themeResId(Activity activity, int attr) {
        TypedArray a = activity.obtainStyledAttributes(new int[]{attr});
        int id = a.getResourceId(0, 0);
        a.recycle();
        return id;
    }

    private void applyWindow(Activity activity) {
        int statusBar = mStatusBarEnabled ? themeResId(activity, android.R.attr.statusBarColor) : 0;
        if (statusBar != 0) activity.getWindow().setStatusBarColor(SkinCompatResources.getColor(activity, statusBar));
        int background = mWindowBackgroundEnabled ? themeResId(activity, android.R.attr.windowBackground) : 0;
        Drawable drawable = SkinCompatResources.getDrawableCompat(activity, background);
        if (drawable != null) activity.getWindow().setBackgroundDrawable(drawable);
    }

    private static void applyTree(View view) {
        if (view instanceof SkinCompatSupportable) ((SkinCompatSupportable) view).applySkin();
        Object tracked = view.getTag(TAG_SKIN);
        if (tracked instanceof SkinCompatSupportable) ((SkinCompatSupportable) tracked).applySkin();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) applyTree(group.getChildAt(i));
        }
    }

    /** Remembers the skinned attributes of a plain view so a skin change can re-apply them. */
    private static void track(View view, AttributeSet attrs) {
        // The library instead swaps widgets for its own SkinCompat subclasses through its
        // inflaters. Here the created view stays as it is, and a record kept in its tag re-skins
        // it.
        SkinCompatBackgroundHelper background = new SkinCompatBackgroundHelper(view);
        background.loadFromAttributes(attrs, 0);
        SkinCompatTextHelper text = view instanceof TextView ? SkinCompatTextHelper.create((TextView) view) : null;
        if (text != null) text.loadFromAttributes(attrs, 0);
        int src = 0;
        if (view instanceof ImageView) {
            TypedArray a = view.getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.src});
            src = a.getResourceId(0, 0);
            a.recycle();
        }
        final int srcId = src;
        SkinCompatSupportable record = () -> {
            background.applySkin();
            if (text != null) text.applySkin();
            if (srcId != 0) ((ImageView) view).setImageDrawable(SkinCompatResources.getDrawableCompat(view.getContext(), srcId));
        };
        view.setTag(TAG_SKIN, record);
        if (!SkinCompatResources.getInstance().isDefaultSkin()) record.applySkin();
    }

    /** Creates views through the registered inflaters, then AppCompat's own, and tracks what it created. */
    private final class Factory implements LayoutInflater.Factory2 {
        private final Activity mActivity;

        Factory(Activity activity) {
            mActivity = activity;
        }

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            View view = null;
            for (SkinLayoutInflater inflater : mInflaters) {
                view = inflater.createView(context, name, attrs);
                if (view != null) break;
            }
            if (view == null && mActivity instanceof AppCompatActivity) {
                view = ((AppCompatActivity) mActivity).getDelegate().createView(parent, name, context, attrs);
            }
            if (view != null && !(view instanceof SkinCompatSupportable)) track(view, attrs);
            return view;
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            return onCreateView(null, name, context, attrs);
        }
    }
}
