/*
 * Supplies a UriDownloader.Factory, though its methods use the name urlDownloaderFactory: get()
 * resolves the application Context from its provider and passes it to the static method, which
 * delegates to MailAppHiltModule.INSTANCE and refuses a null.
 */
package lv.inbox.v2;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.mailapp.rest.retrofit.UriDownloader;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class MailAppHiltModule_UrlDownloaderFactoryFactory implements Factory<UriDownloader.Factory> {
  private final Provider<Context> appContextProvider;

  public MailAppHiltModule_UrlDownloaderFactoryFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public UriDownloader.Factory get() {
    return urlDownloaderFactory(appContextProvider.get());
  }

  /**
   * Same as the constructor; the Context provider is not called until get().
   */
  public static MailAppHiltModule_UrlDownloaderFactoryFactory create(
      Provider<Context> appContextProvider) {
    return new MailAppHiltModule_UrlDownloaderFactoryFactory(appContextProvider);
  }

  /**
   * Callable directly with a Context; no result is kept, and a null from the module throws.
   */
  public static UriDownloader.Factory urlDownloaderFactory(Context appContext) {
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.urlDownloaderFactory(appContext));
  }
}
