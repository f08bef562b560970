/*
 * Supplies the SettingsDataStore: get() fetches a Context from the stored provider and passes it
 * to provideSettingsDataStore, which builds the store through MailAppHiltModule.INSTANCE and fails
 * on null.
 */
package lv.inbox.v2;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.settings.SettingsDataStore;

/**
 * Records the Singleton scope of this binding; the class itself keeps no instance between calls,
 * so the scope is not enforced inside this factory.
 */
@ScopeMetadata(
    "javax.inject.Singleton"
)
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class MailAppHiltModule_ProvideSettingsDataStoreFactory implements Factory<SettingsDataStore> {
  private final Provider<Context> contextProvider;

  public MailAppHiltModule_ProvideSettingsDataStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SettingsDataStore get() {
    return provideSettingsDataStore(contextProvider.get());
  }

  public static MailAppHiltModule_ProvideSettingsDataStoreFactory create(
      Provider<Context> contextProvider) {
    return new MailAppHiltModule_ProvideSettingsDataStoreFactory(contextProvider);
  }

  /**
   * Every call reaches the module again and throws if the module returns null.
   */
  public static SettingsDataStore provideSettingsDataStore(Context context) {
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.provideSettingsDataStore(context));
  }
}
