/*
 * Supplies PrefsInteractor instances for a Dagger graph. Each get() pulls a PrefsRepository from
 * the injected provider, hands it to PrefsInteractorModule.INSTANCE.providePrefsInteractorsModule,
 * and rejects a null result. The class keeps no cached instance, so single-instance behaviour has
 * to come from whatever wraps it.
 */
package lv.inbox.v2.prefs.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.prefs.PrefsInteractor;
import lv.inbox.v2.prefs.data.local.PrefsRepository;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PrefsInteractorModule_ProvidePrefsInteractorsModuleFactory implements Factory<PrefsInteractor> {
  // Called again on every get(), so an unscoped provider would hand over a new repository each
  // time.
  private final Provider<PrefsRepository> prefsRepositoryProvider;

  public PrefsInteractorModule_ProvidePrefsInteractorsModuleFactory(Provider<PrefsRepository> prefsRepositoryProvider) {
    this.prefsRepositoryProvider = prefsRepositoryProvider;
  }

  @Override
  public PrefsInteractor get() {
    // The repository is resolved at this point, at the time of the call, rather than when the
    // factory is built.
    return providePrefsInteractorsModule(prefsRepositoryProvider.get());
  }

  public static PrefsInteractorModule_ProvidePrefsInteractorsModuleFactory create(Provider<PrefsRepository> prefsRepositoryProvider) {
    return new PrefsInteractorModule_ProvidePrefsInteractorsModuleFactory(prefsRepositoryProvider);
  }

  public static PrefsInteractor providePrefsInteractorsModule(PrefsRepository prefsRepository) {
    // If the module method returns null, checkNotNullFromProvides throws a NullPointerException
    // instead of passing null on to the caller.
    return Preconditions.checkNotNullFromProvides(PrefsInteractorModule.INSTANCE.providePrefsInteractorsModule(prefsRepository));
  }
}
