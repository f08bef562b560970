/*
 * Supplies an AppRatingManager through AppRatingModule.provideAppRatingManager instead of calling
 * the constructor. get() resolves the Context and passes it to the module each time.
 */
package lv.inbox.v2.rating.di;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.rating.AppRatingManager;

/**
 * The recorded Singleton scope lets the component cache the result, since this factory keeps none.
 * The qualifier entry marks the Context as the application context.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class AppRatingModule_ProvideAppRatingManagerFactory implements Factory<AppRatingManager> {
  private final Provider<Context> contextProvider;

  public AppRatingModule_ProvideAppRatingManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppRatingManager get() {
    return provideAppRatingManager(contextProvider.get());
  }

  public static AppRatingModule_ProvideAppRatingManagerFactory create(
      Provider<Context> contextProvider) {
    return new AppRatingModule_ProvideAppRatingManagerFactory(contextProvider);
  }

  public static AppRatingManager provideAppRatingManager(Context context) {
    // checkNotNullFromProvides turns a null result from the module into an immediate
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(AppRatingModule.INSTANCE.provideAppRatingManager(context));
  }
}
