/*
 * Builds a SyncDataWorker from six providers: first the Context and WorkerParameters, then the
 * envelope sync helper repository and DAO, the message repository and the envelope interactor. get
 * asks each provider once, in that order, and passes the values to newInstance, which calls the
 * worker constructor. Every call builds a new worker, so this class shares no worker between runs.
 * create and the constructor only store the providers.
 */
package lv.inbox.v2.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.message.datasource.local.MessageRepository;
import lv.inbox.v2.messagelist.EnvelopeInteractor;
import lv.inbox.v2.sync.envelopes.EnvelopSyncHelperDao;
import lv.inbox.v2.sync.envelopes.EnvelopeSyncHelperRepository;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SyncDataWorker_Factory implements Factory<SyncDataWorker> {
  private final Provider<Context> contextProvider;

  // WorkManager supplies WorkerParameters for each worker run, so the new worker is tied to
  // whatever value this provider returns at the moment get runs.
  private final Provider<WorkerParameters> workerParamsProvider;

  private final Provider<EnvelopeSyncHelperRepository> envelopeSyncHelperRepositoryProvider;

  private final Provider<EnvelopSyncHelperDao> envelopSyncHelperDaoProvider;

  private final Provider<MessageRepository> messageRepositoryProvider;

  private final Provider<EnvelopeInteractor> envelopeInteractorProvider;

  public SyncDataWorker_Factory(Provider<Context> contextProvider,
      Provider<WorkerParameters> workerParamsProvider,
      Provider<EnvelopeSyncHelperRepository> envelopeSyncHelperRepositoryProvider,
      Provider<EnvelopSyncHelperDao> envelopSyncHelperDaoProvider,
      Provider<MessageRepository> messageRepositoryProvider,
      Provider<EnvelopeInteractor> envelopeInteractorProvider) {
    this.contextProvider = contextProvider;
    this.workerParamsProvider = workerParamsProvider;
    this.envelopeSyncHelperRepositoryProvider = envelopeSyncHelperRepositoryProvider;
    this.envelopSyncHelperDaoProvider = envelopSyncHelperDaoProvider;
    this.messageRepositoryProvider = messageRepositoryProvider;
    this.envelopeInteractorProvider = envelopeInteractorProvider;
  }

  @Override
  public SyncDataWorker get() {
    // The order of the provider calls matches the constructor; if any provider throws, the later
    // ones are not asked and no worker is returned to the caller.
    return newInstance(contextProvider.get(), workerParamsProvider.get(), envelopeSyncHelperRepositoryProvider.get(), envelopSyncHelperDaoProvider.get(), messageRepositoryProvider.get(), envelopeInteractorProvider.get());
  }

  // Resolves nothing yet, so the factory can be set up before any WorkerParameters value exists;
  // the providers are only used when get runs.
  public static SyncDataWorker_Factory create(Provider<Context> contextProvider,
      Provider<WorkerParameters> workerParamsProvider,
      Provider<EnvelopeSyncHelperRepository> envelopeSyncHelperRepositoryProvider,
      Provider<EnvelopSyncHelperDao> envelopSyncHelperDaoProvider,
      Provider<MessageRepository> messageRepositoryProvider,
      Provider<EnvelopeInteractor> envelopeInteractorProvider) {
    return new SyncDataWorker_Factory(contextProvider, workerParamsProvider, envelopeSyncHelperRepositoryProvider, envelopSyncHelperDaoProvider, messageRepositoryProvider, envelopeInteractorProvider);
  }

  // Builds the worker from values the caller already holds, bypassing every provider. The caller
  // must pass the Context and WorkerParameters meant for this worker run.
  public static SyncDataWorker newInstance(Context context, WorkerParameters workerParams,
      EnvelopeSyncHelperRepository envelopeSyncHelperRepository,
      EnvelopSyncHelperDao envelopSyncHelperDao, MessageRepository messageRepository,
      EnvelopeInteractor envelopeInteractor) {
    return new SyncDataWorker(context, workerParams, envelopeSyncHelperRepository, envelopSyncHelperDao, messageRepository, envelopeInteractor);
  }
}
