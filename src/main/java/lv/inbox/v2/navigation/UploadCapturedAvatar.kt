/*
 * Callback that uploads a camera-captured bitmap as the avatar of the account currently held by
 * the authentication view model, then hides the camera.
 */
package lv.inbox.v2.navigation

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState

import lv.inbox.v2.login.AuthenticationViewModel
import lv.inbox.v2.userdata.data.UserDataViewModel

internal class UploadCapturedAvatar(
    private val userDataViewModel: UserDataViewModel,
    private val context: Context,
    private val authenticationViewModel: AuthenticationViewModel,
    private val showCamera: MutableState<Boolean>,
) : (Bitmap) -> Unit {
    override fun invoke(bitmap: Bitmap) {
        // Throws NullPointerException if no account is set, before any upload starts or the camera
        // closes.
        val activeAccount = authenticationViewModel.account!!
        userDataViewModel.uploadAvatar(
            context = context,
            bitmap = bitmap,
            isCamera = true,
            account = activeAccount
        )
        setShowCamera(showCamera, false)
    }
}
