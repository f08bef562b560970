/*
 * Exposes stored user settings to the UI as StateFlows and writes changes back through
 * SettingsDataStore. Most flags are the store's flow turned into a StateFlow with stateIn and
 * SharingStarted.Eagerly. Collection starts at construction, and the given default is shown until
 * the store's first emission. Save methods launch a store write in viewModelScope and return at
 * once. The notification tone is held in a local MutableStateFlow and reconciled between the
 * default notification channel's sound and the stored URI. Property initializers and init blocks
 * run top to bottom, so their order matters.
 */
package lv.inbox.v2.settings

import android.accounts.Account
import android.content.Context
import android.media.RingtoneManager
import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.login.DatabaseCleanupManager
import lv.inbox.v2.push.NotificationHelper

/**
 * Built by Hilt; the injected context is the application context, so holding it does not keep an
 * Activity alive.
 */
@HiltViewModel
class SettingsViewModel @Inject constructor(
    internal val settingsDataStore: SettingsDataStore,
    internal val notificationHelper: NotificationHelper,
    private val accountManagerSingleton: AccountManagerSingleton,
    private val databaseCleanupManager: DatabaseCleanupManager,
    @ApplicationContext internal val context: Context
) : ViewModel() {

    /**
     * Starts as "default" and is overwritten with the stored theme once the store emits. The init
     * collector and every setInitialTheme call all write here.
     */
    internal val _initialTheme = MutableStateFlow("default")
    val theme: StateFlow<String> = _initialTheme.asStateFlow()

    /**
     * Reads "" until the store's first emission.
     */
    val pushRegId: StateFlow<String> = settingsDataStore.regId
        .stateIn(viewModelScope, SharingStarted.Eagerly, "")


    internal val _themeFlow = MutableStateFlow<String?>(null)
    val themeFlow: StateFlow<String?> = _themeFlow

    /**
     * This collector runs until viewModelScope is cancelled, so a value set through
     * setInitialTheme is replaced on the store's next emission.
     */
    init {
        // Collect the theme Flow and set the initial value
        viewModelScope.launch {
            settingsDataStore.theme.collect { theme ->
                _initialTheme.value = theme
            }
        }
    }

    val isCalendarSyncIsOn: StateFlow<Boolean> = settingsDataStore.isCalendarSync
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Unlike the other flags it starts as null, so a reader sees null rather than false before the
     * store has emitted.
     */
    val isContactSyncIsON : StateFlow<Boolean?> = settingsDataStore.isContactSync
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * 0L until the store emits; timestamps passed to saveContactSyncSheetLastShown are stored as
     * given.
     */
    val contactSyncSheetLastShown: StateFlow<Long> = settingsDataStore.contactSyncSheetLastShown
        .stateIn(viewModelScope, SharingStarted.Eagerly, 0L)

    val isMessageCompactMode : StateFlow<Boolean> = settingsDataStore.isMessageListCompactMode
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    val messageListLeadingStyle: StateFlow<String> = settingsDataStore.messageListLeadingStyle
        .stateIn(viewModelScope, SharingStarted.Eagerly, "modern")
    
    val isCompactMessageList: StateFlow<Boolean> = settingsDataStore.compactMessageList
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    val isPushNotifications : StateFlow<Boolean> = settingsDataStore.pushNotifications
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    val isPushNotificationsCancel : StateFlow<Boolean> = settingsDataStore.pushNotificationsCancel
        .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    // Notification tone URI - synced with channel
    private val _notificationTone = MutableStateFlow("")
    val getNotificationTone: StateFlow<String> = _notificationTone.asStateFlow()

    /**
     * Must stay below the declaration of _notificationTone, because init blocks and property
     * initializers run in textual order and the refresh writes to that field; placed above, the
     * field would still be null.
     */
    init {
        // Sync notification tone from channel on initialization
        refreshNotificationToneFromChannel()
    }

    val isSilentMode: StateFlow<Boolean> = settingsDataStore.silentMode
        .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    val isShowImages: StateFlow<Boolean> = settingsDataStore.showImage
        .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    val isSaveContactOnSend: StateFlow<Boolean> = settingsDataStore.saveContactOnSend
        .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    val isShowNews: StateFlow<Boolean> = settingsDataStore.showNews
        .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    val sendAttachment: StateFlow<Int> = settingsDataStore.sendAttachment
        .stateIn(viewModelScope, SharingStarted.Eagerly, 1)

    val getStartTime: StateFlow<String> = settingsDataStore.startTime
        .stateIn(viewModelScope, SharingStarted.Eagerly, "22:00")

    /**
     * The default is the device language read once when the ViewModel is built, and it is shown
     * only until the store emits.
     */
    val getLanguage: StateFlow<String> = settingsDataStore.language
        .stateIn(viewModelScope, SharingStarted.Eagerly, Locale.getDefault().language)

    val getSelectedEndTime: StateFlow<String> = settingsDataStore.endTime
        .stateIn(viewModelScope, SharingStarted.Eagerly, "08:00")

    fun togglePushNotifications() {
        // Reads the cached value, so before the store has emitted it sees the default false and
        // writes true.
        savePushNotifications(!isPushNotifications.value)
    }

    /**
     * The given theme shows at once; each call then starts another collector in viewModelScope, so
     * the next store emission replaces the value passed here.
     */
    fun setInitialTheme(theme: String) {
        _initialTheme.value = theme
        // Keep following the stored theme
        viewModelScope.launch {
            settingsDataStore.theme.collect { storedTheme ->
                _initialTheme.value = storedTheme
            }
        }
    }


    fun storeRegId(regId : String) {
        viewModelScope.launch {
            settingsDataStore.saveRegId(regId)
        }
    }

    /**
     * Only writes; theme changes when the store's theme flow emits, which the init collector
     * copies into _initialTheme.
     */
    fun setNewTheme(newTheme: String) {
        viewModelScope.launch {
            settingsDataStore.setTheme(newTheme)
        }
    }

    fun saveContactSyncSheetLastShown(timestamp: Long) {
        viewModelScope.launch {
            settingsDataStore.saveContactSyncSheetLastShown(timestamp)
        }
    }

    companion object {
        private const val TAG = "SettingsViewModel"
    }
    
    /**
     * Refresh notification tone from channel settings
     */
    fun refreshNotificationToneFromChannel() {
        // A channel sound wins over the stored value. With a channel URI the state is set
        // synchronously and copied to the store. Otherwise the fallback runs in a coroutine, and
        // the state keeps its old value until the stored URI has been read.
        val channelUri = notificationHelper.getDefaultChannelSoundUri()
        if (channelUri != null) {
            val uriString = channelUri.toString()
            _notificationTone.value = uriString
            // Also sync to DataStore
            viewModelScope.launch {
                settingsDataStore.saveNotificationTone(uriString)
            }
        } else {
            // If no channel sound, try to get from DataStore as fallback
            viewModelScope.launch {
                val storedUri = settingsDataStore.ringtoneUri.first()
                // Empty and the literal "Error" both count as no stored tone. For example, a
                // stored "Error" falls through to the system default notification URI, or to "" if
                // RingtoneManager returns null.
                if (storedUri.isNotEmpty() && storedUri != "Error") {
                    _notificationTone.value = storedUri
                } else {
                    // Set to default notification sound
                    val defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                    _notificationTone.value = defaultUri?.toString() ?: ""
                }
            }
        }
    }

    fun saveCalendarSyncStatus(isSync: Boolean) {
        viewModelScope.launch {
            settingsDataStore.saveCalendarSyncStatus(isSync)
        }
    }

    fun saveContactSyncStatus(isSync : Boolean){
        viewModelScope.launch {
            settingsDataStore.saveContactSyncStatus(isSync)
        }
    }

    fun saveMessageListCompactModeValue(isCompact: Boolean) {
        viewModelScope.launch {
            settingsDataStore.saveMessageListCompactMode(isCompact)
        }
    }

    fun saveMessageListLeadingStyle(style: String) {
        viewModelScope.launch {
            settingsDataStore.saveMessageListLeadingStyle(style)
        }
    }

    /**
     * Both steps run in one coroutine, so the store write finishes before the channel is rebuilt.
     */
    fun saveNotificationTone(uri: String) {
        viewModelScope.launch {
            // Save to DataStore
            settingsDataStore.saveNotificationTone(uri)

            try {
                // An empty string maps to Uri.EMPTY instead of being parsed.
                val uriToUse = if (uri.isEmpty()) Uri.EMPTY else Uri.parse(uri)
                // Recreate channel with new sound URI after DataStore is updated
                notificationHelper.recreateDefaultChannelWithSound(uriToUse)
                // Update state flow to reflect the new channel settings
                _notificationTone.value = uri
            } catch (e: Exception) {
                Log.e(TAG, "Failed to recreate notification channel", e)
                // Refresh from channel to ensure UI is in sync
                refreshNotificationToneFromChannel()
            }
        }
    }
    
    /**
     * Sync notification tone from channel settings to DataStore
     */
    fun syncNotificationToneFromChannel() {
        viewModelScope.launch {
            val channelUri = notificationHelper.getDefaultChannelSoundUri()
            // Writes "" when the channel has no sound, whereas refreshNotificationToneFromChannel
            // leaves the store untouched in that case.
            val uriString = channelUri?.toString() ?: ""
            settingsDataStore.saveNotificationTone(uriString)
        }
    }
    
    /**
     * Sound URI of the default notification channel
     */
    val channelNotificationToneUri: Uri?
        get() = notificationHelper.getDefaultChannelSoundUri()

    fun saveSaveContactOnSend(enabled: Boolean) {
        viewModelScope.launch {
            settingsDataStore.saveSaveContactOnSend(enabled)
        }
    }

    fun getThemeFlow(defaultDark: String): StateFlow<String> {
        // Each call builds a new StateFlow with its own eager collection in viewModelScope;
        // defaultDark is its value only until the store emits.
        return settingsDataStore.theme.stateIn(viewModelScope, SharingStarted.Eagerly, defaultDark)
    }

    fun saveLanguage(language: String) {
        viewModelScope.launch {
            settingsDataStore.saveLanguage(language)
        }
    }

    fun saveCompactMessageList(enabled: Boolean) {
        viewModelScope.launch {
            settingsDataStore.saveCompactMessageList(enabled)
        }
    }

    fun saveSendAttachment(status: Int) {
        viewModelScope.launch {
            settingsDataStore.saveSendAttachment(status)
        }
    }

    fun saveIsShowNews(enabled: Boolean) {
        viewModelScope.launch {
            settingsDataStore.saveShowNews(enabled)
        }
    }

    fun saveIsShowImages(enabled: Boolean) {
        viewModelScope.launch {
            settingsDataStore.saveShowImage(enabled)
        }
    }

    fun savePushNotificationsCancel(enabled: Boolean){
        viewModelScope.launch {
            settingsDataStore.savePushNotificationsCancel(enabled)
        }
    }

    fun savePushNotifications(enabled: Boolean){
        viewModelScope.launch {
            // isPushNotifications is derived only from the store's flow, so it changes when that
            // flow emits, not when this call returns.
            pushNotificationsUpdate(enabled)
        }
    }

    fun getAccount(): Account? {
        return accountManagerSingleton.getActiveAccountOrNull()
    }

    fun saveSilentMode(enabled: Boolean) {
        viewModelScope.launch {
            settingsDataStore.saveSilentMode(enabled)
        }
    }

    fun saveStartTime(time: String) {
        viewModelScope.launch {
            settingsDataStore.saveStartTime(time)
        }
    }

    fun saveEndTime(time: String) {
        viewModelScope.launch {
            settingsDataStore.saveEndTime(time)
        }
    }

    /**
     * onComplete is called after success and after a logged failure alike, so callers cannot tell
     * the two apart; it runs in viewModelScope, which uses the main dispatcher by default.
     */
    fun clearAllDatabases(onComplete: () -> Unit) {
        viewModelScope.launch {
            try {
                databaseCleanupManager.clearAllDatabases()
                onComplete()
            } catch (e: Exception) {
                Log.e(TAG, "Failed to clear databases", e)
                onComplete()
            }
        }
    }
}
