/*
 * Turns server notifications for one folder on or off, using the id that AndroidUtils.getId
 * returns for the activity.
 */
package lv.inbox.v2.folders

import android.app.Activity

import lv.inbox.mailapp.util.AndroidUtils
import lv.inbox.v2.rest.NotificationService
import lv.inbox.v2.rest.UserAuthentication

import retrofit2.Response

suspend fun enableNotificationsFor(service: NotificationService, authentication: UserAuthentication,
                                   enable : Boolean, activity : Activity, folderName : String): Response<Unit> {
  val regid = AndroidUtils.getId(activity)
  // When enable is false, the folder goes into a BlacklistRequest for addToNotificationBlacklist;
  // when it is true, blacklistUnlistFolder gets the same id and folder name.
  return if(!enable)
    service.addToNotificationBlacklist(regid, NotificationService.Companion.BlacklistRequest(folderName))
  else service.blacklistUnlistFolder(regid, folderName)
}
