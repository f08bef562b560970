/*
 * Registers UserDataViewModel with Hilt's view-model lookup through two nested modules. KeyModule
 * adds the class to the key set in the activity-retained component. BindsModule maps the same
 * class key to the view model in the view-model component. Both entries must use the same key, or
 * the view model cannot be found.
 */
package lv.inbox.v2.userdata.data;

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
    topLevelClass = UserDataViewModel.class
)
public final class UserDataViewModel_HiltModules {
  /**
   * The private constructor stops anyone from creating this class, which only holds the nested
   * modules.
   */
  private UserDataViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(UserDataViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the class key matters for the key set. The value true serves purely as a marker.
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
    @LazyClassKey(UserDataViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(UserDataViewModel vm);
  }
}
