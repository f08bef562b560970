/*
 * Keeps an account's user profile and avatar in step with the server. performSync first uploads a
 * locally changed avatar and then pulls the profile and avatar down; the other entry points only
 * pull, from a blocking call, an activity's lifecycle scope or a detached scope. Profile state,
 * including lastSync and avatarDirty, is read from and written back to the AccountManager through
 * UserData, while the avatar lives in the file named by UserData.avatarFile. Running the upload
 * first keeps the download from replacing an avatar not yet sent.
 */
package lv.inbox.v2.sync.userdata

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.util.Base64

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import java.io.ByteArrayOutputStream
import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import lv.inbox.mailapp.rest.retrofit.UriDownloader
import lv.inbox.mailapp.util.AppConf
import lv.inbox.mailapp.util.ImageTool
import lv.inbox.v2.rest.UserAuthentication
import lv.inbox.v2.rest.UserDataApiService
import lv.inbox.v2.rest.UserDataApiService.Companion.UserData

import timber.log.Timber

private val File.asBase64: String
    get() = Base64.encodeToString(readBytes(), Base64.NO_WRAP)

class UserDataSyncer(
        private val context: Context,
        private val account: Account,
        private val am: AccountManager,
        private val appConf: AppConf,
        private val userDataApiService: UserDataApiService,
        private val downloader: UriDownloader
) {
    private val log = Timber.tag("UserDataSyncer")

    interface Factory {
        fun create(account: UserAuthentication): UserDataSyncer
    }

    @Throws(InterruptedException::class)
    fun performSync() = runBlocking {
        async {
            syncToRemote()
            syncRemoteToLocal()
        }.await()
    }

    fun performMailPlusSync() {
        // Fire-and-forget: this scope is tied to no lifecycle, failures are only logged, and
        // no avatar is downloaded.
        CoroutineScope(Dispatchers.Default).launch {
            try {
                userDataApiService.read()
                        .copy(lastSync = System.currentTimeMillis())
                        .applyTo(account, am)
            } catch (e: Exception) {
                log.e(e, "Failed to fetch user profile")
            }
        }
    }

    @Throws(InterruptedException::class)
    fun performSyncFromServer() = runBlocking {
        async { syncRemoteToLocal() }.await()
    }

    fun performSyncFromServerJava(ctx: AppCompatActivity,
                                  onAfterRun:()-> Unit) {
        // Work started here is cancelled with the activity's lifecycle, and the network calls move
        // to the IO dispatcher.
        ctx.lifecycleScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    async { syncRemoteToLocal() }.await()
                }
            } catch (e: Exception) {
                log.e(e, "Failed to fetch user profile")
            } finally {
                // Runs back on the lifecycle scope after success, failure or cancellation alike.
                onAfterRun()
            }
        }
    }

    private suspend fun syncRemoteToLocal() {
        val data = UserData.fromAccountData(account, am)
        // With no stored profile yet, the fetch always runs; the interval check applies only once
        // data exists.
        if (data != null) {
            if (!data.haveToSync()) {
                log.d("Not time to sync, skipping")
                return
            }
        }

        val userData = userDataApiService.read()
        // Stored before the avatar download, so the profile survives a failed download.
        userData.copy(lastSync = System.currentTimeMillis())
                .applyTo(account, am)
        log.i("Fetched userData: $userData")
        val avatarFile = UserData.avatarFile(context, account)
        try {
            // Blocks until the download completes; a failure is only logged and the sync still
            // ends normally.
            downloader.download(userData.avatarUrl,
                    avatarFile, true)
                    .toBlocking().subscribe()
            log.i("downloaded: ${userData.avatarUrl} to $avatarFile")
        } catch (e: Exception) {
            log.e(e, "Failed to syncRemoteToLocal: $e")
        }
        // Stamped again so lastSync reflects when the avatar step finished.
        userData.copy(lastSync = System.currentTimeMillis())
                .applyTo(account, am)
    }

    private suspend fun syncToRemote() {
        // only upload when the local avatar was changed
        val userData = UserData.fromAccountData(account, am)
        // Nothing stored counts as not dirty.
        if (userData?.avatarDirty != true) {
            log.i("User avatar not dirty, not uploading")
            return
        }

        val avatarFile = UserData.avatarFile(context, account)
        // An unreadable file leaves the flag set and lets the download below restore the avatar.
        val bmp = BitmapFactory.decodeFile(avatarFile.toString()) ?: return
        val bmpToUpload = ImageTool.rotateImage(avatarFile.toString(),
                ThumbnailUtils.extractThumbnail(bmp, 256, 256))
        val os = ByteArrayOutputStream()
        bmpToUpload.compress(Bitmap.CompressFormat.JPEG, 100, os)
        val byteArray = os.toByteArray()
        // Flag 0 is Base64.DEFAULT, which inserts line breaks, unlike NO_WRAP.
        val b64avatar = Base64.encodeToString(byteArray, 0)
        // upload
        val avatarUpload = UserDataApiService.Companion.AvatarUpload(b64avatar)
        userDataApiService.upload(avatarUpload)
        // Cleared only after upload returns, so a thrown upload error leaves the flag set and the
        // next sync tries again.
        userData?.copy(avatarDirty = false)?.applyTo(account, am)
    }
}
