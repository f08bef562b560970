/*
 * Supplies the app settings object, AppConf, for injection. get reads the application context from
 * the provider and passes it to the module's appConf method through the static helper. A new value
 * is requested from the module on every get, because nothing is cached in this class.
 */
package lv.inbox.v2;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.mailapp.util.AppConf;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MailAppHiltModule_AppConfFactory implements Factory<AppConf> {
  private final Provider<Context> appContextProvider;

  // Only stores the provider. No context is read until get is called.
  public MailAppHiltModule_AppConfFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public AppConf get() {
    return appConf(appContextProvider.get());
  }

  public static MailAppHiltModule_AppConfFactory create(Provider<Context> appContextProvider) {
    return new MailAppHiltModule_AppConfFactory(appContextProvider);
  }

  public static AppConf appConf(Context appContext) {
    // checkNotNullFromProvides throws if the module returns null, so injected AppConf fields are
    // never null from this path.
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.appConf(appContext));
  }
}
