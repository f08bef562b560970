/*
 * Receives Firebase Cloud Messaging events and passes them to NotificationHelper. Each incoming
 * data payload is mapped into a PushNotification and shown as a notification with actions. Each
 * refreshed token is registered with the server under the "GOOGLE" platform tag. Both handlers run
 * their work in a new coroutine on the IO dispatcher, so the work continues after the callback
 * returns.
 */
package lv.inbox.v2.push

import com.google.firebase.messaging.RemoteMessage
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lv.inbox.v2.push.data.mapArrayMapToPushNotification

@AndroidEntryPoint
class MyFirebaseMessagingService : Hilt_MyFirebaseMessagingService() {

    /**
     * Hilt fills this in before the callbacks run, so both handlers can use it directly.
     */
    @Inject
    lateinit var notificationHelper: NotificationHelper

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        // Launch a coroutine to handle background processing
        CoroutineScope(Dispatchers.IO).launch {
            // Map the data to a PushNotification object
            val pushData = remoteMessage.data
            // Only the message's data map is read; any notification block in the message is not
            // used here.
            val pushNotification = mapArrayMapToPushNotification(pushData)
            val msguid = pushNotification.msguid
            val mailSubject = pushNotification.mailSubject
            val mailFrom = pushNotification.mailFrom
            val mailbox = pushNotification.mailbox
            val email = pushNotification.email
            // Send the notification with the mapped data
            notificationHelper.sendNotificationWithActions(pushNotification)
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        CoroutineScope(Dispatchers.IO).launch {
            // The literal matches the GOOGLE constant below, which names this push provider to the
            // server.
            notificationHelper.tokenToServerRegister(token, "GOOGLE")
        }
    }

    companion object{
        const val GOOGLE = "GOOGLE"
    }
}
