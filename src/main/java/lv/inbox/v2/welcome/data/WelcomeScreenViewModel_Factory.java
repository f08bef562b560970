/*
 * Builds a WelcomeScreenViewModel from one provider of a CaldavFacadeInterface.Factory. The
 * provider is stored at construction and only asked for a value inside get(), which passes that
 * value through newInstance to the view model constructor. create is an equivalent static route to
 * the constructor.
 */
package lv.inbox.v2.welcome.data;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.mailapp.sync.calendar.caldav.CaldavFacadeInterface;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class WelcomeScreenViewModel_Factory implements Factory<WelcomeScreenViewModel> {
  private final Provider<CaldavFacadeInterface.Factory> caldavFacadeFactoryProvider;

  public WelcomeScreenViewModel_Factory(
      Provider<CaldavFacadeInterface.Factory> caldavFacadeFactoryProvider) {
    this.caldavFacadeFactoryProvider = caldavFacadeFactoryProvider;
  }

  @Override
  public WelcomeScreenViewModel get() {
    // Each call yields a new view model; whether the caldav factory it receives is shared depends
    // on that provider's binding.
    return newInstance(caldavFacadeFactoryProvider.get());
  }

  public static WelcomeScreenViewModel_Factory create(
      Provider<CaldavFacadeInterface.Factory> caldavFacadeFactoryProvider) {
    return new WelcomeScreenViewModel_Factory(caldavFacadeFactoryProvider);
  }

  // For callers that already hold a caldav factory, this builds the view model without going
  // through a provider.
  public static WelcomeScreenViewModel newInstance(
      CaldavFacadeInterface.Factory caldavFacadeFactory) {
    return new WelcomeScreenViewModel(caldavFacadeFactory);
  }
}
