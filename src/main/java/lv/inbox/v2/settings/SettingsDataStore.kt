/*
 * Declares a settings store in which each preference is read as a Flow and written by a paired
 * suspend function, so callers observe changes reactively and must write from a coroutine.
 * Storage, defaults and keys are left to implementations.
 */
package lv.inbox.v2.settings

import kotlinx.coroutines.flow.Flow

interface SettingsDataStore {
    val theme: Flow<String>
    suspend fun setTheme(theme: String)

    val isContactSync: Flow<Boolean>
    suspend fun saveContactSyncStatus(isContactSync: Boolean)

    val isCalendarSync: Flow<Boolean>
    suspend fun saveCalendarSyncStatus(isCalendarSync: Boolean)

    val language: Flow<String>
    suspend fun saveLanguage(language: String)

    /**
     * The attachment setting is an Int rather than a Boolean, and this contract does not fix its
     * allowed values.
     */
    val sendAttachment: Flow<Int>
    suspend fun saveSendAttachment(status: Int)

    val saveContactOnSend: Flow<Boolean>
    suspend fun saveSaveContactOnSend(enabled: Boolean)

    val regId: Flow<String>
    suspend fun saveRegId(id: String)

    val showNews: Flow<Boolean>
    suspend fun saveShowNews(enabled: Boolean)

    val pushNotifications: Flow<Boolean>
    suspend fun savePushNotifications(enabled: Boolean)

    val pushNotificationsCancel: Flow<Boolean>
    suspend fun savePushNotificationsCancel(enabled: Boolean)

    val startTime: Flow<String>
    suspend fun saveStartTime(time: String)

    val endTime: Flow<String>
    suspend fun saveEndTime(time: String)

    val silentMode: Flow<Boolean>
    suspend fun saveSilentMode(enabled: Boolean)

    /**
     * This read/write pair is named differently: ringtoneUri is written through
     * saveNotificationTone.
     */
    val ringtoneUri: Flow<String>
    suspend fun saveNotificationTone(tone: String)

    val isMessageListCompactMode: Flow<Boolean>

    suspend fun saveMessageListCompactMode(isCompact: Boolean)

    val messageListLeadingStyle: Flow<String>

    suspend fun saveMessageListLeadingStyle(style: String)

    /**
     * Separate from isMessageListCompactMode, with its own setter; the contract does not tie the
     * two together.
     */
    val compactMessageList: Flow<Boolean>

    suspend fun saveCompactMessageList(enabled: Boolean)

    val showImage: Flow<Boolean>

    suspend fun saveShowImage(enabled: Boolean)

    val contactSyncSheetLastShown: Flow<Long>

    suspend fun saveContactSyncSheetLastShown(timestamp: Long)
}
