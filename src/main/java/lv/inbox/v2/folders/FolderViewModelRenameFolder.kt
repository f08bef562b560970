/*
 * Renames a folder on the server for the view model's account, sending the new name inside a
 * FolderUpdate.
 */
package lv.inbox.v2.folders

import lv.inbox.mailapp.rest.model.Folder
import lv.inbox.v2.rest.MapiService
import lv.inbox.v2.rest.UserAuthentication

import retrofit2.Response

suspend fun FolderViewModel.renameFolderOnServer(service : MapiService,
                                                 authentication: UserAuthentication, folderName : String,
                                                 toFolder : String) : Response<Unit> {
  // Only the target gets the INBOX/ prefix: toFolder "Work" becomes "INBOX/Work", while folderName
  // is sent as given.
  val folder = Folder.FolderUpdate("INBOX/".plus(toFolder))
  return service.renameFolder(account.name, folderName, folder)

}
