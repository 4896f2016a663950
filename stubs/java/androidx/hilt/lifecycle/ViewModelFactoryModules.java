// Stand-in for androidx.hilt's ViewModelFactoryModules (androidx.hilt is not served here). The app
// declares no Hilt view models, so its two modules contribute no bindings.
package androidx.hilt.lifecycle;

import dagger.Module;

public final class ViewModelFactoryModules {

    private ViewModelFactoryModules() {
    }

    @Module
    public abstract static class ActivityModule {
    }

    @Module
    public abstract static class FragmentModule {
    }
}
