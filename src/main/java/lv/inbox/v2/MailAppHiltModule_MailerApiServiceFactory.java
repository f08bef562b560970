/*
 * Supplies a MailerApiService.Factory: despite the method name mailerApiService, the value built
 * is the Factory type, made by passing an application-qualified Context to the module. get() reads
 * the Context provider each time and forwards it.
 */
package lv.inbox.v2;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.mailapp.rest.retrofit.MailerApiService;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class MailAppHiltModule_MailerApiServiceFactory implements Factory<MailerApiService.Factory> {
  private final Provider<Context> appContextProvider;

  public MailAppHiltModule_MailerApiServiceFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public MailerApiService.Factory get() {
    return mailerApiService(appContextProvider.get());
  }

  public static MailAppHiltModule_MailerApiServiceFactory create(
      Provider<Context> appContextProvider) {
    return new MailAppHiltModule_MailerApiServiceFactory(appContextProvider);
  }

  public static MailerApiService.Factory mailerApiService(Context appContext) {
    // checkNotNullFromProvides raises NullPointerException when the module returns null.
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.mailerApiService(appContext));
  }
}
