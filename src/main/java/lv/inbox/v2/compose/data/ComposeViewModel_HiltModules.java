/*
 * Registers ComposeViewModel with Hilt's view-model map. KeyModule, scoped to
 * ActivityRetainedComponent, adds the class to the HiltViewModelMap key set, so Hilt knows it can
 * supply this view model. BindsModule, scoped to ViewModelComponent, maps the same class key to
 * the instance as a ViewModel. Both halves must use the same LazyClassKey for the lookup to match.
 */
package lv.inbox.v2.compose.data;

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
    topLevelClass = ComposeViewModel.class
)
public final class ComposeViewModel_HiltModules {
  private ComposeViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  @SuppressWarnings("rawtypes")
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Returns a constant true, because only the key's presence in the set is used.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ComposeViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  @SuppressWarnings("rawtypes")
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The binding has no body. It tells the component to place the injected ComposeViewModel into
     * the ViewModel map under its class key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ComposeViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ComposeViewModel vm);
  }
}
