/*
 * Handles the delete action from an email notification without opening the app. It queues a
 * one-time SyncDataWorker to delete the message named by the intent's extras, removes that
 * notification, and then removes the group summary once no other email notifications remain.
 * Intents with any other action are ignored.
 */
package lv.inbox.v2.push

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.work.Data
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import lv.inbox.v2.worker.SyncDataWorker

class NotificationActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "ACTION_DELETE" -> {
                val workRequest = OneTimeWorkRequestBuilder<SyncDataWorker>().apply {
                    val inputData = Data.Builder().apply {
                        // MESSAGE_DELETE tells the worker to delete. When the extras are missing,
                        // msguid defaults to -1 and folderName and accountName are null.
                        putBoolean("MESSAGE_DELETE", true)
                        putLong("msguid", intent.getLongExtra("msguid", -1L))
                        putString("folderName", intent.getStringExtra("folderName"))
                        putString("accountName", intent.getStringExtra("accountName"))
                    }.build()

                    setInputData(inputData)
                }.build()

                // Enqueue the work
                WorkManager.getInstance(context).enqueue(workRequest)
                (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(intent.getIntExtra("notification_id", -1))
                // This runs after the single notification is cancelled, so the check looks at what
                // is left.
                cancelGroupIfEmpty(context)
            }
        }
    }

    private fun cancelGroupIfEmpty(context: Context) {
        with(context.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager) {
            // Only this app's active notifications are returned. Id 0 is excluded so that the
            // summary cancelled below does not keep itself from being removed.
            val activeNotifications = activeNotifications
            // Check if there are any active notifications with the group key
            val hasActiveGroupNotifications = activeNotifications.any { statusBarNotification ->
                statusBarNotification.notification.group == "group_key_emails" && statusBarNotification.id != 0
            }

            // Cancel the group notification if no active notifications with that group are found
            if (!hasActiveGroupNotifications) {
                cancel(0)
            }
        }
    }
}
