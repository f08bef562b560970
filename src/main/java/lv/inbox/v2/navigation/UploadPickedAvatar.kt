/*
 * Callback that uploads an image given by URI as the avatar of the current account, marking it as
 * not from the camera.
 */
package lv.inbox.v2.navigation

import android.content.Context
import android.net.Uri

import lv.inbox.v2.login.AuthenticationViewModel
import lv.inbox.v2.userdata.data.UserDataViewModel

internal class UploadPickedAvatar(
    private val userDataViewModel: UserDataViewModel,
    private val context: Context,
    private val authenticationViewModel: AuthenticationViewModel,
) : (Uri) -> Unit {
    override fun invoke(uri: Uri) {
        // Throws NullPointerException when no account is set, before any upload starts.
        val activeAccount = authenticationViewModel.account!!
        userDataViewModel.uploadAvatar(
            context = context,
            uri = uri,
            isCamera = false,
            account = activeAccount
        )
    }
}
