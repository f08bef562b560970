/*
 * Builds WorkManager workers that need injected dependencies, picking the worker by the class name
 * WorkManager passes in. The constructor takes every dependency the three workers need and gives
 * each worker only its own subset. For any other name it returns null, which lets WorkManager fall
 * back to its default reflection-based creation.
 */
package lv.inbox.v2.worker

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import javax.inject.Inject
import lv.inbox.v2.message.datasource.local.MessageRepository
import lv.inbox.v2.messagelist.EnvelopeInteractor
import lv.inbox.v2.sync.envelopes.EnvelopSyncHelperDao
import lv.inbox.v2.sync.envelopes.EnvelopeSyncHelperRepository
import lv.inbox.v2.webdav.network.WebDavClient
import lv.inbox.v2.webdav.worker.FileDownloadWorker
import lv.inbox.v2.webdav.worker.FileUploadWorker

class EnvelopeSyncDataWorkerFactory @Inject constructor(
    private val envelopeSyncHelperRepository: EnvelopeSyncHelperRepository,
    private val envelopSyncHelperDao: EnvelopSyncHelperDao,
    private val messageRepository: MessageRepository,
    private val envelopeInteractor: EnvelopeInteractor,
    private val webDavClient: WebDavClient,
) : WorkerFactory() {

    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters
    ): ListenableWorker? = when (workerClassName) {
        // The match uses the fully qualified JVM class name, which is the string WorkManager
        // records when this worker class is enqueued.
        SyncDataWorker::class.java.name -> SyncDataWorker(
            appContext,
            workerParameters,
            envelopeSyncHelperRepository,
            envelopSyncHelperDao,
            messageRepository,
            envelopeInteractor,
        )
        FileUploadWorker::class.java.name -> FileUploadWorker(
            appContext,
            workerParameters,
            webDavClient,
        )
        // The upload and download workers share the one WebDavClient held by this factory.
        FileDownloadWorker::class.java.name -> FileDownloadWorker(
            appContext,
            workerParameters,
            webDavClient,
        )
        else -> null
    }

}
