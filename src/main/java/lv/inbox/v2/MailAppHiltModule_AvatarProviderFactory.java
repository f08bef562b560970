/*
 * Dagger factory for AvatarProvider that calls avatarProvider on the MailAppHiltModule singleton
 * with a Context taken from a provider qualified as the application context. get reads that
 * provider on each call and caches nothing. The static avatarProvider method makes the same call
 * without needing an instance. A null result from the module fails in
 * Preconditions.checkNotNullFromProvides.
 */
package lv.inbox.v2;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.android.avatar.AvatarProvider;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class MailAppHiltModule_AvatarProviderFactory implements Factory<AvatarProvider> {
  private final Provider<Context> appContextProvider;

  public MailAppHiltModule_AvatarProviderFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public AvatarProvider get() {
    return avatarProvider(appContextProvider.get());
  }

  public static MailAppHiltModule_AvatarProviderFactory create(
      Provider<Context> appContextProvider) {
    return new MailAppHiltModule_AvatarProviderFactory(appContextProvider);
  }

  public static AvatarProvider avatarProvider(Context appContext) {
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.avatarProvider(appContext));
  }
}
