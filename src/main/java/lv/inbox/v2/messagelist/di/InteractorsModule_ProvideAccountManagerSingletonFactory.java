/*
 * Supplies AccountManagerSingleton to Dagger by passing the application Context from its provider
 * into InteractorsModule.provideAccountManagerSingleton.
 */
package lv.inbox.v2.messagelist.di;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.login.AccountManagerSingleton;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class InteractorsModule_ProvideAccountManagerSingletonFactory implements Factory<AccountManagerSingleton> {
  /**
   * Kept as a provider, so the context is resolved only when get() is called.
   */
  private final Provider<Context> contextProvider;

  public InteractorsModule_ProvideAccountManagerSingletonFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AccountManagerSingleton get() {
    return provideAccountManagerSingleton(contextProvider.get());
  }

  public static InteractorsModule_ProvideAccountManagerSingletonFactory create(
      Provider<Context> contextProvider) {
    return new InteractorsModule_ProvideAccountManagerSingletonFactory(contextProvider);
  }

  public static AccountManagerSingleton provideAccountManagerSingleton(Context context) {
    // A null result from the module makes this throw NullPointerException.
    return Preconditions.checkNotNullFromProvides(InteractorsModule.INSTANCE.provideAccountManagerSingleton(context));
  }
}
