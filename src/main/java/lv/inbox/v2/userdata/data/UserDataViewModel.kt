/*
 * Keeps per-account user data and avatar URLs as StateFlows, seeded from values cached in
 * AccountManager and refreshed through UserDataInteractor when the cache needs syncing. It also
 * prepares a picked or captured image as a Base64 JPEG for avatar upload. The two maps are keyed
 * by account name and filled only by getUserDataFlow and getAvatarUrlFlow, so a screen must call
 * those getters first; later updates use safe lookups and do nothing for accounts that have no
 * flow yet. The active account's UI flags are rebuilt from the same UserData whenever that
 * account's data is loaded.
 */
package lv.inbox.v2.userdata.data

import android.accounts.Account
import android.accounts.AccountManager
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import lv.inbox.mailapp.util.ImageTool
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.rest.UserDataApiService.Companion.AvatarUpload
import lv.inbox.v2.rest.UserDataApiService.Companion.UserData

/**
 * Hilt-provided ViewModel; every flow collection it starts runs in viewModelScope and stops when
 * the ViewModel is cleared.
 */
@HiltViewModel
class UserDataViewModel @Inject constructor(
    private val userDataInteractor: UserDataInteractor,
    internal val accountManagerSingleton: AccountManagerSingleton,
) : ViewModel() {

    private val _avatarUrlFlow = MutableStateFlow<String?>(null)
    val avatarUrlFlow: StateFlow<String?> = _avatarUrlFlow.asStateFlow()

    /**
     * One flow per account name, created lazily and reused for the ViewModel's lifetime, so
     * collectors for the same account share a single flow.
     */
    internal val avatarUrlFlows = mutableMapOf<String, MutableStateFlow<String?>>()
    internal val userDataFlows = mutableMapOf<String, MutableStateFlow<UserData?>>()

    private val _activeAccountUiState = MutableStateFlow(ActiveAccountUiState())
    val activeAccountUiState: StateFlow<ActiveAccountUiState> = _activeAccountUiState.asStateFlow()

    /**
     * Builds the initial flags from cached AccountManager data only, so nothing here waits on the
     * network.
     */
    init {
        refreshActiveAccountState()
    }

    /**
     * Falls back to a default ActiveAccountUiState when no account is active, so flags from a
     * removed account do not linger.
     */
    fun refreshActiveAccountState() {
        val activeAccount = accountManagerSingleton.activeAccountOrNull
        if (activeAccount == null) {
            _activeAccountUiState.value = ActiveAccountUiState()
            return
        }

        val accountManager = AccountManager.get(accountManagerSingleton.context)
        val cachedUserData = UserData.fromAccountData(activeAccount, accountManager)
        _activeAccountUiState.value = buildActiveAccountUiState(cachedUserData)
    }

    /**
     * Null input leaves both comparisons false: a null domainId gives null from toInt(), which is
     * not 82, and a null status is not "trial". The status check ignores case, so "TRIAL" and
     * "Trial" both set isTrial.
     */
    internal fun buildActiveAccountUiState(userData: UserData?): ActiveAccountUiState {
        val hasMailPlusSubscription = UserData.isMailPlusActive(userData?.activeTransaction)
        val showMyMobref = userData?.domainId?.toInt() == 82
        val showSubscriptionManagement = userData?.status?.lowercase() == "trial"

        return ActiveAccountUiState(
            isMailPlusUser = hasMailPlusSubscription,
            isEuDomain = showMyMobref,
            isTrial = showSubscriptionManagement
        )
    }

    fun getAvatarUrlFlow(account: Account, context: Context): Flow<String?> {
        // The stored "avatar_url" value is read only when the flow is first created; later calls
        // return the existing flow and ignore context.
        return avatarUrlFlows.getOrPut(account.name) {
            val initial = AccountManager.get(context).getUserData(account, "avatar_url")
            MutableStateFlow(initial)
        }
    }

    fun getUserDataFlow(account: Account, context: Context): StateFlow<UserData?> {
        val key = account.name
        // Only the first call for an account name reads AccountManager; after that the flow
        // changes only through getUserDataForAccount.
        val flow = userDataFlows.getOrPut(key) {
            val accountManager = AccountManager.get(context)
            val initialData = UserData.fromAccountData(account, accountManager)
            MutableStateFlow(initialData)
        }
        return flow
    }

    private fun updateAvatar(newAvatarPath: String) {
        _avatarUrlFlow.value = newAvatarPath
    }

    /**
     * Does nothing if no flow has been registered for this account name yet.
     */
    fun updateAvatarUrl(account: Account, url: String?) {
        avatarUrlFlows[account.name]?.value = url
    }

    fun getUserDataFromLogin(context: Context) {
        val account = accountManagerSingleton.activeAccountOrNull ?: return
        getUserDataForAccount(context, account)
    }

    fun getUserDataForAccount(context: Context, account: Account) {

        // First, check if we already have cached data in AccountManager
        val accountManager = AccountManager.get(context)
        val cachedUserData = UserData.fromAccountData(account, accountManager)
        
        // Cached data is used only if it exists, does not need syncing, and matches this account,
        // which keeps another account's stored data from being shown.
        if (cachedUserData != null && 
            !cachedUserData.haveToSync() && 
            cachedUserData.belongsTo(account)
        ) {
            // We have valid cached data, use it immediately
            userDataFlows[account.name]?.value = cachedUserData
            val avatarUrl = cachedUserData.avatarUrl
            val currentAvatar = avatarUrlFlows[account.name]?.value
            // Pushes only on change, so collectors do not get a repeated value.
            if (currentAvatar != avatarUrl) {
                updateAvatarUrl(account, avatarUrl)
            }

            val isActiveAccount = accountManagerSingleton.activeAccountOrNull?.name == account.name
            if (isActiveAccount) {
                _activeAccountUiState.value = buildActiveAccountUiState(cachedUserData)
            }
            return
        }

        // Each emitted result is handled separately: data updates the cache and flows, and a
        // message is only logged.
        userDataInteractor.getUserDataFromLogin(account)
            .onEach { result ->
                result.data?.let { userData ->
                    val updatedUserData = userData.copy(lastSync = System.currentTimeMillis())
                    updatedUserData.applyTo(account, accountManager)
                    // Reads the data back from AccountManager so the flow gets the same form of
                    // the data as the cache path.
                    val freshUserData = UserData.fromAccountData(account, accountManager)
                    userDataFlows[account.name]?.value = freshUserData

                    val isActiveAccount = accountManagerSingleton.activeAccountOrNull?.name == account.name
                    if (isActiveAccount) {
                        _activeAccountUiState.value = buildActiveAccountUiState(freshUserData)
                    }
                    
                    // Update avatar flow if changed
                    val newAvatarUrl = freshUserData?.avatarUrl ?: ""
                    val currentAvatar = avatarUrlFlows[account.name]?.value
                    if (currentAvatar != newAvatarUrl) {
                        updateAvatarUrl(account, newAvatarUrl)
                    }
                }
                result.message?.let { message ->
                    Log.e("UserData Get", message)
                }
            }
            .catch {
                // Logs upstream errors instead of rethrowing them, so one failed fetch does not
                // crash viewModelScope; the cached values stay in the flows.
                Log.e("UserData Get", "Error on getActiveAccount", it)
            }
            .launchIn(viewModelScope)
    }

    private fun UserData.belongsTo(account: Account): Boolean {
        val expectedUsername = account.name.substringBefore("@")
        val expectedDomain = account.name.substringAfter("@", "")
        return username.equals(expectedUsername, ignoreCase = true)
        && (expectedDomain.isBlank() || domainName.equals(expectedDomain, ignoreCase = true))
    }

    /**
     * Returns null if the stream cannot be opened, if decoding fails, or if an exception is
     * thrown.
     */
    private fun uriToBitmap(context: Context, uri: Uri): Bitmap? {
        return try {
            context.contentResolver.openInputStream(uri)?.use { inputStream ->
                BitmapFactory.decodeStream(inputStream)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun getRealPathFromUri(context: Context, uri: Uri): String? {
        val projection = arrayOf(android.provider.MediaStore.Images.Media.DATA)
        // Reads the DATA column of the first row only; returns null if there is no cursor or no
        // rows.
        context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val columnIndex =
                    cursor.getColumnIndexOrThrow(android.provider.MediaStore.Images.Media.DATA)
                return cursor.getString(columnIndex)
            }
        }
        return null
    }

    private fun saveBitmapToFile(context: Context, bitmap: Bitmap): String? {
        // The timestamp in the name gives each save its own file in the cache directory instead of
        // overwriting an earlier one.
        val fileName = "avatar_inbox" + System.currentTimeMillis() + ".jpg"
        val file = File(context.cacheDir, fileName)
        return try {
            FileOutputStream(file).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            }
            file.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun saveImageToGallery(
        context: Context,
        bitmap: Bitmap,
        fileName: String = "avatar_" + System.currentTimeMillis() + ".jpg",
    ) {
        val contentValues = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            // From Android Q on, the file goes under Pictures and is marked pending, which hides
            // it from other apps until it is fully written.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                put(MediaStore.Images.Media.IS_PENDING, 1)
            }
        }

        val resolver = context.contentResolver
        val imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        if (imageUri != null) {
            resolver.openOutputStream(imageUri)?.use { outputStream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
            }
            // Clears the pending flag after the write so the image becomes visible in the gallery.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentValues.clear()
                contentValues.put(MediaStore.Images.Media.IS_PENDING, 0)
                resolver.update(imageUri, contentValues, null, null)
            }
        } else {
            Log.e("SaveImage", "Failed to create MediaStore entry")
        }
    }

    /**
     * The caller must pass either uri or bitmap; uri wins when both are given, and if both are
     * null bitmap!! throws.
     */
    fun uploadAvatar(
        context: Context,
        bitmap: Bitmap? = null,
        uri: Uri? = null,
        isCamera: Boolean,
        account: Account,
    ) {
        // Returns silently when the uri cannot be decoded, before any avatar flow is changed.
        val sourceBitmap = (if (uri != null) uriToBitmap(context, uri) else bitmap!!) ?: return
        
        val tempPath = if (uri == null) saveBitmapToFile(context, bitmap!!) else null
        val display = uri?.toString()
            ?: if (tempPath != null) "file://$tempPath" else null

        // Shows the local image right away, before the upload finishes.
        updateAvatarUrl(account, display)

        // ThumbnailUtils.extractThumbnail center-crops and scales to 256×256, so a 1024×768 photo
        // loses its side edges and keeps a centred square.
        var resizedBitmap =
            ThumbnailUtils.extractThumbnail(sourceBitmap, 256, 256)

        if (uri != null) {
            resizedBitmap = ImageTool.rotateImage(context, uri, resizedBitmap)
        } else {
            resizedBitmap = ImageTool.rotateImage(tempPath, resizedBitmap)
        }
        
        // Only camera captures are copied to the gallery, and it is the resized, rotated version
        // that gets saved.
        if (isCamera) {
            saveImageToGallery(context, resizedBitmap)
        }
        val stream = ByteArrayOutputStream()

        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        val byteArray = stream.toByteArray()

        // Base64.DEFAULT adds line breaks to the encoded text.
        val base64 = Base64.encodeToString(byteArray, Base64.DEFAULT)
        userDataInteractor.uploadAvatar(AvatarUpload(base64))
            .onEach {
                // After a successful upload it reloads data for the active account, which may not
                // be the account passed in; if that account's cache does not need syncing, the
                // cached values are used and no network call is made.
                it.data?.let { _ ->
                    getUserDataFromLogin(context)
                }
                it.message?.let { message ->
                    Log.e("UserData upload", message)
                }
            }
            .launchIn(viewModelScope)
    }
}
