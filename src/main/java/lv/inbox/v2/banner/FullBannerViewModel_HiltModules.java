package lv.inbox.v2.banner;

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
    topLevelClass = FullBannerViewModel.class
)
public final class FullBannerViewModel_HiltModules {
  private FullBannerViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  @SuppressWarnings("rawtypes")
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The true value is only a presence marker. What matters is the entry's key, which must be the
     * same class key that BindsModule uses, or the lookup would not pair up.
     */
    @Provides
    @IntoMap
    @LazyClassKey(FullBannerViewModel.class)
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
     * Abstract with no body: the component supplies the FullBannerViewModel and stores it in the
     * map under the ViewModel type.
     */
    @Binds
    @IntoMap
    @LazyClassKey(FullBannerViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(FullBannerViewModel vm);
  }
}
