/*
 * Supplies the KtorClientFactory binding, which needs only the account manager. get() resolves
 * that provider and passes it with the stored module to provideKtorClientFactory, whose null
 * result is rejected. The binding is Singleton-scoped with no qualifier, unlike the Named
 * HttpClient bindings.
 */
package lv.inbox.v2.network.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.login.AccountManagerSingleton;
import lv.inbox.v2.network.KtorClientFactory;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class NetworkModule_ProvideKtorClientFactoryFactory implements Factory<KtorClientFactory> {
  private final NetworkModule module;

  private final Provider<AccountManagerSingleton> accountManagerProvider;

  public NetworkModule_ProvideKtorClientFactoryFactory(NetworkModule module,
      Provider<AccountManagerSingleton> accountManagerProvider) {
    this.module = module;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public KtorClientFactory get() {
    // The provider and the module method are both invoked again on every call, so this class
    // reuses no factory instance.
    return provideKtorClientFactory(module, accountManagerProvider.get());
  }

  public static NetworkModule_ProvideKtorClientFactoryFactory create(NetworkModule module,
      Provider<AccountManagerSingleton> accountManagerProvider) {
    return new NetworkModule_ProvideKtorClientFactoryFactory(module, accountManagerProvider);
  }

  public static KtorClientFactory provideKtorClientFactory(NetworkModule instance,
      AccountManagerSingleton accountManager) {
    // A null return from the module throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideKtorClientFactory(accountManager));
  }
}
