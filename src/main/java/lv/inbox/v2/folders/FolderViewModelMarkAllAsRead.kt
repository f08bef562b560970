/*
 * Marks every unread message in a folder as read: it collects their maguids, records one flag
 * operation for them in the op log, then requests a sync for that folder.
 */
package lv.inbox.v2.folders

import android.accounts.Account

import lv.inbox.v2.compat.CoroutineEnvelopeDataSource
import lv.inbox.v2.compat.CoroutineOpLogDataSource

suspend fun FolderViewModel.markAllAsRead(ds : CoroutineEnvelopeDataSource, fullname: String,
                                          oplog : CoroutineOpLogDataSource, account : Account) {
  val mags = ds.getAllUnreadMaguidsInFolder(fullname)
  oplog.flagMessage(mags, 2, true)
  // Uses the account argument rather than the view model's own account.
  syncRequester.requestSyncToServer(account, "lv.inbox.provider.v3", fullname, context)
}
