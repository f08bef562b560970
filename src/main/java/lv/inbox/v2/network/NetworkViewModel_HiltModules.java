/*
 * Registers NetworkViewModel with Hilt's ViewModel lookup in two parts: BindsModule, installed in
 * the ViewModel component, adds the class to the map of ViewModel bindings, and KeyModule,
 * installed in the activity-retained component, adds the same class key to the key set so its
 * presence can be checked outside a ViewModel component.
 */
package lv.inbox.v2.network;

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
    topLevelClass = NetworkViewModel.class
)
public final class NetworkViewModel_HiltModules {
  /**
   * The private constructors leave these classes as holders of binding declarations only.
   */
  private NetworkViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(
      ViewModelComponent.class
  )
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(
        NetworkViewModel.class
    )
    @HiltViewModelMap
    public abstract ViewModel binds(NetworkViewModel vm);
  }

  @dagger.Module
  @InstallIn(
      ActivityRetainedComponent.class
  )
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(
        NetworkViewModel.class
    )
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
