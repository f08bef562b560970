/*
 * Produces the singleton-scoped WebDavClient by combining an HttpClient, a FileStorage and a
 * WebDavAuth, then passing them to WebDavModule. In this document each input has its own factory:
 * the HTTP client and the auth come from factories with no inputs, and the storage comes from the
 * Context-based one. Building a client therefore resolves all three.
 */
package lv.inbox.v2.webdav;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.ktor.client.HttpClient;

import javax.inject.Provider;

import lv.inbox.v2.webdav.auth.WebDavAuth;
import lv.inbox.v2.webdav.network.WebDavClient;
import lv.inbox.v2.webdav.storage.FileStorage;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("lv.inbox.v2.webdav.WebDavHttpClient")
@DaggerGenerated
public final class WebDavModule_ProvideWebDavClientFactory implements Factory<WebDavClient> {
  private final Provider<HttpClient> httpClientProvider;

  private final Provider<FileStorage> fileStorageProvider;

  private final Provider<WebDavAuth> webDavAuthProvider;

  public WebDavModule_ProvideWebDavClientFactory(Provider<HttpClient> httpClientProvider,
      Provider<FileStorage> fileStorageProvider, Provider<WebDavAuth> webDavAuthProvider) {
    this.httpClientProvider = httpClientProvider;
    this.fileStorageProvider = fileStorageProvider;
    this.webDavAuthProvider = webDavAuthProvider;
  }

  @Override
  public WebDavClient get() {
    // The inputs are resolved in argument order: HTTP client, then storage, then auth. An
    // exception from one skips the rest.
    return provideWebDavClient(httpClientProvider.get(), fileStorageProvider.get(), webDavAuthProvider.get());
  }

  public static WebDavModule_ProvideWebDavClientFactory create(
      Provider<HttpClient> httpClientProvider, Provider<FileStorage> fileStorageProvider,
      Provider<WebDavAuth> webDavAuthProvider) {
    return new WebDavModule_ProvideWebDavClientFactory(httpClientProvider, fileStorageProvider, webDavAuthProvider);
  }

  public static WebDavClient provideWebDavClient(HttpClient httpClient, FileStorage fileStorage,
      WebDavAuth webDavAuth) {
    // A null from the module method is turned into a NullPointerException here, so callers never
    // receive a null client.
    return Preconditions.checkNotNullFromProvides(WebDavModule.INSTANCE.provideWebDavClient(httpClient, fileStorage, webDavAuth));
  }
}
