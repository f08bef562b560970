/*
 * Registers PushOpenViewModel with Hilt's view-model lookup through two modules keyed by the
 * PushOpenViewModel class. BindsModule is installed in the view-model component and puts the
 * injected instance into the ViewModel map. KeyModule is installed in the activity-retained
 * component and adds the same class key to the key set. The two entries must use the same class
 * key.
 */
package lv.inbox.v2.push;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.hilt.codegen.OriginatingElement;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@OriginatingElement(topLevelClass = PushOpenViewModel.class)
public final class PushOpenViewModel_HiltModules {

    @Module
    @InstallIn({ViewModelComponent.class})
    public static abstract class BindsModule {
        // The private constructor keeps the module from being instantiated outside this class; it
        // only declares a binding.
        private BindsModule() {
        }

        // Binds the concrete view model as a ViewModel map entry under the lazy class key
        // PushOpenViewModel.
        @Binds
        @IntoMap
        @LazyClassKey(PushOpenViewModel.class)
        @HiltViewModelMap
        public abstract ViewModel binds(PushOpenViewModel pushOpenViewModel);
    }

    @Module
    @InstallIn({ActivityRetainedComponent.class})
    public static final class KeyModule {
        private KeyModule() {
        }

        // Adds an entry under the PushOpenViewModel class key to the HiltViewModelMap key set.
        @IntoMap
        @Provides
        @LazyClassKey(PushOpenViewModel.class)
        @HiltViewModelMap.KeySet
        public static boolean provide() {
            // The value is fixed at true; the class key carries the information.
            return true;
        }
    }

    /**
     * Holder for the two modules only; the private constructor blocks instances from outside.
     */
    private PushOpenViewModel_HiltModules() {
    }
}
