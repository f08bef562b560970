/*
 * Produces the LabelsInteractor that LabelsInteractorsModule builds from a UserLabelRepository.
 * get() resolves the repository through its provider at call time, passes it to the module, and
 * rejects a null result with NullPointerException. The binding is recorded as Singleton-scoped.
 * This factory holds no instance, so a fresh module call happens on every get().
 */
package lv.inbox.v2.labels.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.labels.data.local.UserLabelRepository;
import lv.inbox.v2.labels.data.server.LabelsInteractor;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class LabelsInteractorsModule_ProvideLabelsInteractorsModuleFactory implements Factory<LabelsInteractor> {
  // Kept as a provider, so the repository and whatever it depends on are built only when an
  // interactor is requested.
  private final Provider<UserLabelRepository> labelRepositoryProvider;

  public LabelsInteractorsModule_ProvideLabelsInteractorsModuleFactory(
      Provider<UserLabelRepository> labelRepositoryProvider) {
    this.labelRepositoryProvider = labelRepositoryProvider;
  }

  @Override
  public LabelsInteractor get() {
    return provideLabelsInteractorsModule(labelRepositoryProvider.get());
  }

  public static LabelsInteractorsModule_ProvideLabelsInteractorsModuleFactory create(
      Provider<UserLabelRepository> labelRepositoryProvider) {
    return new LabelsInteractorsModule_ProvideLabelsInteractorsModuleFactory(labelRepositoryProvider);
  }

  // Also callable directly with a ready repository. checkNotNullFromProvides turns a null from the
  // module into NullPointerException.
  public static LabelsInteractor provideLabelsInteractorsModule(
      UserLabelRepository labelRepository) {
    return Preconditions.checkNotNullFromProvides(LabelsInteractorsModule.INSTANCE.provideLabelsInteractorsModule(labelRepository));
  }
}
