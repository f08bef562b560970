/*
 * Receives system callbacks when a status bar notification is posted or removed. On removal it
 * reads the notification's package name and id; on posting it only defers to the base class.
 */
package lv.inbox.v2.push

import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification

class MyNotificationListenerService : NotificationListenerService() {

    override fun onNotificationRemoved(sbn: StatusBarNotification?) {
        super.onNotificationRemoved(sbn)
        // React to a notification being removed
        sbn?.let {
            val packageName = it.packageName
            val notificationId = it.id
        }
    }

    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        super.onNotificationPosted(sbn)
    }
}
