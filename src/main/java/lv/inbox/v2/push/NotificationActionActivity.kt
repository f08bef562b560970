/*
 * Handles a tap on a push notification without showing any UI of its own. It reads the message
 * details from the launching intent, dismisses that notification, restarts MainActivity with the
 * same details plus a push_open flag, and then finishes. Without an accountName extra it closes at
 * once and forwards nothing.
 */
package lv.inbox.v2.push

import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import lv.inbox.v2.MainActivity
import lv.inbox.v2.compose.data.ComposeAction
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.messagelist.EnvelopeInteractor

@AndroidEntryPoint
class NotificationActionActivity : Hilt_NotificationActionActivity() {
    @Inject lateinit var envelopeInteractor: EnvelopeInteractor
    @Inject lateinit var accountManagerSingleton: AccountManagerSingleton

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val accountName = intent.getStringExtra("accountName")
        if(accountName == null) {
            // Exit if no account is provided
            finish()
            return
        }
        // Missing extras fall back to -1 for msguid and notification_id and to the new-message
        // compose action for action; the string extras stay null.
        val msguid = intent.getLongExtra("msguid", -1)
        val folderName = intent.getStringExtra("folderName")
        val action = intent.getIntExtra("action", ComposeAction.NEW_MESSAGE.action)
        val subject = intent.getStringExtra("subject")
        val from = intent.getStringExtra("from")
        val notificationId = intent.getIntExtra("notification_id", -1)

        // -1 means no id was sent, so nothing is cancelled.
        if(notificationId != -1) {
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancel(notificationId)
        }
        // Redirect to the MainActivity
        val mainActivityIntent = Intent(this, MainActivity::class.java).apply {
            putExtra("push_open", true)
            putExtra("msguid", msguid)
            putExtra("folderName", folderName)
            putExtra("accountName", accountName)
            putExtra("action", action)
            putExtra("subject", subject)
            putExtra("from", from)
            // CLEAR_TASK together with NEW_TASK clears the existing task, so MainActivity starts
            // as a fresh root that receives these extras.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        startActivity(mainActivityIntent)
        finish()
    }
}
