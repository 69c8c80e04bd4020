/* Stand-in for android.arch.lifecycle ViewModelProvider (lifecycle-viewmodel 1.1.1, not served). */
package android.arch.lifecycle;

import android.app.Application;

public class ViewModelProvider {
    public interface Factory {
        <T extends ViewModel> T create(Class<T> modelClass);
    }

    /** Builds AndroidViewModels with the application, other view models with their no-argument constructor. */
    public static class AndroidViewModelFactory implements Factory {
        private final Application application;

        public AndroidViewModelFactory(Application application) {
            this.application = application;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            try {
                if (AndroidViewModel.class.isAssignableFrom(modelClass))
                    return modelClass.getConstructor(Application.class).newInstance(application);
                return modelClass.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            }
        }
    }

    private final ViewModelStore store;
    private final Factory factory;

    public ViewModelProvider(ViewModelStore store, Factory factory) {
        this.store = store;
        this.factory = factory;
    }

    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T get(Class<T> modelClass) {
        // Keys by getName and has no check for a null canonical name, so local and anonymous
        // classes are accepted here, while the library throws IllegalArgumentException for them.
        String key = "android.arch.lifecycle.ViewModelProvider.DefaultKey:" + modelClass.getName();
        ViewModel model = store.get(key);
        if (modelClass.isInstance(model)) return (T) model;
        T created = factory.create(modelClass);
        store.put(key, created);
        return created;
    }
}
