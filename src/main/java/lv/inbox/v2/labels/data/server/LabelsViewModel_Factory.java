/*
 * Builds LabelsViewModel instances for Dagger by taking a LabelsInteractor and an
 * AccountManagerSingleton from their providers and passing them to the view model's constructor.
 */
package lv.inbox.v2.labels.data.server;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.login.AccountManagerSingleton;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class LabelsViewModel_Factory implements Factory<LabelsViewModel> {
  private final Provider<LabelsInteractor> labelsInteractorProvider;

  private final Provider<AccountManagerSingleton> accountManagerSingletonProvider;

  public LabelsViewModel_Factory(Provider<LabelsInteractor> labelsInteractorProvider,
      Provider<AccountManagerSingleton> accountManagerSingletonProvider) {
    this.labelsInteractorProvider = labelsInteractorProvider;
    this.accountManagerSingletonProvider = accountManagerSingletonProvider;
  }

  @Override
  public LabelsViewModel get() {
    // Each call asks both providers again and returns a new view model; whether the dependencies
    // are shared or fresh depends on how those providers are scoped.
    return newInstance(labelsInteractorProvider.get(), accountManagerSingletonProvider.get());
  }

  // Only stores the providers; no dependency is resolved until get is called.
  public static LabelsViewModel_Factory create(
      Provider<LabelsInteractor> labelsInteractorProvider,
      Provider<AccountManagerSingleton> accountManagerSingletonProvider) {
    return new LabelsViewModel_Factory(labelsInteractorProvider, accountManagerSingletonProvider);
  }

  // Calls the constructor directly without providers, for callers that already hold both
  // dependencies.
  public static LabelsViewModel newInstance(LabelsInteractor labelsInteractor,
      AccountManagerSingleton accountManagerSingleton) {
    return new LabelsViewModel(labelsInteractor, accountManagerSingleton);
  }
}
