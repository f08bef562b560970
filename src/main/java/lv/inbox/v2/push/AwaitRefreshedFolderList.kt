package lv.inbox.v2.push

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import lv.inbox.v2.folderlist.model.FolderModel
import lv.inbox.v2.push.data.PushNotification

/**
 * Take the folder list emitted after the first one; if the flow ends before that,
 * fall back to the first emission of a fresh folder list flow.
 */
internal class AwaitRefreshedFolderList(
  private val helper: NotificationHelper,
  private val notification: PushNotification,
) : suspend (CoroutineScope) -> List<FolderModel> {
  /**
   * Skips the first emission and waits for the next. If the flow ends first, a new flow's first
   * list is used, and first() throws if that flow is empty.
   */
  override suspend fun invoke(
    scope: CoroutineScope,
  ): List<FolderModel> = helper.folderRepository.getFolderList(notification.email)
    .drop(1)
    .firstOrNull() ?: helper.folderRepository.getFolderList(notification.email)
    .first()
}
