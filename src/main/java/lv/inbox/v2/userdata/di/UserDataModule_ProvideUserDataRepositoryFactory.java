/*
 * Produces the singleton-scoped UserDataRepository from a UserDataService by calling
 * UserDataModule's provider method. The service comes from the service factory in this document,
 * which needs an HttpClient, so resolving a repository also resolves that client.
 */
package lv.inbox.v2.userdata.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.userdata.UserDataService;
import lv.inbox.v2.userdata.data.UserDataRepository;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class UserDataModule_ProvideUserDataRepositoryFactory implements Factory<UserDataRepository> {
  private final Provider<UserDataService> userDataServiceProvider;

  public UserDataModule_ProvideUserDataRepositoryFactory(
      Provider<UserDataService> userDataServiceProvider) {
    this.userDataServiceProvider = userDataServiceProvider;
  }

  @Override
  public UserDataRepository get() {
    // Each call resolves the service provider again. Nothing is cached in this class.
    return provideUserDataRepository(userDataServiceProvider.get());
  }

  public static UserDataModule_ProvideUserDataRepositoryFactory create(
      Provider<UserDataService> userDataServiceProvider) {
    return new UserDataModule_ProvideUserDataRepositoryFactory(userDataServiceProvider);
  }

  public static UserDataRepository provideUserDataRepository(UserDataService userDataService) {
    // If the module method returns null, this throws a NullPointerException instead of passing the
    // null on.
    return Preconditions.checkNotNullFromProvides(UserDataModule.INSTANCE.provideUserDataRepository(userDataService));
  }
}
