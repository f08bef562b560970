/*
 * Registers VoiceRecorderViewModel with Hilt's view-model map through two modules in different
 * components. KeyModule, in ActivityRetainedComponent, adds the class to the HiltViewModelMap key
 * set. BindsModule, in ViewModelComponent, maps the same class key to the instance under the
 * ViewModel type. The two keys must match, or Hilt cannot pair the key with the binding.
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
    topLevelClass = VoiceRecorderViewModel.class
)
public final class VoiceRecorderViewModel_HiltModules {
  private VoiceRecorderViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  @SuppressWarnings("rawtypes")
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The boolean is only a marker: the map entry's key carries the meaning, and the value is
     * always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(VoiceRecorderViewModel.class)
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
     * Abstract binding that exposes the injected VoiceRecorderViewModel as a ViewModel under its
     * class key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(VoiceRecorderViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(VoiceRecorderViewModel vm);
  }
}
