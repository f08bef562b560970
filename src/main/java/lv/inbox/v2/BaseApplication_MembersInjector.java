/*
 * Sets the application's injected fields from Dagger providers. The constructor keeps one Provider
 * per field, and injectMembers calls get on each once and writes the result straight into the
 * matching field of BaseApplication, so those fields cannot be private. Each static inject method
 * performs one such assignment and can be called on its own.
 */
package lv.inbox.v2;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import lv.inbox.v2.login.DatabaseCleanupManager;
import lv.inbox.v2.login.LoginRepository;
import lv.inbox.v2.network.TokenRefreshCoordinator;
import lv.inbox.v2.push.NotificationHelper;
import lv.inbox.v2.worker.EnvelopeSyncDataWorkerFactory;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class BaseApplication_MembersInjector implements MembersInjector<BaseApplication> {
  // Providers are held instead of instances, so nothing is resolved until injectMembers runs;
  // whether get returns a shared or a new object depends on the scope of that binding.
  private final Provider<EnvelopeSyncDataWorkerFactory> envelopeSyncDataWorkerFactoryProvider;

  private final Provider<LoginRepository> loginRepositoryProvider;

  private final Provider<TokenRefreshCoordinator> tokenRefreshCoordinatorProvider;

  private final Provider<DatabaseCleanupManager> databaseCleanupManagerProvider;

  private final Provider<NotificationHelper> notificationHelperProvider;

  public BaseApplication_MembersInjector(
      Provider<EnvelopeSyncDataWorkerFactory> envelopeSyncDataWorkerFactoryProvider,
      Provider<LoginRepository> loginRepositoryProvider,
      Provider<TokenRefreshCoordinator> tokenRefreshCoordinatorProvider,
      Provider<DatabaseCleanupManager> databaseCleanupManagerProvider,
      Provider<NotificationHelper> notificationHelperProvider) {
    this.envelopeSyncDataWorkerFactoryProvider = envelopeSyncDataWorkerFactoryProvider;
    this.loginRepositoryProvider = loginRepositoryProvider;
    this.tokenRefreshCoordinatorProvider = tokenRefreshCoordinatorProvider;
    this.databaseCleanupManagerProvider = databaseCleanupManagerProvider;
    this.notificationHelperProvider = notificationHelperProvider;
  }

  // Static factory the component uses; it is equivalent to calling the constructor with the same
  // five providers in the same order.
  public static MembersInjector<BaseApplication> create(
      Provider<EnvelopeSyncDataWorkerFactory> envelopeSyncDataWorkerFactoryProvider,
      Provider<LoginRepository> loginRepositoryProvider,
      Provider<TokenRefreshCoordinator> tokenRefreshCoordinatorProvider,
      Provider<DatabaseCleanupManager> databaseCleanupManagerProvider,
      Provider<NotificationHelper> notificationHelperProvider) {
    return new BaseApplication_MembersInjector(envelopeSyncDataWorkerFactoryProvider, loginRepositoryProvider, tokenRefreshCoordinatorProvider, databaseCleanupManagerProvider, notificationHelperProvider);
  }

  // Fields are filled in a fixed order: worker factory, login repository, token coordinator,
  // cleanup manager, notification helper. If any get throws, the fields after it stay unset.
  // Results are stored without null checks, and this must run before the application reads any of
  // these fields.
  @Override
  public void injectMembers(BaseApplication instance) {
    injectEnvelopeSyncDataWorkerFactory(instance, envelopeSyncDataWorkerFactoryProvider.get());
    injectLoginRepository(instance, loginRepositoryProvider.get());
    injectTokenRefreshCoordinator(instance, tokenRefreshCoordinatorProvider.get());
    injectDatabaseCleanupManager(instance, databaseCleanupManagerProvider.get());
    injectNotificationHelper(instance, notificationHelperProvider.get());
  }

  // The annotation records the target field by its fully qualified name; the method is a plain
  // assignment that overwrites any earlier value, and each method below follows the same pattern.
  @InjectedFieldSignature("lv.inbox.v2.BaseApplication.envelopeSyncDataWorkerFactory")
  public static void injectEnvelopeSyncDataWorkerFactory(BaseApplication instance,
      EnvelopeSyncDataWorkerFactory envelopeSyncDataWorkerFactory) {
    instance.envelopeSyncDataWorkerFactory = envelopeSyncDataWorkerFactory;
  }

  @InjectedFieldSignature("lv.inbox.v2.BaseApplication.loginRepository")
  public static void injectLoginRepository(BaseApplication instance,
      LoginRepository loginRepository) {
    instance.loginRepository = loginRepository;
  }

  @InjectedFieldSignature("lv.inbox.v2.BaseApplication.tokenRefreshCoordinator")
  public static void injectTokenRefreshCoordinator(BaseApplication instance,
      TokenRefreshCoordinator tokenRefreshCoordinator) {
    instance.tokenRefreshCoordinator = tokenRefreshCoordinator;
  }

  @InjectedFieldSignature("lv.inbox.v2.BaseApplication.databaseCleanupManager")
  public static void injectDatabaseCleanupManager(BaseApplication instance,
      DatabaseCleanupManager databaseCleanupManager) {
    instance.databaseCleanupManager = databaseCleanupManager;
  }

  @InjectedFieldSignature("lv.inbox.v2.BaseApplication.notificationHelper")
  public static void injectNotificationHelper(BaseApplication instance,
      NotificationHelper notificationHelper) {
    instance.notificationHelper = notificationHelper;
  }
}
