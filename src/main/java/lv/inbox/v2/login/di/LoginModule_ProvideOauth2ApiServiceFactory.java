/*
 * Provides the Oauth2ApiService binding by delegating to
 * LoginModule.INSTANCE.provideOauth2ApiService and rejecting a null result. Like the other
 * no-argument factories here, it is shared through create(). The Singleton scope metadata
 * describes the binding, but this class does not cache anything: each get() calls the module
 * method again.
 */
package lv.inbox.v2.login.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import lv.inbox.v2.login.api.Oauth2ApiService;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class LoginModule_ProvideOauth2ApiServiceFactory implements Factory<Oauth2ApiService> {
  @Override
  public Oauth2ApiService get() {
    return provideOauth2ApiService();
  }

  public static LoginModule_ProvideOauth2ApiServiceFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Oauth2ApiService provideOauth2ApiService() {
    // checkNotNullFromProvides throws if the module returns null. A broken provider method
    // therefore fails here, before a null can reach any injection site.
    return Preconditions.checkNotNullFromProvides(LoginModule.INSTANCE.provideOauth2ApiService());
  }

  public static final class InstanceHolder {
    private static final LoginModule_ProvideOauth2ApiServiceFactory INSTANCE = new LoginModule_ProvideOauth2ApiServiceFactory();

    private InstanceHolder() {
    }
  }
}
