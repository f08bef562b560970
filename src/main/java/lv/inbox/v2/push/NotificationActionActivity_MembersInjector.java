/*
 * Fills the envelopeInteractor and accountManagerSingleton fields of a NotificationActionActivity.
 * injectMembers fetches one value from each provider and passes it to a matching static method
 * that assigns the field directly. The constructor and create only store the two providers, so no
 * dependency is obtained until injection time.
 */
package lv.inbox.v2.push;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import lv.inbox.v2.login.AccountManagerSingleton;
import lv.inbox.v2.messagelist.EnvelopeInteractor;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class NotificationActionActivity_MembersInjector implements MembersInjector<NotificationActionActivity> {
  private final Provider<EnvelopeInteractor> envelopeInteractorProvider;

  private final Provider<AccountManagerSingleton> accountManagerSingletonProvider;

  public NotificationActionActivity_MembersInjector(
      Provider<EnvelopeInteractor> envelopeInteractorProvider,
      Provider<AccountManagerSingleton> accountManagerSingletonProvider) {
    this.envelopeInteractorProvider = envelopeInteractorProvider;
    this.accountManagerSingletonProvider = accountManagerSingletonProvider;
  }

  public static MembersInjector<NotificationActionActivity> create(
      Provider<EnvelopeInteractor> envelopeInteractorProvider,
      Provider<AccountManagerSingleton> accountManagerSingletonProvider) {
    return new NotificationActionActivity_MembersInjector(envelopeInteractorProvider, accountManagerSingletonProvider);
  }

  @Override
  public void injectMembers(NotificationActionActivity instance) {
    // The envelope interactor is assigned first. If the second provider throws, the activity is
    // left with only envelopeInteractor set.
    injectEnvelopeInteractor(instance, envelopeInteractorProvider.get());
    injectAccountManagerSingleton(instance, accountManagerSingletonProvider.get());
  }

  @InjectedFieldSignature("lv.inbox.v2.push.NotificationActionActivity.envelopeInteractor")
  public static void injectEnvelopeInteractor(NotificationActionActivity instance,
      EnvelopeInteractor envelopeInteractor) {
    // Because each setter is static, it can assign its one field without an injector instance. The
    // annotation above records which field it targets.
    instance.envelopeInteractor = envelopeInteractor;
  }

  @InjectedFieldSignature("lv.inbox.v2.push.NotificationActionActivity.accountManagerSingleton")
  public static void injectAccountManagerSingleton(NotificationActionActivity instance,
      AccountManagerSingleton accountManagerSingleton) {
    instance.accountManagerSingleton = accountManagerSingleton;
  }
}
