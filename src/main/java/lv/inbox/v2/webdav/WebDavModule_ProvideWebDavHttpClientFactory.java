/*
 * Supplies the singleton-scoped HttpClient bound under the WebDavHttpClient qualifier, which the
 * WebDavClient factory in this document requests. It needs no inputs, so one stateless factory
 * instance is shared.
 */
package lv.inbox.v2.webdav;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.ktor.client.HttpClient;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("lv.inbox.v2.webdav.WebDavHttpClient")
@DaggerGenerated
public final class WebDavModule_ProvideWebDavHttpClientFactory implements Factory<HttpClient> {
  @Override
  public HttpClient get() {
    return provideWebDavHttpClient();
  }

  public static WebDavModule_ProvideWebDavHttpClientFactory create() {
    // Returns the same object every time. InstanceHolder builds it when that nested class is first
    // initialized.
    return InstanceHolder.INSTANCE;
  }

  public static HttpClient provideWebDavHttpClient() {
    // Throws a NullPointerException if WebDavModule returns a null client.
    return Preconditions.checkNotNullFromProvides(WebDavModule.INSTANCE.provideWebDavHttpClient());
  }

  public static final class InstanceHolder {
    private static final WebDavModule_ProvideWebDavHttpClientFactory INSTANCE = new WebDavModule_ProvideWebDavHttpClientFactory();

    private InstanceHolder() {
    }
  }
}
