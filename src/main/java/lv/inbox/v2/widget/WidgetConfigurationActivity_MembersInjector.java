/*
 * Fills two fields of a WidgetConfigurationActivity from providers. injectMembers asks each
 * provider once and assigns the folder DAO first, then the envelope interactor. Both assignments
 * go through static setters that write the fields directly, so those fields cannot be private. The
 * setters can also be called on their own to set one field from an existing value.
 */
package lv.inbox.v2.widget;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import lv.inbox.v2.folderlist.datasource.local.FolderDao;
import lv.inbox.v2.messagelist.EnvelopeInteractor;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class WidgetConfigurationActivity_MembersInjector implements MembersInjector<WidgetConfigurationActivity> {
  private final Provider<FolderDao> folderDaoProvider;

  private final Provider<EnvelopeInteractor> envelopeInteractorProvider;

  public WidgetConfigurationActivity_MembersInjector(Provider<FolderDao> folderDaoProvider,
      Provider<EnvelopeInteractor> envelopeInteractorProvider) {
    this.folderDaoProvider = folderDaoProvider;
    this.envelopeInteractorProvider = envelopeInteractorProvider;
  }

  public static MembersInjector<WidgetConfigurationActivity> create(
      Provider<FolderDao> folderDaoProvider,
      Provider<EnvelopeInteractor> envelopeInteractorProvider) {
    return new WidgetConfigurationActivity_MembersInjector(folderDaoProvider, envelopeInteractorProvider);
  }

  @Override
  public void injectMembers(WidgetConfigurationActivity instance) {
    // Injection runs on an activity that already exists, so both fields are still unset while its
    // constructor runs; any code that reads them has to run after this call.
    injectFolderDao(instance, folderDaoProvider.get());
    injectEnvelopeInteractor(instance, envelopeInteractorProvider.get());
  }

  // Records which field this setter writes, linking the method to the activity's folderDao field.
  @InjectedFieldSignature("lv.inbox.v2.widget.WidgetConfigurationActivity.folderDao")
  public static void injectFolderDao(WidgetConfigurationActivity instance, FolderDao folderDao) {
    instance.folderDao = folderDao;
  }

  // Same pattern as injectFolderDao, but for the envelopeInteractor field; the two setters share
  // no state, so their order only matters if a provider depends on the other field.
  @InjectedFieldSignature("lv.inbox.v2.widget.WidgetConfigurationActivity.envelopeInteractor")
  public static void injectEnvelopeInteractor(WidgetConfigurationActivity instance,
      EnvelopeInteractor envelopeInteractor) {
    instance.envelopeInteractor = envelopeInteractor;
  }
}
