/*
 * Registers AccountDeleteModelView with Hilt's view model support through two Dagger modules keyed
 * by the view model class. KeyModule adds the class to the key set in the activity-retained
 * component. BindsModule maps the same class key to the instance as a ViewModel in the view model
 * component.
 */
package lv.inbox.v2.deleteaccount;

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
    topLevelClass = AccountDeleteModelView.class
)
public final class AccountDeleteModelView_HiltModules {
  private AccountDeleteModelView_HiltModules() {
  }

  @dagger.Module()
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides()
    @IntoMap()
    @LazyClassKey(AccountDeleteModelView.class)
    @HiltViewModelMap.KeySet()
    public static boolean provide() {
      // The value is a constant true. The entry exists so that the class key appears in the key
      // set.
      return true;
    }
  }

  @dagger.Module()
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds()
    @IntoMap()
    @LazyClassKey(AccountDeleteModelView.class)
    @HiltViewModelMap()
    public abstract ViewModel binds(AccountDeleteModelView vm);
  }
}
