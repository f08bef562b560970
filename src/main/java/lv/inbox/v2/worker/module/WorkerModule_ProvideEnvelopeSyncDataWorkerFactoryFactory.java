/*
 * Builds the WorkerFactory that WorkerModule.provideEnvelopeSyncDataWorkerFactory returns, from
 * five dependency providers. The constructor and create() only store the providers, so nothing is
 * resolved until get(). get() pulls one instance from each provider in parameter order and hands
 * them to the static provide method. That method delegates to the WorkerModule object and rejects
 * a null result, so the graph never receives a null WorkerFactory. Each get() asks the module
 * again; any caching comes from how the passed providers are scoped.
 */
package lv.inbox.v2.worker.module;

import androidx.work.WorkerFactory;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.message.datasource.local.MessageRepository;
import lv.inbox.v2.messagelist.EnvelopeInteractor;
import lv.inbox.v2.sync.envelopes.EnvelopSyncHelperDao;
import lv.inbox.v2.sync.envelopes.EnvelopeSyncHelperRepository;
import lv.inbox.v2.webdav.network.WebDavClient;

/**
 * The empty scope and qualifier metadata mark the provided WorkerFactory as unscoped and
 * unqualified.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class WorkerModule_ProvideEnvelopeSyncDataWorkerFactoryFactory implements Factory<WorkerFactory> {
  // Kept as providers rather than instances, so building this factory does not create the
  // repository, DAO, interactor or client.
  private final Provider<EnvelopeSyncHelperRepository> envelopeSyncHelperRepositoryProvider;

  private final Provider<EnvelopSyncHelperDao> envelopSyncHelperDaoProvider;

  private final Provider<MessageRepository> messageRepositoryProvider;

  private final Provider<EnvelopeInteractor> envelopeInteractorProvider;

  private final Provider<WebDavClient> webDavClientProvider;

  public WorkerModule_ProvideEnvelopeSyncDataWorkerFactoryFactory(Provider<EnvelopeSyncHelperRepository> envelopeSyncHelperRepositoryProvider, Provider<EnvelopSyncHelperDao> envelopSyncHelperDaoProvider, Provider<MessageRepository> messageRepositoryProvider, Provider<EnvelopeInteractor> envelopeInteractorProvider, Provider<WebDavClient> webDavClientProvider) {
    this.envelopeSyncHelperRepositoryProvider = envelopeSyncHelperRepositoryProvider;
    this.envelopSyncHelperDaoProvider = envelopSyncHelperDaoProvider;
    this.messageRepositoryProvider = messageRepositoryProvider;
    this.envelopeInteractorProvider = envelopeInteractorProvider;
    this.webDavClientProvider = webDavClientProvider;
  }

  @Override
  public WorkerFactory get() {
    // Every call runs each provider's get(); whether the worker factory receives shared or fresh
    // dependencies depends on each provider's own scope.
    return provideEnvelopeSyncDataWorkerFactory(envelopeSyncHelperRepositoryProvider.get(), envelopSyncHelperDaoProvider.get(), messageRepositoryProvider.get(), envelopeInteractorProvider.get(), webDavClientProvider.get());
  }

  // Static entry point that the component uses; it has the same effect as the constructor.
  public static WorkerModule_ProvideEnvelopeSyncDataWorkerFactoryFactory create(Provider<EnvelopeSyncHelperRepository> envelopeSyncHelperRepositoryProvider, Provider<EnvelopSyncHelperDao> envelopSyncHelperDaoProvider, Provider<MessageRepository> messageRepositoryProvider, Provider<EnvelopeInteractor> envelopeInteractorProvider, Provider<WebDavClient> webDavClientProvider) {
    return new WorkerModule_ProvideEnvelopeSyncDataWorkerFactoryFactory(envelopeSyncHelperRepositoryProvider, envelopSyncHelperDaoProvider, messageRepositoryProvider, envelopeInteractorProvider, webDavClientProvider);
  }

  // Also callable with ready instances, which bypasses the providers entirely.
  public static WorkerFactory provideEnvelopeSyncDataWorkerFactory(EnvelopeSyncHelperRepository envelopeSyncHelperRepository, EnvelopSyncHelperDao envelopSyncHelperDao, MessageRepository messageRepository, EnvelopeInteractor envelopeInteractor, WebDavClient webDavClient) {
    // WorkerModule.INSTANCE is the Kotlin object's singleton; a null return throws
    // NullPointerException here instead of reaching an injection site.
    return Preconditions.checkNotNullFromProvides(WorkerModule.INSTANCE.provideEnvelopeSyncDataWorkerFactory(envelopeSyncHelperRepository, envelopSyncHelperDao, messageRepository, envelopeInteractor, webDavClient));
  }
}
