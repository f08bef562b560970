/*
 * Builds the UserLabelRepository through LabelsInteractorsModule from two sources: the local
 * UserLabelsDao and the server-side LabelsService. get() resolves the DAO first and the service
 * second, passes both to the module and rejects a null result. The binding is recorded as
 * Singleton-scoped. This class keeps no instance, so each get() resolves both providers and calls
 * the module again.
 */
package lv.inbox.v2.labels.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.labels.data.local.UserLabelRepository;
import lv.inbox.v2.labels.data.local.UserLabelsDao;
import lv.inbox.v2.labels.data.server.LabelsService;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class LabelsInteractorsModule_ProvideLabelsRepositoryFactory implements Factory<UserLabelRepository> {
  // Resolved on each get(), before the service provider.
  private final Provider<UserLabelsDao> labelsDaoProvider;

  // Resolved on each get(), after the DAO provider.
  private final Provider<LabelsService> labelsServiceProvider;

  public LabelsInteractorsModule_ProvideLabelsRepositoryFactory(
      Provider<UserLabelsDao> labelsDaoProvider, Provider<LabelsService> labelsServiceProvider) {
    this.labelsDaoProvider = labelsDaoProvider;
    this.labelsServiceProvider = labelsServiceProvider;
  }

  @Override
  public UserLabelRepository get() {
    return provideLabelsRepository(labelsDaoProvider.get(), labelsServiceProvider.get());
  }

  public static LabelsInteractorsModule_ProvideLabelsRepositoryFactory create(
      Provider<UserLabelsDao> labelsDaoProvider, Provider<LabelsService> labelsServiceProvider) {
    return new LabelsInteractorsModule_ProvideLabelsRepositoryFactory(labelsDaoProvider, labelsServiceProvider);
  }

  // The argument order must match the module method: DAO first, then service. A null repository
  // from the module throws NullPointerException here.
  public static UserLabelRepository provideLabelsRepository(UserLabelsDao labelsDao,
      LabelsService labelsService) {
    return Preconditions.checkNotNullFromProvides(LabelsInteractorsModule.INSTANCE.provideLabelsRepository(labelsDao, labelsService));
  }
}
