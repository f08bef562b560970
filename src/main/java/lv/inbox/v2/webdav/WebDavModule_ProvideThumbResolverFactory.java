/*
 * Produces the singleton-scoped ThumbResolver from a WebDavAuth by calling WebDavModule's provider
 * method. WebDavAuth comes from a factory with no inputs, and the WebDavClient factory takes a
 * WebDavAuth too, so whether both consumers share one auth object depends on how that binding is
 * scoped.
 */
package lv.inbox.v2.webdav;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.webdav.auth.WebDavAuth;
import lv.inbox.v2.webdav.data.ThumbResolver;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class WebDavModule_ProvideThumbResolverFactory implements Factory<ThumbResolver> {
  private final Provider<WebDavAuth> webDavAuthProvider;

  public WebDavModule_ProvideThumbResolverFactory(Provider<WebDavAuth> webDavAuthProvider) {
    this.webDavAuthProvider = webDavAuthProvider;
  }

  @Override
  public ThumbResolver get() {
    // Resolves the auth provider on every call. This class caches nothing.
    return provideThumbResolver(webDavAuthProvider.get());
  }

  public static WebDavModule_ProvideThumbResolverFactory create(
      Provider<WebDavAuth> webDavAuthProvider) {
    return new WebDavModule_ProvideThumbResolverFactory(webDavAuthProvider);
  }

  public static ThumbResolver provideThumbResolver(WebDavAuth webDavAuth) {
    // If the module method returns null, a NullPointerException is thrown rather than returning
    // the null.
    return Preconditions.checkNotNullFromProvides(WebDavModule.INSTANCE.provideThumbResolver(webDavAuth));
  }
}
