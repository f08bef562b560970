/*
 * Registers LabelsViewModel with Hilt's view-model support in two parts: a key entry installed in
 * the activity-retained component, and the binding itself installed in the view-model component.
 */
package lv.inbox.v2.labels.data.server;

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
    topLevelClass = LabelsViewModel.class
)
public final class LabelsViewModel_HiltModules {
  private LabelsViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The key set only records that LabelsViewModel is available, so the entry's value is the
     * constant true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(LabelsViewModel.class)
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

    /**
     * Adds the injected LabelsViewModel to the ViewModel map under its class key, which is the
     * entry Hilt looks up to create it.
     */
    @Binds
    @IntoMap
    @LazyClassKey(LabelsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(LabelsViewModel vm);
  }
}
