/*
 * Supplies a translation HttpClient to the dependency graph. get pulls an AccountManagerSingleton
 * from its provider and passes it to the static provideTranslationHttpClient, which delegates to
 * MessageModule.INSTANCE and rejects a null result. The Singleton scope and Named qualifier appear
 * here only as metadata, and this factory itself builds a new client on every get.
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

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MessageModule_ProvideTranslationHttpClientFactory implements Factory<HttpClient> {
  private final Provider<AccountManagerSingleton> accountManagerSingletonProvider;

  public MessageModule_ProvideTranslationHttpClientFactory(
      Provider<AccountManagerSingleton> accountManagerSingletonProvider) {
    this.accountManagerSingletonProvider = accountManagerSingletonProvider;
  }

  @Override
  public HttpClient get() {
    return provideTranslationHttpClient(accountManagerSingletonProvider.get());
  }

  public static MessageModule_ProvideTranslationHttpClientFactory create(
      Provider<AccountManagerSingleton> accountManagerSingletonProvider) {
    return new MessageModule_ProvideTranslationHttpClientFactory(accountManagerSingletonProvider);
  }

  public static HttpClient provideTranslationHttpClient(
      AccountManagerSingleton accountManagerSingleton) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // a null client never enters the graph.
    return Preconditions.checkNotNullFromProvides(MessageModule.INSTANCE.provideTranslationHttpClient(accountManagerSingleton));
  }
}
