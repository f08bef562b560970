/*
 * Asks the server to delete the named folder under the view model's account name and returns the
 * raw Retrofit response for the caller to check.
 */
package lv.inbox.v2.folders

import lv.inbox.v2.rest.MapiService
import lv.inbox.v2.rest.UserAuthentication

import retrofit2.Response

suspend fun FolderViewModel.deleteFolderOnServer(service : MapiService,
                                                 authentication: UserAuthentication, folderFullName : String) : Response<Unit> {
  return service.deleteFolder(account.name, folderFullName);
}
