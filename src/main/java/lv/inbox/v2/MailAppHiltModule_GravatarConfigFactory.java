/*
 * Dagger factory for GravatarAvatarProvider.GravatarConfig, taken from the module's gravatarConfig
 * method with the application-qualified Context from the stored provider. Each get call repeats
 * the provider read and the module call, so any sharing of one config object depends on the
 * module. The static gravatarConfig method does the same work for a Context passed directly and
 * throws on a null result.
 */
package lv.inbox.v2;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.android.avatar.GravatarAvatarProvider;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class MailAppHiltModule_GravatarConfigFactory implements Factory<GravatarAvatarProvider.GravatarConfig> {
  private final Provider<Context> appContextProvider;

  public MailAppHiltModule_GravatarConfigFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public GravatarAvatarProvider.GravatarConfig get() {
    return gravatarConfig(appContextProvider.get());
  }

  public static MailAppHiltModule_GravatarConfigFactory create(Provider<Context> appContextProvider) {
    return new MailAppHiltModule_GravatarConfigFactory(appContextProvider);
  }

  public static GravatarAvatarProvider.GravatarConfig gravatarConfig(Context appContext) {
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.gravatarConfig(appContext));
  }
}
