/*
 * Builds a SettingsViewModel from five dependencies: settings storage, the notification helper,
 * the account manager, database cleanup and a Context. get() resolves all five providers and
 * passes them to the constructor through newInstance. The factory keeps no instance between calls.
 */
package lv.inbox.v2.settings;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.login.AccountManagerSingleton;
import lv.inbox.v2.login.DatabaseCleanupManager;
import lv.inbox.v2.push.NotificationHelper;

/**
 * The empty scope list means no caching happens here, so each get() yields a new view model. The
 * qualifier entry marks the Context input as the application context.
 */
@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<SettingsDataStore> settingsDataStoreProvider;

  private final Provider<NotificationHelper> notificationHelperProvider;

  private final Provider<AccountManagerSingleton> accountManagerSingletonProvider;

  private final Provider<DatabaseCleanupManager> databaseCleanupManagerProvider;

  private final Provider<Context> contextProvider;

  /**
   * Only stores the providers and resolves none of them.
   */
  public SettingsViewModel_Factory(Provider<SettingsDataStore> settingsDataStoreProvider,
      Provider<NotificationHelper> notificationHelperProvider,
      Provider<AccountManagerSingleton> accountManagerSingletonProvider,
      Provider<DatabaseCleanupManager> databaseCleanupManagerProvider,
      Provider<Context> contextProvider) {
    this.settingsDataStoreProvider = settingsDataStoreProvider;
    this.notificationHelperProvider = notificationHelperProvider;
    this.accountManagerSingletonProvider = accountManagerSingletonProvider;
    this.databaseCleanupManagerProvider = databaseCleanupManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public SettingsViewModel get() {
    // The providers are resolved in the same order as the constructor parameters. Resolving the
    // NotificationHelper here runs its own factory chain on every call.
    return newInstance(settingsDataStoreProvider.get(), notificationHelperProvider.get(), accountManagerSingletonProvider.get(), databaseCleanupManagerProvider.get(), contextProvider.get());
  }

  /**
   * A static form of the constructor that takes the same five providers in the same order.
   */
  public static SettingsViewModel_Factory create(
      Provider<SettingsDataStore> settingsDataStoreProvider,
      Provider<NotificationHelper> notificationHelperProvider,
      Provider<AccountManagerSingleton> accountManagerSingletonProvider,
      Provider<DatabaseCleanupManager> databaseCleanupManagerProvider,
      Provider<Context> contextProvider) {
    return new SettingsViewModel_Factory(settingsDataStoreProvider, notificationHelperProvider, accountManagerSingletonProvider, databaseCleanupManagerProvider, contextProvider);
  }

  /**
   * Calls the constructor directly, so there is no null check on the result as there is in the
   * module-based factories.
   */
  public static SettingsViewModel newInstance(SettingsDataStore settingsDataStore,
      NotificationHelper notificationHelper, AccountManagerSingleton accountManagerSingleton,
      DatabaseCleanupManager databaseCleanupManager, Context context) {
    return new SettingsViewModel(settingsDataStore, notificationHelper, accountManagerSingleton, databaseCleanupManager, context);
  }
}
