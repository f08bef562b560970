/*
 * Makes EnvelopeListViewModel available to Hilt's view-model lookup. KeyModule, installed in the
 * activity-retained component, adds the class to the key set. BindsModule, installed in the
 * view-model component, maps that class key to the injected instance as a ViewModel.
 */
package lv.inbox.v2.messagelist.data;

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
    topLevelClass = EnvelopeListViewModel.class
)
public final class EnvelopeListViewModel_HiltModules {
  /**
   * Private constructors here and in the nested modules stop these holders from being
   * instantiated, so only their static or abstract methods are used.
   */
  private EnvelopeListViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(EnvelopeListViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(EnvelopeListViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(EnvelopeListViewModel vm);
  }
}
