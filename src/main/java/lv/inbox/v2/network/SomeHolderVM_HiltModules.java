/*
 * Registers SomeHolderVM for Hilt's ViewModel lookup: BindsModule, installed in the ViewModel
 * component, puts the class into the map of ViewModel bindings, and KeyModule, installed in the
 * activity-retained component, adds the same class key to the key set. Both entries use the key
 * SomeHolderVM.class, which is how the key set and the binding map are matched.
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
    topLevelClass = SomeHolderVM.class
)
public final class SomeHolderVM_HiltModules {
  private SomeHolderVM_HiltModules() {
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
        SomeHolderVM.class
    )
    @HiltViewModelMap
    public abstract ViewModel binds(SomeHolderVM vm);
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
        SomeHolderVM.class
    )
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
