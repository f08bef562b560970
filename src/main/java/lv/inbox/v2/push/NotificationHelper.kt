/*
 * Turns incoming mail pushes into grouped Android notifications with open, reply and delete
 * actions, and keeps notification channels, the launcher badge and push token registration in line
 * with the user's settings. sendNotificationWithActions is the main path: it reads DataStore
 * preferences, refreshes folders and the widget, builds pending intents, picks a large icon and a
 * channel, then postNotificationWithIcon posts the message plus a shared group summary and updates
 * the badge. Channel sound works by deriving one default channel ID per saved tone and deleting
 * the others, so the live default channel can be found again by its prefix. Token registration
 * runs separately through tokenToServerRegister.
 */
package lv.inbox.v2.push

import android.Manifest
import android.accounts.AccountManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.text.SpannedString
import android.util.Log

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.Person
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.core.net.toUri
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.glance.appwidget.updateAll
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

import coil.Coil
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

import java.util.Locale

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull

import lv.inbox.mailapp.R
import lv.inbox.mailapp.util.AndroidUtils
import lv.inbox.v2.AppConfig
import lv.inbox.v2.compose.data.ComposeAction
import lv.inbox.v2.folderlist.data.FolderUiAction
import lv.inbox.v2.folderlist.data.FolderUiBridge
import lv.inbox.v2.folderlist.datasource.local.FolderRepository
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.messagelist.EnvelopeInteractor
import lv.inbox.v2.messagelist.banner.BannerInteractor
import lv.inbox.v2.messagelist.model.Envelope
import lv.inbox.v2.messagelist.ui.screens.ContactPhotoCache
import lv.inbox.v2.messagelist.util.DataState
import lv.inbox.v2.network.NetworkError
import lv.inbox.v2.promotion.PromotionListRepository
import lv.inbox.v2.promotion.data.ReadUnreadItemList
import lv.inbox.v2.push.api.PushApiService
import lv.inbox.v2.push.data.PushNotification
import lv.inbox.v2.settings.dataStore
import lv.inbox.v2.widget.InboxGlanceWidget

import me.leolin.shortcutbadger.ShortcutBadger

import com.jakewharton.threetenabp.AndroidThreeTen
import org.threeten.bp.LocalTime
import org.threeten.bp.format.DateTimeFormatter

/**
 * Injected helper with no mutable fields of its own; what it relies on between calls lives in
 * DataStore, the system notification manager, the envelope and promotion repositories and the
 * account manager.
 */
class NotificationHelper @Inject constructor(
    private val context: Context,
    private val pushApiService: PushApiService,
    private val accountManagerSingleton: AccountManagerSingleton,
    internal val envelopeInteractor: EnvelopeInteractor,
    internal val folderRepository: FolderRepository,
    private val folderUiBridge: FolderUiBridge,
    private val promotionListRepository: PromotionListRepository,
    private val bannerInteractor: BannerInteractor
) {

    companion object {
        const val TAG = "NotificationHelper"
        const val CHANNEL_ID_SILENT = "notification_channel_silent" // Fixed ID for silent mode
        const val CHANNEL_ID_PREFIX = "notification_channel" // Prefix for default channel with sound
        const val ACTION_OPEN = "ACTION_OPEN"
        const val ACTION_DELETE = "ACTION_DELETE"
        const val ACTION_REPLY = "ACTION_REPLY"
        const val GROUP_KEY_EMAILS = "group_key_emails"
        /**
         * Fixed ID of the group summary; each post replaces the same summary, and the active-count
         * logic skips this ID so the summary is never counted as an email.
         */
        const val SUMMARY_ID = 0

        /**
         * Intent action and extras for the broadcast route in updateSonyLauncherBadge, used when
         * the vendor badge content provider cannot be resolved.
         */
        const val SONY_BADGE_ACTION = "com.sonyericsson.home.action.UPDATE_BADGE"
        const val SONY_BADGE_EXTRA_PACKAGE_NAME =
            "com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME"
        const val SONY_BADGE_EXTRA_ACTIVITY_NAME =
            "com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME"
        const val SONY_BADGE_EXTRA_MESSAGE = "com.sonyericsson.home.intent.extra.badge.MESSAGE"
        const val SONY_BADGE_EXTRA_SHOW_MESSAGE =
            "com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE"
        /**
         * Authority and column names for the content-provider route; SONY_BADGE_CONTENT_URI below
         * is built from this authority.
         */
        const val SONY_HOME_PROVIDER_NAME = "com.sonymobile.home.resourceprovider"
        const val SONY_PROVIDER_PACKAGE_NAME = "package_name"
        const val SONY_PROVIDER_ACTIVITY_NAME = "activity_name"
        const val SONY_PROVIDER_BADGE_COUNT = "badge_count"
        /**
         * Identifier passed to BannerInteractor.getPromotionList when the promotion feed is
         * fetched again from the server.
         */
        private const val PROMOTION_IDENTIFIER = "app_promotion"

        /**
         * Local parts of sender addresses on the promotions domain that count as internal
         * senders and get the app launcher icon.
         */
        private val INTERNAL_SENDER_LOCAL_PARTS = setOf(
            "support",
            "security",
            "noreply",
            "no-reply",
            "notifications",
            "notification",
            "authorizing"
        )
        /**
         * Home-screen packages for which the vendor badge route is taken instead of
         * ShortcutBadger.
         */
        val SONY_HOME_PACKAGES = setOf(
            "com.sonyericsson.home",
            "com.sonymobile.home"
        )
        /**
         * Badge table of the vendor provider; updateSonyLauncherBadge inserts one row into it per
         * update.
         */
        val SONY_BADGE_CONTENT_URI: Uri = Uri.parse(
            "content://$SONY_HOME_PROVIDER_NAME/badge"
        )
    }

    /**
     * AndroidThreeTen must be initialised before isDoNotDisturbNow parses times, and the silent
     * channel must exist before quiet-hour notifications are posted to it.
     */
    init {
        AndroidThreeTen.init(context)
        createSilentChannel()
    }

    /**
     * Loads [source] as a circle-cropped 64dp bitmap.
     */
    private suspend fun loadBitmap(source: Any): Bitmap? {
        // Converts 64dp to pixels for this screen, e.g. density 2.75 gives 176 px; coerceAtLeast
        // keeps the size at 1 or more.
        val sizePx = (context.resources.displayMetrics.density * 64).toInt().coerceAtLeast(1)
        // Requests a software bitmap with a circle crop so the drawable can be redrawn into the
        // square ARGB_8888 bitmap below; the source may be a URL string, a Uri or a resource ID.
        val request = ImageRequest.Builder(context)
            .data(source)
            .size(sizePx)
            .allowHardware(false)
            .transformations(CircleCropTransformation())
            .build()
        // A failed load yields no drawable, so null is returned and callers post without a large
        // icon.
        val drawable = Coil.imageLoader(context).execute(request).drawable ?: return null
        return drawable.toBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
    }

    private fun createSilentChannel() {
        // Channels exist only from API 26; below that nothing is created and the channel ID given
        // to NotificationCompat is not used by the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Create silent channel (fixed ID)
            val silentChannel = NotificationChannel(
                CHANNEL_ID_SILENT,
                "Silent Channel",
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = "Silent Notification Channel"
                setShowBadge(true)
                setSound(null, null)
            }

            // Creating an existing channel ID again does not reset settings the user changed, so
            // running this on every construction is harmless.
            notificationManager.createNotificationChannel(silentChannel)
        }
    }

    /**
     * Keeps the default-tone channel aligned with the saved notification tone.
     * Android does not change channel sound in place, so each tone gets its own channel id.
     */
    suspend fun ensureDefaultChannelWithSavedSound() {
        // Called on every push when notifications are enabled, before sendNotificationWithActions
        // picks its channel.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // null means no saved tone and the system default sound; an empty string means the user
        // chose silence; anything else is parsed as a sound Uri.
        val savedTone = getSavedNotificationTone()
        val channelId = deriveChannelId(savedTone)
        // Cleanup runs before the existence check so a tone change removes the previous tone's
        // channel even when the target channel already exists.
        cleanupOtherDefaultChannels(notificationManager, channelId)

        // An existing channel with this ID already has the right sound, because the ID is derived
        // from the tone.
        notificationManager.getNotificationChannel(channelId)?.let { return }

        notificationManager.createNotificationChannel(
            createDefaultChannelWithSound(
                channelId = channelId,
                soundUri = when {
                    // These cases mirror deriveChannelId: null gives the _default channel with the
                    // system sound, and Uri.EMPTY reaches createDefaultChannelWithSound as an
                    // explicit silent request.
                    savedTone == null -> null
                    savedTone.isEmpty() -> Uri.EMPTY
                    else -> Uri.parse(savedTone)
                }
            )
        )
    }

    /**
     * Maps a tone to a stable channel ID: null gives notification_channel_default, an empty string
     * gives notification_channel_user_silent, and a tone whose hashCode is 255 gives
     * notification_channel_tone_ff.
     */
    private fun deriveChannelId(tone: String?): String = CHANNEL_ID_PREFIX + "_" + when {
        tone == null -> "default"
        tone.isEmpty() -> "user_silent"
        else -> "tone_${Integer.toHexString(tone.hashCode())}"
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun cleanupOtherDefaultChannels(
        notificationManager: NotificationManager,
        keepChannelId: String
    ) {
        // Deletes every channel whose ID starts with "default" and every tone channel other than
        // keepChannelId; the silent channel and unrelated channels stay. With keep set to
        // notification_channel_default, notification_channel_user_silent and
        // notification_channel_tone_ff are both deleted.
        notificationManager.notificationChannels.forEach { channel ->
            val isLegacyDefault = channel.id.startsWith("default")
            val isToneChannel = channel.id.startsWith("${CHANNEL_ID_PREFIX}_") &&
                channel.id != CHANNEL_ID_SILENT &&
                channel.id != keepChannelId
            if (!isLegacyDefault && !isToneChannel) return@forEach

            // runCatching lets the loop go on to the remaining channels when one delete fails.
            runCatching { notificationManager.deleteNotificationChannel(channel.id) }
            Log.d(TAG, "Removed notification channel: ${channel.id}")
        }
    }

    /**
     * Get saved notification tone from DataStore
     */
    private suspend fun getSavedNotificationTone(): String? {
        return try {
            // first() reads one snapshot of the preferences; a read error degrades to null, which
            // selects the system default sound.
            val preferences = context.dataStore.data.first()
            preferences[stringPreferencesKey("notification_tone")]
        } catch (e: Exception) {
            Log.e(TAG, "Failed to read saved notification tone", e)
            null
        }
    }

    /**
     * Sound of the current default channel, or null below API 26 or when there is none.
     */
    fun getDefaultChannelSoundUri(): Uri? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return null

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Returns null as well when no tone channel exists yet or the live channel has no sound.
        return notificationManager.currentDefaultChannelId()
            ?.let { channelId -> notificationManager.getNotificationChannel(channelId)?.sound }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun NotificationManager.currentDefaultChannelId(): String? {
        // After cleanupOtherDefaultChannels at most one prefixed channel other than the silent one
        // remains, so the first match is the current default.
        return notificationChannels
            .firstOrNull { channel ->
                channel.id.startsWith("${CHANNEL_ID_PREFIX}_") && channel.id != CHANNEL_ID_SILENT
            }
            ?.id
    }

    /**
     * Always create a NEW channel with updated sound settings
     * Android notification channels are immutable, so we create a new one
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun createDefaultChannelWithSound(channelId: String, soundUri: Uri?): NotificationChannel {
        val defaultAudioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setLegacyStreamType(
                AudioManager.STREAM_NOTIFICATION
            )
            .build()

        // A null soundUri falls back to the system notification sound; Uri.EMPTY is not null, so
        // it passes through and is treated as silence below.
        val uriForChannel: Uri? =
            soundUri ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // A Uri whose string is empty, such as Uri.EMPTY, counts as explicit silence; this is how
        // an empty saved tone becomes a channel without sound.
        val explicitSilent = soundUri != null && soundUri.toString().isEmpty()

        return NotificationChannel(
            channelId,
            "Default Channel",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Notification Channel Description"
            setShowBadge(true)
            enableLights(true)
            enableVibration(true)
            if (explicitSilent) {
                setSound(null, null)
                Log.d(TAG, "Creating notification channel $channelId with SILENT sound")
            } else {
                setSound(uriForChannel, defaultAudioAttributes)
                Log.d(TAG, "Creating notification channel $channelId with sound: $uriForChannel")
            }
        }
    }

    /**
     * Create default channel with a specific sound
     */
    fun recreateDefaultChannelWithSound(soundUri: Uri?) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Maps the Uri back to the tone-string form so the ID matches what
        // ensureDefaultChannelWithSavedSound derives for the same value: null to _default,
        // Uri.EMPTY to _user_silent, otherwise the hash of the Uri string.
        val channelId = deriveChannelId(
            when {
                soundUri == null -> null
                soundUri == Uri.EMPTY -> ""
                else -> soundUri.toString()
            }
        )
        cleanupOtherDefaultChannels(notificationManager, channelId)
        // A channel's sound cannot change after creation, and the ID already encodes the sound, so
        // an existing channel is left as is.
        if (notificationManager.getNotificationChannel(channelId) == null) {
            notificationManager.createNotificationChannel(
                createDefaultChannelWithSound(channelId, soundUri)
            )
        }
    }

    private fun isAppInForeground(): Boolean {
        // STARTED or later means an activity of this process is visible; only then is the folder
        // list refreshed before posting.
        return ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
    }

    private fun isSonyLauncher(): Boolean {
        // Finds the activity that handles the home intent; with no resolved launcher the package
        // is null and the check returns false.
        val homeIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        val resolveInfo: ResolveInfo? =
            context.packageManager.resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY)
        val launcherPackage = resolveInfo?.activityInfo?.packageName
        return launcherPackage in SONY_HOME_PACKAGES
    }

    private fun updateSonyLauncherBadge(badgeCount: Int) {
        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        // The badge is tied to the launcher activity, so without a launch intent component nothing
        // is sent.
        val component = launchIntent?.component ?: return
        // Uses the content provider when the device exposes it, otherwise a broadcast.
        val hasSonyBadgeProvider =
            context.packageManager.resolveContentProvider(SONY_HOME_PROVIDER_NAME, 0) != null

        if (hasSonyBadgeProvider) {
            val values = ContentValues().apply {
                put(SONY_PROVIDER_BADGE_COUNT, badgeCount)
                put(SONY_PROVIDER_PACKAGE_NAME, component.packageName)
                put(SONY_PROVIDER_ACTIVITY_NAME, component.className)
            }
            context.contentResolver.insert(SONY_BADGE_CONTENT_URI, values)
        } else {
            val intent = Intent(SONY_BADGE_ACTION).apply {
                putExtra(SONY_BADGE_EXTRA_PACKAGE_NAME, component.packageName)
                putExtra(SONY_BADGE_EXTRA_ACTIVITY_NAME, component.className)
                putExtra(SONY_BADGE_EXTRA_MESSAGE, badgeCount.toString())
                // The broadcast route sends the count as text and hides the badge when the count
                // is 0.
                putExtra(SONY_BADGE_EXTRA_SHOW_MESSAGE, badgeCount > 0)
            }
            context.sendBroadcast(intent)
        }
    }

    private fun updateLauncherBadge(notification: Notification, badgeCount: Int) {
        // Errors from either badge route are logged and swallowed, so badge problems do not stop a
        // notification from being posted.
        runCatching {
            if (isSonyLauncher()) {
                updateSonyLauncherBadge(badgeCount)
            } else if (badgeCount > 0) {
                ShortcutBadger.applyNotification(context, notification, badgeCount)
                ShortcutBadger.applyCount(context, badgeCount)
            } else {
                ShortcutBadger.removeCount(context)
            }
            Log.d(TAG, "Updated launcher badge count: $badgeCount")
        }.onFailure { throwable ->
            Log.e(TAG, "Failed to update launcher badge", throwable)
        }
    }

    fun clearLauncherBadgeAndNotifications() {
        runCatching {
            val notificationManager = NotificationManagerCompat.from(context)
            // Cancels the summary, then each active notification in the email group; notifications
            // outside GROUP_KEY_EMAILS are left alone.
            notificationManager.cancel(SUMMARY_ID)
            notificationManager.activeNotifications
                .filter { it.notification.group == GROUP_KEY_EMAILS }
                .forEach { notificationManager.cancel(it.id) }

            // Resets the badge on the same route updateLauncherBadge would use.
            if (isSonyLauncher()) {
                updateSonyLauncherBadge(0)
            } else {
                ShortcutBadger.removeCount(context)
            }
            Log.d(TAG, "Cleared email notifications and launcher badge")
        }.onFailure { throwable ->
            Log.e(TAG, "Failed to clear notifications and launcher badge", throwable)
        }
    }

    fun isGooglePlayServicesAvailable(): Boolean {
        // Only ConnectionResult.SUCCESS counts; any other state returns false, which makes
        // reregisterStoredToken choose the other provider.
        return GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    }

    suspend fun sendNotificationWithActions(notification: PushNotification) {
        // Enabled and disabled users both reach the folder and widget refresh below; only enabled
        // users get channel work and a posted notification.
        val isUserEnabled = isNotificationEnabled()
        if (isUserEnabled) {
            ensureDefaultChannelWithSavedSound()
        }

        val preferences = context.dataStore.data.first()
        // Quiet hours are on by default, from 22:00 to 08:00, until the user changes these
        // preferences.
        val userSilentMode = preferences[booleanPreferencesKey("notification_silent_mode")] ?: true
        val start = preferences[stringPreferencesKey("notification_start_time")] ?: "22:00"
        val end = preferences[stringPreferencesKey("notification_end_time")] ?: "08:00"
        // isDoNotDisturbNow throws on a time not in HH:mm form, which ends this call before
        // anything is posted.
        val isSilentTime = userSilentMode && isDoNotDisturbNow(start, end)

        // Only a visible app refreshes its folder list; a push handled in the background skips
        // this wait.
        if (isAppInForeground()) {
            try {
                // Waits at most 1000 ms; on timeout the result is null and the !! below throws
                // into the catch, so folders and recents stay as they were.
                val remoteFolders = withTimeoutOrNull(
                    1000,
                    AwaitRefreshedFolderList(this, notification)
                )
                folderUiBridge.emit(FolderUiAction.ReplaceFolders(remoteFolders!!))
                folderUiBridge.emit(FolderUiAction.RecalculateRecents)
            } catch (t: Throwable) {
                Log.e("sendNotificationWithActions", "Failed to refresh folders", t)
            }
        }

        // Refresh the widget even when notifications are disabled
        InboxGlanceWidget().updateAll(context)

        // Everything below builds and posts the notification.
        if (!isUserEnabled) return

        // Create a notification ID
        val notificationId = System.currentTimeMillis().toInt()
        // The ID above is epoch milliseconds cut to an Int, so it can be negative. senderEmail is
        // the address inside angle brackets of mailFrom, or mailFrom itself.
        val senderEmail = extractEmailOrFull(notification.mailFrom)

        // Create intents for different actions
        // Open email via NotificationActionActivity
        val openIntent = Intent(context, NotificationActionActivity::class.java).apply {
            Log.d(
                TAG,
                "Creating notification intent: msguid=${notification.msguid}, folder=${notification.mailbox}, account=${notification.email}, subject=${notification.mailSubject}, from=$senderEmail"
            )
            putExtra("notification_id", notificationId)
            putExtra("msguid", notification.msguid)
            putExtra("folderName", notification.mailbox)
            putExtra("accountName", notification.email)
            putExtra("subject", notification.mailSubject)
            putExtra("from", senderEmail)
            putExtra("action", ComposeAction.NEW_MESSAGE.action)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            // A per-notification data Uri makes each intent distinct to the system, so
            // FLAG_UPDATE_CURRENT on a later push does not overwrite an earlier notification's
            // extras.
            data = "inbox://open/$notificationId".toUri()
        }
        // The request code is the notification ID; the reply intent uses ID + 1, so the two
        // activity pending intents of one notification never share a request code.
        val openPendingIntent = PendingIntent.getActivity(
            context,
            notificationId,
            openIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Reply via ReplyActionActivity, which opens compose with the message as the reply's origin
        val replyIntent = Intent(context, ReplyActionActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra("notification_id", notificationId)
            putExtra("msguid", notification.msguid)
            putExtra("folderName", notification.mailbox)
            putExtra("accountName", notification.email)
            putExtra("subject", notification.mailSubject)
            putExtra("from", senderEmail)
            putExtra("action", ComposeAction.REPLY.action)
            data = "inbox://reply/$notificationId".toUri()
        }
        val replyPendingIntent = PendingIntent.getActivity(
            context,
            notificationId + 1,
            replyIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Delete - handled by NotificationActionReceiver
        val deleteIntent = Intent(context, NotificationActionReceiver::class.java).apply {
            action = ACTION_DELETE
            putExtra("accountName", notification.email)
            putExtra("notification_id", notificationId)
            putExtra("msguid", notification.msguid)
            putExtra("folderName", notification.mailbox)
            data = "inbox://delete/$notificationId".toUri()
            putExtra("is_summary", false)
        }
        // Reusing notificationId here does not clash with the open intent, because broadcast and
        // activity pending intents are matched separately; is_summary false marks a per-message
        // delete.
        val deletePendingIntent = PendingIntent.getBroadcast(
            context,
            notificationId,
            deleteIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Check if this is a promotion email
        val isPromotion = senderEmail == AppConfig.promotionEmail

        // Internal senders get the launcher icon instead of a contact photo; the check may wait up
        // to 500 ms on the local envelope.
        val isInternal = resolveInternalEmail(notification, senderEmail)

        // Null when no icon source is found or loading fails; for a promotion, null here leads to
        // the sync-and-repost path at the end.
        val largeIconBitmap = resolveLargeIcon(notification, isPromotion, isInternal, senderEmail)

        // Active email notifications without the summary, plus the new one
        val activeCount = NotificationManagerCompat.from(context)
            .activeNotifications
            .count { it.id != SUMMARY_ID && it.notification.group == GROUP_KEY_EMAILS } + 1

        // Quiet hours use the silent channel; otherwise the live tone channel, with the bare
        // prefix as fallback when none is found; below API 26 the ID has no effect.
        val channelId = when {
            isSilentTime -> CHANNEL_ID_SILENT
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ->
                (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                    .currentDefaultChannelId()
                    ?: CHANNEL_ID_PREFIX
            else -> CHANNEL_ID_PREFIX
        }
        // Strip HTML from subject and preview; blank parts are left out so no stray
        // newline remains.
        val personal = extractPersonalOrEmail(notification.mailFrom)
        // A null subject or preview becomes an empty string, so either may be missing from the
        // body.
        val cleanSubject = notification.mailSubject?.let { raw ->
            getSpannedTextFromHtml(raw).toString().trim()
        }.orEmpty()
        val cleanPreview = notification.message?.let { raw ->
            getSpannedTextFromHtml(raw).toString().trim()
        }.orEmpty()
        // Subject "Hi" with a blank preview gives "Hi"; with both present they are joined by one
        // newline; with neither the text is empty.
        val contentText = listOfNotNull(
            cleanSubject.takeIf { it.isNotBlank() },
            cleanPreview.takeIf { it.isNotBlank() }
        ).joinToString("\n")

        // Returns false only when the notification permission is missing; then nothing was posted
        // and no repost is attempted.
        val posted = postNotificationWithIcon(
            title = personal,
            contentText = contentText,
            channelId = channelId,
            openPendingIntent = openPendingIntent,
            isPromotion = isPromotion,
            notification = notification,
            activeCount = activeCount,
            replyPendingIntent = replyPendingIntent,
            deletePendingIntent = deletePendingIntent,
            isSilent = isSilentTime,
            notificationId = notificationId,
            largeIconBitmap = largeIconBitmap
        )
        if (!posted) return
        // Only a promotion posted without its icon goes on; other mail and promotions that already
        // have an icon stop here.
        if (!isPromotion || largeIconBitmap != null) return

        // Promotion posted without an icon: sync the envelope, then repost with the promotion icon
        syncEnvelopeFromServer(notification)

        // The sync above gives the local database up to 8 s to store the envelope with its
        // promotion config, and this lookup may also refetch the feed when the cache is empty.
        val resolvedIco = resolvePromotionIco(notification, allowPromotionFeedRefresh = true)
        if (resolvedIco.isNullOrBlank()) return

        // Reposting under the same notificationId replaces the earlier notification, and
        // setOnlyAlertOnce keeps the replacement from alerting again; a failed load leaves the
        // icon-less notification in place.
        runCatching { loadBitmap(resolvedIco) }
            .onFailure { throwable ->
                Log.w(TAG, "Failed to load refreshed promotion icon: $resolvedIco", throwable)
            }
            .getOrNull()
            ?.let { refreshedBitmap ->
                postNotificationWithIcon(
                    title = personal,
                    contentText = contentText,
                    channelId = channelId,
                    openPendingIntent = openPendingIntent,
                    isPromotion = isPromotion,
                    notification = notification,
                    activeCount = activeCount,
                    replyPendingIntent = replyPendingIntent,
                    deletePendingIntent = deletePendingIntent,
                    isSilent = isSilentTime,
                    notificationId = notificationId,
                    largeIconBitmap = refreshedBitmap
                )
            }
    }

    private fun postNotificationWithIcon(
        title: String,
        contentText: String,
        channelId: String,
        openPendingIntent: PendingIntent,
        isPromotion: Boolean,
        notification: PushNotification,
        activeCount: Int,
        replyPendingIntent: PendingIntent,
        deletePendingIntent: PendingIntent,
        isSilent: Boolean,
        notificationId: Int,
        largeIconBitmap: Bitmap?
    ): Boolean {
        // With an icon, MessagingStyle shows the sender as a Person with the bitmap as avatar;
        // without one, BigTextStyle lets subject and preview expand over several lines.
        val style = if (largeIconBitmap != null) {
            val person = Person.Builder()
                .setName(title)
                .setIcon(IconCompat.createWithBitmap(largeIconBitmap))
                .build()
            NotificationCompat.MessagingStyle(person)
                .addMessage(contentText, System.currentTimeMillis(), person)
        } else {
            NotificationCompat.BigTextStyle().bigText(contentText)
        }

        // Promotions stay after a tap and get top priority; priority only affects devices below
        // API 26, where channels do not set importance.
        val individualNotification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.notification_icon)
            .setContentTitle(title)
            .setContentText(contentText)
            .setStyle(style)
            .setContentIntent(openPendingIntent)
            .setAutoCancel(!isPromotion)
            .setGroup(GROUP_KEY_EMAILS)
            .setSubText(notification.email)
            .setNumber(activeCount)
            .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
            .setPriority(if (isPromotion) NotificationCompat.PRIORITY_MAX else NotificationCompat.PRIORITY_HIGH)
            .setOnlyAlertOnce(true)
            .addAction(
                R.drawable.reply,
                context.getString(R.string.reply),
                replyPendingIntent
            )
            .addAction(
                android.R.drawable.ic_menu_close_clear_cancel,
                context.getString(R.string.delete),
                deletePendingIntent
            )
            .apply {
                // Apply silent mode or default notification settings
                if (isSilent) {
                    // setSilent keeps this notification quiet even on a channel with sound;
                    // otherwise DEFAULT_ALL asks for sound, vibration and lights, which on API 26+
                    // follow the channel settings.
                    setSilent(true)
                } else {
                    setDefaults(NotificationCompat.DEFAULT_ALL)
                }
            }
            .build()

        // The summary has no text and minimum priority; GROUP_ALERT_CHILDREN lets only the
        // children alert, so reposting the summary on every push stays quiet.
        val summaryNotification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.notification_icon)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setGroup(GROUP_KEY_EMAILS)
            .setGroupSummary(true)
            .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
            .setNumber(activeCount)
            .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
            .build()

        val notificationManager = NotificationManagerCompat.from(context)
        val hasNotificationPermission =
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED
        // Checked before any notify call, so when the permission is denied neither the message,
        // the summary nor the badge changes.
        if (!hasNotificationPermission) {
            return false
        }
        notificationManager.notify(notificationId, individualNotification)
        notificationManager.notify(SUMMARY_ID, summaryNotification)
        // The badge shows the same activeCount as the notification, e.g. 3 when two email
        // notifications were already showing.
        updateLauncherBadge(individualNotification, activeCount)
        return true
    }

    private suspend fun syncEnvelopeFromServer(notification: PushNotification) {
        runCatching {
            // Allows the push-triggered envelope sync up to 8000 ms; firstOrNull stops collecting
            // once a state holds this msguid with a non-blank promotion config. A timeout returns
            // null and other errors are only logged, so the caller continues either way.
            withTimeoutOrNull(8000) {
                envelopeInteractor
                    .updateEnvelopeListDatabaseFromPush(notification.email, notification.mailbox)
                    .firstOrNull { state ->
                        state.data?.any { row ->
                            row.msguid == notification.msguid &&
                                row.promotion?.config?.isNotBlank() == true
                        } == true
                    }
            }
        }.onFailure { error ->
            Log.w(TAG, "Push qsync for promotion icon failed", error)
        }
    }

    /**
     * Promotions use their promotion icon, internal senders the app launcher icon,
     * everyone else the contact photo for [senderEmail].
     */
    private suspend fun resolveLargeIcon(
        notification: PushNotification,
        isPromotion: Boolean,
        isInternal: Boolean,
        senderEmail: String?
    ): Bitmap? {
        val source: Any = when {
            // A promotion without an icon URL, or a sender without a contact photo, gives null
            // before any image loads; internal senders always use the launcher icon.
            isPromotion -> resolvePromotionIco(notification) ?: return null
            isInternal -> R.mipmap.ic_launcher
            else -> resolveContactPhotoUri(senderEmail) ?: return null
        }
        // Load errors are logged and become null, so a broken icon does not stop the notification.
        return runCatching { loadBitmap(source) }
            .onFailure { throwable ->
                Log.w(TAG, "Failed to load large icon: $source", throwable)
            }
            .getOrNull()
    }

    private suspend fun resolveContactPhotoUri(senderEmail: String?): Uri? {
        // Null or blank addresses are not looked up.
        val email = senderEmail?.takeIf { it.isNotBlank() } ?: return null
        // Without READ_CONTACTS no lookup is tried and the notification has no contact photo.
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_CONTACTS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return null
        }
        // The cache lookup runs on the IO dispatcher, away from the caller's thread.
        return withContext(Dispatchers.IO) {
            ContactPhotoCache.resolve(context, email)
        }
    }

    /**
     * Looks up the pushed envelope's promotion config in the app_promotion list and picks
     * the unread or read icon by [Envelope.isUnseen] on the envelope flags.
     */
    private suspend fun resolvePromotionIco(
        notification: PushNotification,
        allowPromotionFeedRefresh: Boolean = false
    ): String? {
        // Takes the first emission of the stored promotion list; a read failure is logged and
        // treated as no cache.
        val cached = runCatching {
            promotionListRepository.getAllPromotions().firstOrNull()?.app_promotion
        }.onFailure { throwable ->
            Log.w(TAG, "Failed to read promotion list", throwable)
        }.getOrNull()

        // A server refresh happens only when allowed and the cache is null or empty: a null cache
        // takes the refresh result as is, an empty one keeps the empty map when the refresh
        // returns null. resolveLargeIcon allows no refresh, so the first post uses cached data
        // only.
        val promotionMap = when {
            cached == null && allowPromotionFeedRefresh -> refreshPromotionFeedFromServer()
            cached.isNullOrEmpty() && allowPromotionFeedRefresh ->
                refreshPromotionFeedFromServer() ?: cached
            else -> cached
        }
        if (promotionMap.isNullOrEmpty()) return null

        // The local envelope supplies the promotion config key and the seen flags; after 500 ms
        // the lookup gives up and returns null.
        val envelope = withTimeoutOrNull(500) {
            envelopeInteractor
                .getEnvelopeByMsguid(
                    notification.email,
                    notification.mailbox,
                    notification.msguid
                )
                .firstOrNull()
        } ?: return null
        val config = envelope.promotion?.config?.takeIf { it.isNotBlank() } ?: return null
        val promo = promotionMap[config] ?: return null
        // An unseen message uses the unread icon and a seen one the read icon, e.g. a fresh
        // promotion gets unRead.icoUnread.
        val url = if (Envelope.isUnseen(envelope.flags)) {
            promo.unRead?.icoUnread
        } else {
            promo.read?.icoRead
        }
        // Blank URLs count as missing, so no empty request reaches the image loader.
        return url?.takeIf { it.isNotBlank() }
    }

    /**
     * Fetches the app_promotion list from the server in the active account's language.
     */
    private suspend fun refreshPromotionFeedFromServer(): Map<String, ReadUnreadItemList>? {
        // Without an active account there is no language to request, so the refresh is skipped.
        val account = accountManagerSingleton.getActiveAccountOrNull() ?: return null
        // The account's stored language selects the feed language, with en when none is stored.
        val language = AccountManager.get(context).getUserData(
            account,
            "language"
        ) ?: "en"
        // Skips Pending states and takes the first settled one; its data may be null, which yields
        // null like a failure.
        return runCatching {
            bannerInteractor
                .getPromotionList(
                    PROMOTION_IDENTIFIER,
                    "YOUR_PROMOTION_APP_ID",
                    language
                )
                .firstOrNull { state -> state !is DataState.Pending }
                ?.data
                ?.app_promotion
        }.onFailure { throwable ->
            Log.w(TAG, "Promotion feed refresh failed", throwable)
        }.getOrNull()
    }

    /**
     * Whether the sender is internal: flagged in the push, in the local envelope,
     * or a known internal sender address.
     */
    private suspend fun resolveInternalEmail(
        notification: PushNotification,
        senderEmail: String?
    ): Boolean {
        // Checked in order: the push flag, then the local envelope within 500 ms, then the fixed
        // address list.
        if (notification.internalEmail) return true

        // A timeout, a missing envelope or a null flag all give null, which falls through to the
        // address check.
        val cached = withTimeoutOrNull(500) {
            envelopeInteractor
                .getEnvelopeByMsguid(
                    notification.email,
                    notification.mailbox,
                    notification.msguid
                )
                .firstOrNull()
                ?.internalEmail
        }
        if (cached == true) return true

        return isKnownInternalSender(senderEmail)
    }

    private fun isKnownInternalSender(senderEmail: String?): Boolean {
        // Trimming and lowercasing with Locale.ROOT make the match case-insensitive without
        // locale-specific letter rules; a null address is never internal.
        val normalized = senderEmail?.trim()?.lowercase(Locale.ROOT) ?: return false
        // Without '@', both parts are empty, and the empty local part is not in
        // INTERNAL_SENDER_LOCAL_PARTS, so such input is not internal.
        val local = normalized.substringBefore('@', "")
        val domain = normalized.substringAfter('@', "")
        val promoDomain = AppConfig.promotionEmail.substringAfter('@', "")
        // Matches only on the promotions address's domain: with promotionEmail "promo@d", "
        // Support@D " is internal and "billing@d" is not.
        return domain == promoDomain && local in INTERNAL_SENDER_LOCAL_PARTS
    }

    /**
     * now defaults to the current local time and can be passed in to evaluate a fixed moment.
     */
    fun isDoNotDisturbNow(startTime: String, endTime: String, now: LocalTime = LocalTime.now()): Boolean {
        val fmt = DateTimeFormatter.ofPattern("HH:mm")
        val s = LocalTime.parse(startTime, fmt)
        val e = LocalTime.parse(endTime, fmt)
        // With 09:00 to 17:00 the window is [09:00, 17:00); with 22:00 to 08:00 it wraps, so 23:30
        // and 07:59 are inside while 08:00 and 12:00 are not. Equal start and end leave the first
        // branch empty, so quiet hours never apply.
        return if (s <= e) now >= s && now < e else now >= s || now < e // DND spans midnight
    }

    fun getSubjectWithDefault(subject: String): String {
        // An empty subject becomes the localized no-subject text; any other subject goes through
        // truncateString.
        return if (subject.isEmpty()) context.getString(R.string.no_subject) else truncateString(
            subject
        )
    }

    fun truncateString(str: String): String {
        // Keeps at most 40 characters: a 45-character string becomes its first 40 plus "...", 43
        // in all, while a string of exactly 40 stays unchanged.
        return if (str.length > 40) str.substring(0, 40) + "..." else str
    }

    fun extractEmailOrFull(input: String?): String? {
        // Null and blank input are returned unchanged.
        if (input.isNullOrBlank()) return input
        val regex = "<(.*?)>".toRegex()
        // Takes the text inside the first pair of angle brackets, non-greedy: "Team <a@b>" gives
        // "a@b", while "a@b" without brackets is returned whole.
        return regex.find(input)?.groups?.get(1)?.value ?: input
    }

    /**
     * Sender display name: the personal part before '<', else the part of the address
     * before '@', else the input itself.
     */
    private fun extractPersonalOrEmail(input: String): String {
        if (input.isBlank()) return input
        val angleStart = input.indexOf('<')
        // The name is everything before '<' with spaces and surrounding double quotes removed,
        // e.g. "Team" <a@b> gives Team.
        val personal = if (angleStart >= 0) {
            input.substring(0, angleStart).trim().trim('"')
        } else {
            ""
        }
        if (personal.isNotEmpty()) return personal
        val email = extractEmailOrFull(input) ?: return input
        // With no name, the local part is used, so <a@b> gives a; if that part is blank, as for
        // @b, the whole input is returned.
        return email.substringBefore('@', email).ifBlank { input }
    }

    private fun getSpannedTextFromHtml(html: String): Spanned {
        return try {
            // Uses the flag-taking overload from API 24 and the older one below it; any parse
            // exception falls back to the raw text, tags included.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
            } else {
                @Suppress("DEPRECATION")
                Html.fromHtml(html)
            }
        } catch (_: Exception) {
            SpannedString(html)
        }
    }

    private suspend fun isNotificationEnabled(): Boolean {
        val preferences = context.dataStore.data.first()
        // Push notifications stay off until the user turns them on; this also gates token
        // registration.
        return preferences[booleanPreferencesKey("push_notifications")] ?: false
    }

    /**
     * Runs on the IO dispatcher and does nothing while push notifications are disabled, so
     * enabling them later needs another call to register.
     */
    suspend fun tokenToServerRegister(token: String, tokenProvider: String): Unit = withContext(Dispatchers.IO) {
        if (!isNotificationEnabled()) {
            return@withContext
        }

        // Sends every account name held by the account manager, not only the active one, so the
        // registration lists all of them with one token.
        val accounts = accountManagerSingleton.getAccounts().map { it.name }
        val id = AndroidUtils.getId(context)
        val deviceManufacturer = AndroidUtils.getDeviceName()
        val appVersionCode = AndroidUtils.getAppVerionCode(context)

        val request = GCMRegister(
            token,
            id,
            deviceManufacturer,
            appVersionCode,
            accounts,
            tokenProvider
        )

        try {
            pushApiService.registerPushToken(request)

            // The token is saved only after the server call returns without throwing, so a failed
            // registration leaves the stored token unchanged.
            context.dataStore.edit(SavePushRegId(token))

            Log.d(TAG, "Push token registered for ${accounts.size} user(s)")
        } catch (throwable: Throwable) {
            // Every failure is logged and swallowed, with a specific message per network error
            // type; nothing is rethrown to the caller.
            when (throwable) {
                is NetworkError.NoInternetOrDns -> Log.w(TAG, "Push register failed: no internet/DNS")
                is NetworkError.ConnectFailed -> Log.w(TAG, "Push register failed: connect failed")
                is NetworkError.Timeout -> Log.w(TAG, "Push register failed: timeout")
                is NetworkError.Ssl -> Log.w(TAG, "Push register failed: SSL error", throwable.causeEx)
                is NetworkError.Unknown -> Log.w(TAG, "Push register failed: unknown network error", throwable.causeEx)
                else -> Log.w(TAG, "Push register failed", throwable)
            }
        }
    }

    /**
     * Re-registers the currently stored token with the provider implied by this
     * device's Play Services availability.
     */
    suspend fun reregisterStoredToken(token: String) {
        // The provider follows isGooglePlayServicesAvailable at call time, so the same token can
        // be registered with a different provider when availability changes.
        val tokenProvider = if (isGooglePlayServicesAvailable()) {
            "GOOGLE"
        } else {
            "HMS"
        }
        tokenToServerRegister(token, tokenProvider)
    }
}
