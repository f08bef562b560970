/*
 * Registers MessageListBannerViewModel with Hilt's view-model lookup. KeyModule adds its class to
 * the key set in the activity-retained component, and BindsModule maps the same class key to the
 * injected instance in the view-model component.
 */
package lv.inbox.v2.messagelist.banner;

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
    topLevelClass = MessageListBannerViewModel.class
)
public final class MessageListBannerViewModel_HiltModules {
  private MessageListBannerViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The true value carries no meaning of its own, because only the presence of the class key in
     * the key set matters.
     */
    @Provides
    @IntoMap
    @LazyClassKey(MessageListBannerViewModel.class)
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

    /**
     * This method has no body: Dagger supplies the injected view model as a ViewModel, keyed by
     * its class.
     */
    @Binds
    @IntoMap
    @LazyClassKey(MessageListBannerViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(MessageListBannerViewModel vm);
  }
}
