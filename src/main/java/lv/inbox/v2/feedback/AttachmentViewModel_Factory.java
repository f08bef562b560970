/*
 * Builds AttachmentViewModel instances by getting a MessageInteractor from its provider and
 * passing it to the constructor. AttachmentViewModel_HiltModules binds the result into Hilt's view
 * model map.
 */
package lv.inbox.v2.feedback;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.message.MessageInteractor;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AttachmentViewModel_Factory implements Factory<AttachmentViewModel> {
  private final Provider<MessageInteractor> messageInteractorProvider;

  public AttachmentViewModel_Factory(Provider<MessageInteractor> messageInteractorProvider) {
    this.messageInteractorProvider = messageInteractorProvider;
  }

  @Override
  public AttachmentViewModel get() {
    // This binding is unscoped, so every call fetches the interactor again and returns a new view
    // model.
    return newInstance(messageInteractorProvider.get());
  }

  public static AttachmentViewModel_Factory create(
      Provider<MessageInteractor> messageInteractorProvider) {
    return new AttachmentViewModel_Factory(messageInteractorProvider);
  }

  /**
   * This method is static so a component can construct the view model directly when it already
   * holds the interactor.
   */
  public static AttachmentViewModel newInstance(MessageInteractor messageInteractor) {
    return new AttachmentViewModel(messageInteractor);
  }
}
