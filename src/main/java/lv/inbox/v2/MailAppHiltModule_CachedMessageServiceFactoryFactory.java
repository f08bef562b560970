/*
 * Supplies a CachedMessageApiService.Factory, so the object produced is itself a factory for the
 * cached message service rather than the service. get reads the application context from the
 * provider and passes it to the module's cachedMessageServiceFactory method through the static
 * helper, on every call.
 */
package lv.inbox.v2;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.mailapp.rest.retrofit.CachedMessageApiService;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MailAppHiltModule_CachedMessageServiceFactoryFactory implements Factory<CachedMessageApiService.Factory> {
  // Application-qualified context, read fresh on each get.
  private final Provider<Context> appContextProvider;

  public MailAppHiltModule_CachedMessageServiceFactoryFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public CachedMessageApiService.Factory get() {
    // Delegates to the static method, so direct callers and the component take the same path.
    return cachedMessageServiceFactory(appContextProvider.get());
  }

  public static MailAppHiltModule_CachedMessageServiceFactoryFactory create(Provider<Context> appContextProvider) {
    return new MailAppHiltModule_CachedMessageServiceFactoryFactory(appContextProvider);
  }

  public static CachedMessageApiService.Factory cachedMessageServiceFactory(Context appContext) {
    // checkNotNullFromProvides turns a null module result into an exception.
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.cachedMessageServiceFactory(appContext));
  }
}
