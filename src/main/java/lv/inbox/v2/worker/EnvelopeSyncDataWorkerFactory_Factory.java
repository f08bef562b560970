/*
 * Builds an EnvelopeSyncDataWorkerFactory from five providers: the envelope sync helper repository
 * and DAO, the message repository, the envelope interactor and the WebDAV client. The constructor
 * and create only store the providers. get asks each one once, in that order, and passes the
 * values to newInstance, which calls the constructor. Unlike SyncDataWorker_Factory in this
 * package, this factory takes no Context or WorkerParameters.
 */
package lv.inbox.v2.worker;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.message.datasource.local.MessageRepository;
import lv.inbox.v2.messagelist.EnvelopeInteractor;
import lv.inbox.v2.sync.envelopes.EnvelopSyncHelperDao;
import lv.inbox.v2.sync.envelopes.EnvelopeSyncHelperRepository;
import lv.inbox.v2.webdav.network.WebDavClient;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class EnvelopeSyncDataWorkerFactory_Factory implements Factory<EnvelopeSyncDataWorkerFactory> {
  // Stored unresolved like the other four providers, so nothing is fetched from any of them until
  // get runs.
  private final Provider<EnvelopeSyncHelperRepository> envelopeSyncHelperRepositoryProvider;

  private final Provider<EnvelopSyncHelperDao> envelopSyncHelperDaoProvider;

  private final Provider<MessageRepository> messageRepositoryProvider;

  private final Provider<EnvelopeInteractor> envelopeInteractorProvider;

  // This is the one dependency taken here that SyncDataWorker_Factory does not take.
  private final Provider<WebDavClient> webDavClientProvider;

  public EnvelopeSyncDataWorkerFactory_Factory(
      Provider<EnvelopeSyncHelperRepository> envelopeSyncHelperRepositoryProvider,
      Provider<EnvelopSyncHelperDao> envelopSyncHelperDaoProvider,
      Provider<MessageRepository> messageRepositoryProvider,
      Provider<EnvelopeInteractor> envelopeInteractorProvider,
      Provider<WebDavClient> webDavClientProvider) {
    this.envelopeSyncHelperRepositoryProvider = envelopeSyncHelperRepositoryProvider;
    this.envelopSyncHelperDaoProvider = envelopSyncHelperDaoProvider;
    this.messageRepositoryProvider = messageRepositoryProvider;
    this.envelopeInteractorProvider = envelopeInteractorProvider;
    this.webDavClientProvider = webDavClientProvider;
  }

  @Override
  public EnvelopeSyncDataWorkerFactory get() {
    // Each call resolves all five providers and always builds a new object. If any provider
    // throws, the ones after it are not asked and no object is returned.
    return newInstance(envelopeSyncHelperRepositoryProvider.get(), envelopSyncHelperDaoProvider.get(), messageRepositoryProvider.get(), envelopeInteractorProvider.get(), webDavClientProvider.get());
  }

  // Static entry point equivalent to the constructor; it keeps the providers as given and resolves
  // nothing.
  public static EnvelopeSyncDataWorkerFactory_Factory create(
      Provider<EnvelopeSyncHelperRepository> envelopeSyncHelperRepositoryProvider,
      Provider<EnvelopSyncHelperDao> envelopSyncHelperDaoProvider,
      Provider<MessageRepository> messageRepositoryProvider,
      Provider<EnvelopeInteractor> envelopeInteractorProvider,
      Provider<WebDavClient> webDavClientProvider) {
    return new EnvelopeSyncDataWorkerFactory_Factory(envelopeSyncHelperRepositoryProvider, envelopSyncHelperDaoProvider, messageRepositoryProvider, envelopeInteractorProvider, webDavClientProvider);
  }

  // Lets a caller that already holds all five dependencies skip the providers. The argument order
  // must match the EnvelopeSyncDataWorkerFactory constructor exactly.
  public static EnvelopeSyncDataWorkerFactory newInstance(
      EnvelopeSyncHelperRepository envelopeSyncHelperRepository,
      EnvelopSyncHelperDao envelopSyncHelperDao, MessageRepository messageRepository,
      EnvelopeInteractor envelopeInteractor, WebDavClient webDavClient) {
    return new EnvelopeSyncDataWorkerFactory(envelopeSyncHelperRepository, envelopSyncHelperDao, messageRepository, envelopeInteractor, webDavClient);
  }
}
