package lv.inbox.v2.sync

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

/**
 * Mail sync worker. Currently reports success without performing any work.
 */
class MailSyncWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : Worker(appContext, workerParams) {

    /**
     * Returning success means WorkManager treats every run as finished and never retries it.
     */
    override fun doWork(): Result {
        return Result.success()
    }
}
