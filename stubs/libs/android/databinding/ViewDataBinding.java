/* Stand-in for data binding's ViewDataBinding (android.databinding runtime 3.1.4, not served). */
package android.databinding;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class ViewDataBinding extends BaseObservable {
    private static final Map<View, ViewDataBinding> BOUND_ROOTS = new WeakHashMap<>();
    private static final Handler UI = new Handler(Looper.getMainLooper());

    /** Layouts included in a bound layout; none of the app's layouts has one. */
    public static class IncludedLayouts {
    }

    private final View root;
    private final FieldListener[] listeners;
    private boolean pendingRebind;
    private boolean executing;
    private final Runnable rebind = () -> {
        // Runs even with the root detached from its window; the library, on API 19 and above,
        // waits until the root is attached again.
        pendingRebind = false;
        executePendingBindings();
    };

    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        this.root = root;
        this.listeners = new FieldListener[localFieldCount];
    }

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    public abstract boolean setVariable(int variableId, Object value);

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    protected abstract void executeBindings();

    public View getRoot() {
        return root;
    }

    protected void setRootTag(View view) {
        // Records the binding in a weak map and leaves the view's tag alone, whereas the library
        // stores the binding as a tag on the view.
        BOUND_ROOTS.put(view, this);
    }

    /** Runs the pending bindings now, on the caller's thread. */
    public void executePendingBindings() {
        if (executing) {
            requestRebind();
            return;
        }
        if (!hasPendingBindings()) return;
        executing = true;
        try {
            executeBindings();
        } finally {
            executing = false;
        }
    }

    protected void requestRebind() {
        synchronized (this) {
            if (pendingRebind) return;
            pendingRebind = true;
        }
        // Rebinds on the next main-looper message, while the library on API 16 and above waits for
        // the next frame through Choreographer.
        UI.post(rebind);
    }

    /** Watches observable at slot localFieldId (null stops watching); true when the watched object changed. */
    protected boolean updateRegistration(int localFieldId, Observable observable) {
        FieldListener old = listeners[localFieldId];
        if (old != null && old.target == observable) return false;
        if (old != null) old.target.removeOnPropertyChangedCallback(old);
        listeners[localFieldId] = null;
        if (observable == null) return old != null;
        FieldListener listener = new FieldListener(this, localFieldId, observable);
        listeners[localFieldId] = listener;
        observable.addOnPropertyChangedCallback(listener);
        return true;
    }

    protected static int getColorFromResource(View view, int resourceId) {
        return view.getContext().getColor(resourceId);
    }

    protected static Drawable getDrawableFromResource(View view, int resourceId) {
        return view.getContext().getDrawable(resourceId);
    }

    /**
     * Collects the views of a bound layout: the root tagged "layout/name_0" at 0, views tagged
     * "binding_N" at N, and views whose id viewsWithIds maps to an index at that index.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
                                          IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(root, bindings, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds, boolean isRoot) {
        if (!isRoot && BOUND_ROOTS.containsKey(view)) return;
        Object tag = view.getTag();
        String text = tag instanceof String ? (String) tag : "";
        int index = -1;
        if (isRoot && text.startsWith("layout")) {
            // A non-numeric suffix after the last underscore throws NumberFormatException here;
            // the library leaves such a root unmapped.
            index = Integer.parseInt(text.substring(text.lastIndexOf('_') + 1));
        } else if (text.startsWith("binding_")) {
            index = Integer.parseInt(text.substring("binding_".length()));
        } else if (viewsWithIds != null && view.getId() != View.NO_ID) {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0 && bindings[index] == null) bindings[index] = view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                mapBindings(group.getChildAt(i), bindings, viewsWithIds, false);
        }
    }

    private static class FieldListener extends Observable.OnPropertyChangedCallback {
        final WeakReference<ViewDataBinding> binding;
        final int localFieldId;
        final Observable target;

        FieldListener(ViewDataBinding binding, int localFieldId, Observable target) {
            this.binding = new WeakReference<>(binding);
            this.localFieldId = localFieldId;
            this.target = target;
        }

        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            ViewDataBinding owner = binding.get();
            if (owner == null) target.removeOnPropertyChangedCallback(this);
            else if (owner.onFieldChange(localFieldId, sender, propertyId)) owner.requestRebind();
        }
    }
}
