/*
 * Builds an AppRatingManager by calling its constructor with a Context taken from the provider on
 * each get() call.
 */
package lv.inbox.v2.rating;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * The Singleton scope is applied by whoever holds this factory; get() itself creates a new manager
 * every time.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class AppRatingManager_Factory implements Factory<AppRatingManager> {
  private final Provider<Context> contextProvider;

  public AppRatingManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppRatingManager get() {
    return newInstance(contextProvider.get());
  }

  public static AppRatingManager_Factory create(Provider<Context> contextProvider) {
    return new AppRatingManager_Factory(contextProvider);
  }

  /**
   * Calls the constructor directly with no null check, unlike the module-based factories.
   */
  public static AppRatingManager newInstance(Context context) {
    return new AppRatingManager(context);
  }
}
