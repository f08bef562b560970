/*
 * Registers PrefsViewModel for Hilt's view-model lookup in two parts. KeyModule, installed in the
 * activity-retained component, adds the class key to the HiltViewModelMap key set. BindsModule,
 * installed in the view-model component, maps that same key to the PrefsViewModel instance, typed
 * as ViewModel. Both LazyClassKey entries must name the same class for the two maps to match.
 */
package lv.inbox.v2.prefs;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.hilt.codegen.OriginatingElement;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@OriginatingElement(
    topLevelClass = PrefsViewModel.class
)
public final class PrefsViewModel_HiltModules {
  private PrefsViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PrefsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PrefsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(PrefsViewModel viewModel);
  }
}
