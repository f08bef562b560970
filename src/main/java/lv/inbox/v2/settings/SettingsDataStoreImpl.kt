/*
 * Keeps user settings in a preferences DataStore. Each setting has one typed key in the companion
 * object, a Flow that reads that key from the store's data with a fallback, and a suspend save
 * that writes the key inside an edit transaction. The theme is also copied into a
 * SharedPreferences file, so getThemeCached can read it without suspending. Fallbacks exist only
 * in the map lambdas and are never written to disk, so changing one changes what every user who
 * never saved that setting sees.
 */
package lv.inbox.v2.settings

import android.content.Context
import android.media.RingtoneManager
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The context is internal rather than private, so it is visible across the module, and every
 * member passes it to getDataStore.
 */
class SettingsDataStoreImpl(
    internal val context: Context
) : SettingsDataStore {

    /**
     * The keys are public: the flow and save helpers beside this class read and write them too.
     */
    companion object {
        /**
         * The quoted strings are the names stored on disk, so renaming a string orphans values
         * saved under the old name, while renaming the Kotlin val does not.
         */
        val PUSH_NOTIFICATIONS = booleanPreferencesKey("push_notifications")
        val PUSH_NOTIFICATIONS_CANCEL = booleanPreferencesKey("push_notifications_cancel")
        val NOTIFICATION_TONE = stringPreferencesKey("notification_tone")
        val NOTIFICATION_SILENT_MODE = booleanPreferencesKey("notification_silent_mode")
        val NOTIFICATION_START_TIME = stringPreferencesKey("notification_start_time")
        val NOTIFICATION_END_TIME = stringPreferencesKey("notification_end_time")
        val APPLICATION_LANGUAGE = stringPreferencesKey("application_language")
        val SHOW_IMAGES = booleanPreferencesKey("show_images")
        val SAVE_CONTACT_ON_SEND = booleanPreferencesKey("save_contact_on_send")
        val SHOW_NEWS = booleanPreferencesKey("show_news")
        /**
         * Stored as an Int whose meaning is set by the callers; saveSendAttachment writes any
         * value without checking it.
         */
        val SEND_ATTACHMENT = intPreferencesKey("send_attachment")
        /**
         * COMPACT_MESSAGE_LIST and MESSAGE_LIST_COMPACT_MODE are separate keys with separate flows
         * and saves, so writing one leaves the other unchanged.
         */
        val COMPACT_MESSAGE_LIST = booleanPreferencesKey("compact_message_list")
        val THEME_MODE = stringPreferencesKey("theme_mode")
        val MESSAGE_LIST_COMPACT_MODE = booleanPreferencesKey("message_list_compact_mode")
        val MESSAGE_LIST_LEADING_STYLE = stringPreferencesKey("message_list_leading_style")
        /**
         * The stored names drop the IS_ prefix and read contact_sync_on and calendar_sync_on.
         */
        val IS_CONTACT_SYNC_ON = booleanPreferencesKey("contact_sync_on")
        val IS_CALENDAR_SYNC_ON = booleanPreferencesKey("calendar_sync_on")
        val PUSH_REG_ID = stringPreferencesKey("push_reg_id")
        val CONTACT_SYNC_SHEET_LAST_SHOWN = longPreferencesKey("contact_sync_sheet_last_shown")

        /**
         * Names a SharedPreferences file, not a DataStore key; setTheme writes it and
         * getThemeCached reads it.
         */
        const val THEME_CACHE_PREFS = "theme_cache"
        const val THEME_CACHE_KEY = "cached_theme"
    }

    /**
     * Each flow maps the whole preferences snapshot, so it can emit again with an unchanged value
     * when any other key changes. A missing key reads as its setting's default, given here once.
     */
    override val regId: Flow<String> = getDataStore(context).data.map { it[PUSH_REG_ID] ?: "" }

    /**
     * The edit runs as one transaction, and regId emits the new id only once it completes; before
     * any save, regId yields an empty string.
     */
    override suspend fun saveRegId(id: String) {
        getDataStore(context).edit { it[PUSH_REG_ID] = id }
    }

    // Reads the theme from the SharedPreferences copy written by setTheme.
    fun getThemeCached(): String {
        // Both fallbacks are "default", the same value the theme flow uses, so the cache and the
        // flow agree before any theme is saved. The elvis operator covers the nullable String
        // returned by getString.
        return context.getSharedPreferences(THEME_CACHE_PREFS, Context.MODE_PRIVATE)
            .getString(THEME_CACHE_KEY, "default") ?: "default"
    }

    override val theme: Flow<String> = getDataStore(context).data.map { it[THEME_MODE] ?: "default" }

    /**
     * The cache is written first, with apply, which updates memory at once and writes to disk in
     * the background. The DataStore edit follows. If the edit throws, the cache already holds the
     * new theme while the theme flow keeps the old one.
     */
    override suspend fun setTheme(theme: String) {
        context.getSharedPreferences(THEME_CACHE_PREFS, Context.MODE_PRIVATE)
            .edit().putString(THEME_CACHE_KEY, theme).apply()
        getDataStore(context).edit { it[THEME_MODE] = theme }
    }

    /**
     * Both sync flags read as false until they are saved.
     */
    override val isCalendarSync: Flow<Boolean> =
        getDataStore(context).data.map { it[IS_CALENDAR_SYNC_ON] ?: false }

    override val isContactSync: Flow<Boolean> =
        getDataStore(context).data.map { it[IS_CONTACT_SYNC_ON] ?: false }

    override suspend fun saveCalendarSyncStatus(isCalendarSync: Boolean) {
        getDataStore(context).edit { it[IS_CALENDAR_SYNC_ON] = isCalendarSync }
    }

    override suspend fun saveContactSyncStatus(isContactSync: Boolean) {
        getDataStore(context).edit { it[IS_CONTACT_SYNC_ON] = isContactSync }
    }

    /**
     * Reads 0L when no value has been saved; the units are whatever the callers pass to
     * saveContactSyncSheetLastShown.
     */
    override val contactSyncSheetLastShown: Flow<Long> =
        getDataStore(context).data.map { it[CONTACT_SYNC_SHEET_LAST_SHOWN] ?: 0L }

    override suspend fun saveContactSyncSheetLastShown(timestamp: Long) {
        getDataStore(context).edit { it[CONTACT_SYNC_SHEET_LAST_SHOWN] = timestamp }
    }

    override suspend fun saveCompactMessageList(enabled: Boolean) {
        getDataStore(context).edit { it[COMPACT_MESSAGE_LIST] = enabled }
    }

    override val compactMessageList: Flow<Boolean> =
        getDataStore(context).data.map { it[COMPACT_MESSAGE_LIST] ?: false }

    override suspend fun saveShowNews(enabled: Boolean) {
        getDataStore(context).edit { it[SHOW_NEWS] = enabled }
    }

    override suspend fun saveShowImage(enabled: Boolean) {
        getDataStore(context).edit { it[SHOW_IMAGES] = enabled }
    }

    /**
     * showNews, showImage and saveContactOnSend fall back to true, unlike most booleans here,
     * which fall back to false.
     */
    override val showNews: Flow<Boolean> =
        getDataStore(context).data.map { it[SHOW_NEWS] ?: true }

    /**
     * 1 is returned when no attachment setting has been saved.
     */
    override val sendAttachment: Flow<Int> =
        getDataStore(context).data.map { it[SEND_ATTACHMENT] ?: 1 }

    override val showImage: Flow<Boolean> =
        getDataStore(context).data.map { it[SHOW_IMAGES] ?: true }

    override val saveContactOnSend: Flow<Boolean> =
        getDataStore(context).data.map { it[SAVE_CONTACT_ON_SEND] ?: true }

    override suspend fun saveSaveContactOnSend(enabled: Boolean) {
        getDataStore(context).edit { it[SAVE_CONTACT_ON_SEND] = enabled }
    }

    override val isMessageListCompactMode: Flow<Boolean> =
        getDataStore(context).data.map { it[MESSAGE_LIST_COMPACT_MODE] ?: false }

    /**
     * "modern" is returned until saveMessageListLeadingStyle writes a style; any string is
     * accepted.
     */
    override val messageListLeadingStyle: Flow<String> =
        getDataStore(context).data.map { it[MESSAGE_LIST_LEADING_STYLE] ?: "modern" }

    override suspend fun saveMessageListCompactMode(isCompact: Boolean) {
        getDataStore(context).edit { it[MESSAGE_LIST_COMPACT_MODE] = isCompact }
    }

    override suspend fun saveMessageListLeadingStyle(style: String) {
        getDataStore(context).edit { it[MESSAGE_LIST_LEADING_STYLE] = style }
    }

    override suspend fun saveSendAttachment(status: Int) {
        getDataStore(context).edit { it[SEND_ATTACHMENT] = status }
    }

    /**
     * No member of this class removes this key, so after one save the language flow stops
     * following the device locale.
     */
    override suspend fun saveLanguage(language: String) {
        getDataStore(context).edit { it[APPLICATION_LANGUAGE] = language }
    }

    /**
     * With no saved language, the device locale's language, read on every emission.
     */
    override val language: Flow<String> =
        getDataStore(context).data.map { it[APPLICATION_LANGUAGE] ?: Locale.getDefault().language }

    /**
     * With no saved tone, the system's default notification sound.
     */
    override val ringtoneUri: Flow<String> = getDataStore(context).data.map {
        // The fallback URI is looked up and converted to a string on every emission, so it tracks
        // the current system default until a tone is saved.
        it[NOTIFICATION_TONE] ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString()
    }

    override suspend fun saveNotificationTone(uri: String) {
        getDataStore(context).edit { it[NOTIFICATION_TONE] = uri }
    }

    /**
     * Push notifications are off until the user turns them on. Quiet hours are on by default,
     * from 22:00 to 08:00.
     */
    override val pushNotifications: Flow<Boolean> =
        getDataStore(context).data.map { it[PUSH_NOTIFICATIONS] ?: false }

    /**
     * Reads false until savePushNotificationsCancel writes a value.
     */
    override val pushNotificationsCancel: Flow<Boolean> =
        getDataStore(context).data.map { it[PUSH_NOTIFICATIONS_CANCEL] ?: false }

    override val silentMode: Flow<Boolean> =
        getDataStore(context).data.map { it[NOTIFICATION_SILENT_MODE] ?: true }

    /**
     * Times are kept as plain strings, and saveStartTime and saveEndTime store them without
     * parsing, so the format matches the fallbacks only if callers write it that way, for example
     * "22:00".
     */
    override val startTime: Flow<String> =
        getDataStore(context).data.map { it[NOTIFICATION_START_TIME] ?: "22:00" }

    override val endTime: Flow<String> =
        getDataStore(context).data.map { it[NOTIFICATION_END_TIME] ?: "08:00" }

    override suspend fun savePushNotifications(enabled: Boolean) {
        getDataStore(context).edit { it[PUSH_NOTIFICATIONS] = enabled }
    }

    override suspend fun savePushNotificationsCancel(enabled: Boolean) {
        getDataStore(context).edit { it[PUSH_NOTIFICATIONS_CANCEL] = enabled }
    }

    /**
     * Writing false turns quiet hours off. Since the fallback is true, a missing key and a saved
     * true behave the same.
     */
    override suspend fun saveSilentMode(enabled: Boolean) {
        getDataStore(context).edit { it[NOTIFICATION_SILENT_MODE] = enabled }
    }

    override suspend fun saveStartTime(time: String) {
        getDataStore(context).edit { it[NOTIFICATION_START_TIME] = time }
    }

    override suspend fun saveEndTime(time: String) {
        getDataStore(context).edit { it[NOTIFICATION_END_TIME] = time }
    }
}
