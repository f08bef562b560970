/*
 * Produces the singleton-scoped FileStorage from an Android Context by calling WebDavModule's
 * provider method. The WebDavClient factory in this document consumes this storage.
 */
package lv.inbox.v2.webdav;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.webdav.storage.FileStorage;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class WebDavModule_ProvideFileStorageFactory implements Factory<FileStorage> {
  private final Provider<Context> contextProvider;

  public WebDavModule_ProvideFileStorageFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public FileStorage get() {
    return provideFileStorage(contextProvider.get());
  }

  public static WebDavModule_ProvideFileStorageFactory create(Provider<Context> contextProvider) {
    return new WebDavModule_ProvideFileStorageFactory(contextProvider);
  }

  public static FileStorage provideFileStorage(Context context) {
    // Throws a NullPointerException if the module method returns null instead of returning the
    // null.
    return Preconditions.checkNotNullFromProvides(WebDavModule.INSTANCE.provideFileStorage(context));
  }
}
