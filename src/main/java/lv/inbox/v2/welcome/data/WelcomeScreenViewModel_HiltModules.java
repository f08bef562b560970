/*
 * Makes WelcomeScreenViewModel available to Hilt's view model lookup through two modules that use
 * the same class key. BindsModule, in the view model component, maps the key to the injected
 * instance. KeyModule, in the activity-retained component, only records the key so it can be
 * checked before a view model component is created.
 */
package lv.inbox.v2.welcome.data;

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
    topLevelClass = WelcomeScreenViewModel.class
)
public final class WelcomeScreenViewModel_HiltModules {
  private WelcomeScreenViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds adds no code of its own: it maps the key straight to the injectable
     * WelcomeScreenViewModel.
     */
    @Binds
    @IntoMap
    @LazyClassKey(WelcomeScreenViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(WelcomeScreenViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(WelcomeScreenViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the key matters here; the constant true is a placeholder map value.
      return true;
    }
  }
}
