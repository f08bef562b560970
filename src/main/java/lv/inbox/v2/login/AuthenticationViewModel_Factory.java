/*
 * Creates AuthenticationViewModel instances by resolving nine dependencies from their providers
 * and passing them to the view model's constructor. The scope metadata is empty, so the binding is
 * unscoped. Each get() call builds a new view model and asks every provider again, including the
 * SavedStateHandle that belongs to that view model. Unlike the module factories in the labels
 * package, no null check is applied to the result, because it comes from a constructor.
 */
package lv.inbox.v2.login;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.mailapp.util.AppConf;
import lv.inbox.mailapp.util.Prefs;
import lv.inbox.v2.login.api.Oauth2ApiServiceImpl;
import lv.inbox.v2.push.NotificationHelper;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AuthenticationViewModel_Factory implements Factory<AuthenticationViewModel> {
  // The SavedStateHandle comes first in the constructor, and each view model needs its own handle.
  // That is why it is resolved per get() call rather than stored.
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  // The remaining eight providers stand for the services the view model works with: OAuth API,
  // authentication interactor, login repository, account manager, database cleanup, notifications,
  // preferences and app configuration.
  private final Provider<Oauth2ApiServiceImpl> oauth2ApiServiceImplProvider;

  private final Provider<AuthenticationInteractor> authenticationInteractorProvider;

  private final Provider<LoginRepository> loginRepositoryProvider;

  private final Provider<AccountManagerSingleton> accountManagerSingletonProvider;

  private final Provider<DatabaseCleanupManager> databaseCleanupManagerProvider;

  private final Provider<NotificationHelper> notificationHelperProvider;

  private final Provider<Prefs> prefsProvider;

  private final Provider<AppConf> appConfProvider;

  // Only stores the providers. None of them is asked for a value until get() runs, so building
  // this factory creates no dependencies.
  public AuthenticationViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<Oauth2ApiServiceImpl> oauth2ApiServiceImplProvider,
      Provider<AuthenticationInteractor> authenticationInteractorProvider,
      Provider<LoginRepository> loginRepositoryProvider,
      Provider<AccountManagerSingleton> accountManagerSingletonProvider,
      Provider<DatabaseCleanupManager> databaseCleanupManagerProvider,
      Provider<NotificationHelper> notificationHelperProvider, Provider<Prefs> prefsProvider,
      Provider<AppConf> appConfProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.oauth2ApiServiceImplProvider = oauth2ApiServiceImplProvider;
    this.authenticationInteractorProvider = authenticationInteractorProvider;
    this.loginRepositoryProvider = loginRepositoryProvider;
    this.accountManagerSingletonProvider = accountManagerSingletonProvider;
    this.databaseCleanupManagerProvider = databaseCleanupManagerProvider;
    this.notificationHelperProvider = notificationHelperProvider;
    this.prefsProvider = prefsProvider;
    this.appConfProvider = appConfProvider;
  }

  // All nine providers are resolved in constructor order on every call. Whether a dependency is
  // shared or fresh depends on that provider's own binding, not on this method.
  @Override
  public AuthenticationViewModel get() {
    return newInstance(savedStateHandleProvider.get(), oauth2ApiServiceImplProvider.get(), authenticationInteractorProvider.get(), loginRepositoryProvider.get(), accountManagerSingletonProvider.get(), databaseCleanupManagerProvider.get(), notificationHelperProvider.get(), prefsProvider.get(), appConfProvider.get());
  }

  // Equivalent to the constructor. The nine providers must be passed in the same order as the
  // fields, since they are matched by position.
  public static AuthenticationViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<Oauth2ApiServiceImpl> oauth2ApiServiceImplProvider,
      Provider<AuthenticationInteractor> authenticationInteractorProvider,
      Provider<LoginRepository> loginRepositoryProvider,
      Provider<AccountManagerSingleton> accountManagerSingletonProvider,
      Provider<DatabaseCleanupManager> databaseCleanupManagerProvider,
      Provider<NotificationHelper> notificationHelperProvider, Provider<Prefs> prefsProvider,
      Provider<AppConf> appConfProvider) {
    return new AuthenticationViewModel_Factory(savedStateHandleProvider, oauth2ApiServiceImplProvider, authenticationInteractorProvider, loginRepositoryProvider, accountManagerSingletonProvider, databaseCleanupManagerProvider, notificationHelperProvider, prefsProvider, appConfProvider);
  }

  // Builds the view model directly from already-resolved values, bypassing the providers. The
  // argument order is fixed by the AuthenticationViewModel constructor.
  public static AuthenticationViewModel newInstance(SavedStateHandle savedStateHandle,
      Oauth2ApiServiceImpl oauth2ApiServiceImpl,
      AuthenticationInteractor authenticationInteractor, LoginRepository loginRepository,
      AccountManagerSingleton accountManagerSingleton,
      DatabaseCleanupManager databaseCleanupManager, NotificationHelper notificationHelper,
      Prefs prefs, AppConf appConf) {
    return new AuthenticationViewModel(savedStateHandle, oauth2ApiServiceImpl, authenticationInteractor, loginRepository, accountManagerSingleton, databaseCleanupManager, notificationHelper, prefs, appConf);
  }
}
