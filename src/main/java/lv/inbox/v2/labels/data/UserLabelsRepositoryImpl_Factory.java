/*
 * Creates UserLabelsRepositoryImpl from a UserLabelsDao and a Logger by calling its constructor
 * through newInstance. The empty ScopeMetadata marks the binding as unscoped, so each get resolves
 * both providers and builds a new repository.
 */
package lv.inbox.v2.labels.data;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.mailapp.util.log.Logger;
import lv.inbox.v2.labels.data.local.UserLabelsDao;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class UserLabelsRepositoryImpl_Factory implements Factory<UserLabelsRepositoryImpl> {
  private final Provider<UserLabelsDao> userLabelDaoProvider;

  private final Provider<Logger> loggerProvider;

  public UserLabelsRepositoryImpl_Factory(Provider<UserLabelsDao> userLabelDaoProvider, Provider<Logger> loggerProvider) {
    this.userLabelDaoProvider = userLabelDaoProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public UserLabelsRepositoryImpl get() {
    // Nothing is cached here: two calls give two separate repository instances.
    return newInstance(userLabelDaoProvider.get(), loggerProvider.get());
  }

  public static UserLabelsRepositoryImpl_Factory create(Provider<UserLabelsDao> userLabelDaoProvider, Provider<Logger> loggerProvider) {
    return new UserLabelsRepositoryImpl_Factory(userLabelDaoProvider, loggerProvider);
  }

  public static UserLabelsRepositoryImpl newInstance(UserLabelsDao userLabelDao, Logger logger) {
    return new UserLabelsRepositoryImpl(userLabelDao, logger);
  }
}
