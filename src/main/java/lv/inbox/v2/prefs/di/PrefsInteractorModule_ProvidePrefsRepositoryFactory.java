/*
 * Builds a PrefsRepository from a PrefsService taken from the injected provider, by delegating to
 * PrefsInteractorModule.INSTANCE.providePrefsRepository. The static create and
 * providePrefsRepository methods let a component build the factory, or call the module method
 * directly with a service it already holds.
 */
package lv.inbox.v2.prefs.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.prefs.data.local.PrefsRepository;
import lv.inbox.v2.prefs.data.server.PrefsService;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PrefsInteractorModule_ProvidePrefsRepositoryFactory implements Factory<PrefsRepository> {
  private final Provider<PrefsService> prefsServiceProvider;

  public PrefsInteractorModule_ProvidePrefsRepositoryFactory(Provider<PrefsService> prefsServiceProvider) {
    this.prefsServiceProvider = prefsServiceProvider;
  }

  @Override
  public PrefsRepository get() {
    // Each call fetches the service again and asks the module for a new repository, because this
    // class keeps nothing between calls.
    return providePrefsRepository(prefsServiceProvider.get());
  }

  public static PrefsInteractorModule_ProvidePrefsRepositoryFactory create(Provider<PrefsService> prefsServiceProvider) {
    return new PrefsInteractorModule_ProvidePrefsRepositoryFactory(prefsServiceProvider);
  }

  public static PrefsRepository providePrefsRepository(PrefsService prefsService) {
    // A null from the module turns into a NullPointerException at this point, so callers never
    // receive a null repository.
    return Preconditions.checkNotNullFromProvides(PrefsInteractorModule.INSTANCE.providePrefsRepository(prefsService));
  }
}
