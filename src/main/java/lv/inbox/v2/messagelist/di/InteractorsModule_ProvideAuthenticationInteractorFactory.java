/*
 * Builds the AuthenticationInteractor from a LoginRepository. get() pulls the repository from its
 * provider, and InteractorsModule.provideAuthenticationInteractor builds the interactor from it.
 * The interactor gets no database or context from this factory, only the repository.
 */
package lv.inbox.v2.messagelist.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.login.AuthenticationInteractor;
import lv.inbox.v2.login.LoginRepository;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class InteractorsModule_ProvideAuthenticationInteractorFactory implements Factory<AuthenticationInteractor> {
  /**
   * This is the binding's only dependency, and it is read again on every get().
   */
  private final Provider<LoginRepository> loginRepositoryProvider;

  public InteractorsModule_ProvideAuthenticationInteractorFactory(
      Provider<LoginRepository> loginRepositoryProvider) {
    this.loginRepositoryProvider = loginRepositoryProvider;
  }

  @Override
  public AuthenticationInteractor get() {
    return provideAuthenticationInteractor(loginRepositoryProvider.get());
  }

  public static InteractorsModule_ProvideAuthenticationInteractorFactory create(
      Provider<LoginRepository> loginRepositoryProvider) {
    return new InteractorsModule_ProvideAuthenticationInteractorFactory(loginRepositoryProvider);
  }

  public static AuthenticationInteractor provideAuthenticationInteractor(
      LoginRepository loginRepository) {
    // Throws NullPointerException rather than letting a null interactor reach injected classes.
    return Preconditions.checkNotNullFromProvides(InteractorsModule.INSTANCE.provideAuthenticationInteractor(loginRepository));
  }
}
