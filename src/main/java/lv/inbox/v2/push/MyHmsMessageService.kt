/*
 * Does the same work as the Firebase service for Huawei Push Kit. It maps each data payload to a
 * PushNotification for NotificationHelper and registers new tokens under the "HMS" tag, doing both
 * in coroutines on the IO dispatcher.
 */
package lv.inbox.v2.push

import com.huawei.hms.push.RemoteMessage
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lv.inbox.v2.push.data.mapArrayMapToPushNotification

@AndroidEntryPoint
class MyHmsMessageService : Hilt_MyHmsMessageService() {

    @Inject
    lateinit var notificationHelper: NotificationHelper

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)
        CoroutineScope(Dispatchers.IO).launch {
            // The message and its data map may be null here; in that case the handler does nothing
            // and no notification is shown.
            if (remoteMessage?.dataOfMap != null) {
                val pushNotification = mapArrayMapToPushNotification(remoteMessage.dataOfMap)
                if (pushNotification != null) {
                    notificationHelper.sendNotificationWithActions(pushNotification)
                }
            }
        }
    }

    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        CoroutineScope(Dispatchers.IO).launch {
            notificationHelper.tokenToServerRegister(token!!, "HMS")
        }
    }

    companion object {
        const val HMS = "HMS"
    }
}
