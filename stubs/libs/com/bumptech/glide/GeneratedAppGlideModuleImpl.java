/* Stand-in for the class Glide's annotation processor (glide compiler, not run by this build) generates for the app's
   @GlideModule: Glide loads it by name, applies MyAppGlideModule and builds GlideRequests, as GlideApp expects. */
package com.bumptech.glide;

import android.content.Context;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.solbetia.app.GlideRequests;
import com.solbetia.app.MyAppGlideModule;
import java.util.Collections;
import java.util.Set;

/**
 * Unlike the class Glide generates, this does not pass registerComponents on to MyAppGlideModule.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final MyAppGlideModule appGlideModule = new MyAppGlideModule();

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return GlideRequests::new;
    }
}
