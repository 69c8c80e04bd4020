/* Stand-in for data binding's DataBindingUtil (android.databinding runtime 3.1.4, not served). */
package android.databinding;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;


/** Inflates layouts and builds their bindings through the app's mapper (then its dependencies). */
public class DataBindingUtil {
    /** The app's generated mapper, found by name as the data-binding runtime does. */
    private static final DataBinderMapper MAPPER = mapper();

    private static DataBinderMapper mapper() {
        try {
            return (DataBinderMapper) Class.forName("com.solbetia.app.DataBinderMapperImpl").newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
                                                        boolean attachToParent) {
        View view = inflater.inflate(layoutId, parent, false);
        // With attachToParent true and a null parent this throws NullPointerException, unlike the
        // library, which then just returns the unattached view's binding.
        if (attachToParent) parent.addView(view);
        return bind(MAPPER, view, layoutId);
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (content.getChildCount() == 1) return bind(MAPPER, content.getChildAt(0), layoutId);
        View[] views = new View[content.getChildCount()];
        for (int i = 0; i < views.length; i++) views[i] = content.getChildAt(i);
        return (T) MAPPER.getDataBinder(null, views, layoutId);
    }

    @SuppressWarnings("unchecked")
    private static <T extends ViewDataBinding> T bind(DataBinderMapper mapper, View view, int layoutId) {
        ViewDataBinding binding = mapper.getDataBinder(null, view, layoutId);
        for (DataBinderMapper dependency : mapper.collectDependencies()) {
            if (binding != null) break;
            binding = bind(dependency, view, layoutId);
        }
        return (T) binding;
    }
}
