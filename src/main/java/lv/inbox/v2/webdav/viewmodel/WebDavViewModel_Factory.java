/*
 * Builds a WebDavViewModel on demand from four providers stored at construction. Each get() call
 * asks every provider once and passes the four values, in constructor order, to newInstance, which
 * calls the view model constructor. The qualifier metadata names Hilt's ApplicationContext, so the
 * Context provider is bound to the application context rather than to an activity. create and the
 * public constructor do the same thing. newInstance serves callers that already hold the
 * dependencies.
 */
package lv.inbox.v2.webdav.viewmodel;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.webdav.data.ThumbResolver;
import lv.inbox.v2.webdav.network.WebDavClient;
import lv.inbox.v2.webdav.storage.FileStorage;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class WebDavViewModel_Factory implements Factory<WebDavViewModel> {
  // Each provider is stored unresolved. Nothing is fetched until get() runs, so building this
  // factory never creates a client, resolver or storage.
  private final Provider<Context> contextProvider;

  private final Provider<WebDavClient> clientProvider;

  private final Provider<ThumbResolver> thumbResolverProvider;

  private final Provider<FileStorage> storageProvider;

  public WebDavViewModel_Factory(Provider<Context> contextProvider,
      Provider<WebDavClient> clientProvider, Provider<ThumbResolver> thumbResolverProvider,
      Provider<FileStorage> storageProvider) {
    this.contextProvider = contextProvider;
    this.clientProvider = clientProvider;
    this.thumbResolverProvider = thumbResolverProvider;
    this.storageProvider = storageProvider;
  }

  @Override
  public WebDavViewModel get() {
    // Every call builds a new view model, and any provider that throws stops construction before
    // the constructor is reached.
    return newInstance(contextProvider.get(), clientProvider.get(), thumbResolverProvider.get(), storageProvider.get());
  }

  public static WebDavViewModel_Factory create(Provider<Context> contextProvider,
      Provider<WebDavClient> clientProvider, Provider<ThumbResolver> thumbResolverProvider,
      Provider<FileStorage> storageProvider) {
    return new WebDavViewModel_Factory(contextProvider, clientProvider, thumbResolverProvider, storageProvider);
  }

  // Skips the providers entirely, so the caller must supply all four values; the argument order
  // must match the WebDavViewModel constructor.
  public static WebDavViewModel newInstance(Context context, WebDavClient client,
      ThumbResolver thumbResolver, FileStorage storage) {
    return new WebDavViewModel(context, client, thumbResolver, storage);
  }
}
