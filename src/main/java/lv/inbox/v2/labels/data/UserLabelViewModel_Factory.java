/*
 * Builds a UserLabelViewModel by calling its constructor with a UserLabelsRepositoryImpl and a
 * UserLabelApiRepositoryImpl. The empty ScopeMetadata marks the binding as unscoped, so every get
 * resolves both providers and returns a new view model. A change to the view model's constructor
 * has to be mirrored in the fields, create, get and newInstance.
 */
package lv.inbox.v2.labels.data;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.labels.api.UserLabelApiRepositoryImpl;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class UserLabelViewModel_Factory implements Factory<UserLabelViewModel> {
  private final Provider<UserLabelsRepositoryImpl> userLabelsRepositoryImplProvider;

  private final Provider<UserLabelApiRepositoryImpl> userLabelApiRepositoryImplProvider;

  public UserLabelViewModel_Factory(Provider<UserLabelsRepositoryImpl> userLabelsRepositoryImplProvider, Provider<UserLabelApiRepositoryImpl> userLabelApiRepositoryImplProvider) {
    this.userLabelsRepositoryImplProvider = userLabelsRepositoryImplProvider;
    this.userLabelApiRepositoryImplProvider = userLabelApiRepositoryImplProvider;
  }

  @Override
  public UserLabelViewModel get() {
    // Both providers are resolved on every call; no instance is reused.
    return newInstance(userLabelsRepositoryImplProvider.get(), userLabelApiRepositoryImplProvider.get());
  }

  public static UserLabelViewModel_Factory create(Provider<UserLabelsRepositoryImpl> userLabelsRepositoryImplProvider, Provider<UserLabelApiRepositoryImpl> userLabelApiRepositoryImplProvider) {
    return new UserLabelViewModel_Factory(userLabelsRepositoryImplProvider, userLabelApiRepositoryImplProvider);
  }

  public static UserLabelViewModel newInstance(UserLabelsRepositoryImpl userLabelsRepositoryImpl, UserLabelApiRepositoryImpl userLabelApiRepositoryImpl) {
    return new UserLabelViewModel(userLabelsRepositoryImpl, userLabelApiRepositoryImpl);
  }
}
