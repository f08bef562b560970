/*
 * Provides the sync worker factory to the singleton component under the abstract WorkerFactory
 * type, so code that injects WorkerFactory receives this implementation.
 */
package lv.inbox.v2.worker.module

import androidx.work.WorkerFactory
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import lv.inbox.v2.message.datasource.local.MessageRepository
import lv.inbox.v2.messagelist.EnvelopeInteractor
import lv.inbox.v2.sync.envelopes.EnvelopSyncHelperDao
import lv.inbox.v2.sync.envelopes.EnvelopeSyncHelperRepository
import lv.inbox.v2.webdav.network.WebDavClient
import lv.inbox.v2.worker.EnvelopeSyncDataWorkerFactory

@Module
@InstallIn(SingletonComponent::class)
object WorkerModule {

    /**
     * There is no scope annotation, so each request for WorkerFactory gets a new factory. Hilt
     * resolves the five dependencies and they are passed to the constructor in its declared order.
     */
    @Provides
    fun provideEnvelopeSyncDataWorkerFactory(
        envelopeSyncHelperRepository: EnvelopeSyncHelperRepository,
        envelopSyncHelperDao: EnvelopSyncHelperDao,
        messageRepository: MessageRepository,
        envelopeInteractor: EnvelopeInteractor,
        webDavClient: WebDavClient,
    ): WorkerFactory {
        return EnvelopeSyncDataWorkerFactory(
            envelopeSyncHelperRepository,
            envelopSyncHelperDao,
            messageRepository,
            envelopeInteractor,
            webDavClient,
        )
    }
}
