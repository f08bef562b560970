/*
 * Supplies the MessageService binding from two HttpClient providers and an AccountManagerSingleton
 * provider, forwarding all three to MessageModule.INSTANCE.provideMessageService and requiring a
 * non-null result. Both clients share the HttpClient type, so the Named qualifier in the metadata
 * is what keeps them apart in the graph.
 */
package lv.inbox.v2.message.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.ktor.client.HttpClient;

import javax.inject.Provider;

import lv.inbox.v2.login.AccountManagerSingleton;
import lv.inbox.v2.message.datasource.server.MessageService;

@DaggerGenerated
@QualifierMetadata("javax.inject.Named")
@ScopeMetadata("javax.inject.Singleton")
public final class MessageModule_ProvideMessageServiceFactory implements Factory<MessageService> {
  private final Provider<HttpClient> httpClientProvider;

  /**
   * This second HttpClient provider has the same type as the first. Swapping the two arguments in
   * the constructor or in create() would still compile but would hand each client to the wrong
   * parameter.
   */
  private final Provider<HttpClient> httpBuildWithMultiPartClientProvider;

  private final Provider<AccountManagerSingleton> accountManagerSingletonProvider;

  public MessageModule_ProvideMessageServiceFactory(Provider<HttpClient> httpClientProvider,
      Provider<HttpClient> httpBuildWithMultiPartClientProvider,
      Provider<AccountManagerSingleton> accountManagerSingletonProvider) {
    this.httpClientProvider = httpClientProvider;
    this.httpBuildWithMultiPartClientProvider = httpBuildWithMultiPartClientProvider;
    this.accountManagerSingletonProvider = accountManagerSingletonProvider;
  }

  @Override
  public MessageService get() {
    // Each get() resolves all three providers again. The plain client goes first and the second
    // client second, matching the module method's parameter order.
    return provideMessageService(httpClientProvider.get(), httpBuildWithMultiPartClientProvider.get(), accountManagerSingletonProvider.get());
  }

  public static MessageModule_ProvideMessageServiceFactory create(
      Provider<HttpClient> httpClientProvider,
      Provider<HttpClient> httpBuildWithMultiPartClientProvider,
      Provider<AccountManagerSingleton> accountManagerSingletonProvider) {
    return new MessageModule_ProvideMessageServiceFactory(httpClientProvider, httpBuildWithMultiPartClientProvider, accountManagerSingletonProvider);
  }

  public static MessageService provideMessageService(HttpClient httpClient,
      HttpClient httpBuildWithMultiPartClient, AccountManagerSingleton accountManagerSingleton) {
    // checkNotNullFromProvides throws if the module method returns null.
    return Preconditions.checkNotNullFromProvides(MessageModule.INSTANCE.provideMessageService(httpClient, httpBuildWithMultiPartClient, accountManagerSingleton));
  }
}
