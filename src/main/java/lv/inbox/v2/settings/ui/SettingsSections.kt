package lv.inbox.v2.settings.ui

import android.Manifest
import android.app.Activity
import android.app.TimePickerDialog
import android.os.Build
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import lv.inbox.mailapp.R
import lv.inbox.v2.PermissionViewModel
import lv.inbox.v2.deleteaccount.AccountDeleteDialogLayout
import lv.inbox.v2.settings.SettingsViewModel
import lv.inbox.v2.welcome.data.WelcomeScreenViewModel
import java.util.Locale

@Composable
private fun SectionHeader(title: Int) {
    Text(
        text = stringResource(title),
        fontSize = 16.sp,
        modifier = Modifier
            .fillMaxWidth()
            .height(37.dp)
            .padding(horizontal = 16.dp, vertical = 8.dp)
    )
    HorizontalDivider(modifier = Modifier.fillMaxWidth())
}

@Composable
private fun SettingRow(title: Int, value: String?, tag: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .testTag(tag)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = stringResource(title), fontSize = 16.sp)
        if (value != null) Text(text = value, fontSize = 16.sp)
    }
}

@Composable
private fun SwitchRow(title: Int, checked: Boolean, tag: String, onCheckedChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = stringResource(title), fontSize = 16.sp)
        Switch(checked = checked, onCheckedChange = onCheckedChange, modifier = Modifier.testTag(tag))
    }
}

/** Push on/off, the notification tone, and the quiet hours (silent mode with its start and end). */
@Composable
internal fun NotificationPreferencesSection(
    settingsViewModel: SettingsViewModel,
    permissionViewModel: PermissionViewModel,
    themeMode: String,
    onToneClick: () -> Unit,
) {
    val context = LocalContext.current
    val pushEnabled by settingsViewModel.isPushNotifications.collectAsState()
    val silentMode by settingsViewModel.isSilentMode.collectAsState()
    val startTime by settingsViewModel.getStartTime.collectAsState()
    val endTime by settingsViewModel.getSelectedEndTime.collectAsState()
    Column {
        SectionHeader(R.string.notification_preferences)
        SwitchRow(R.string.push_notifications, pushEnabled, "settings_push") { enabled ->
            // From Android 13 on, notifications need the runtime permission.
            if (enabled && Build.VERSION.SDK_INT >= 33 &&
                !permissionViewModel.notificationPermissionGranted.value
            ) {
                permissionViewModel.requestPermission(listOf(Manifest.permission.POST_NOTIFICATIONS))
            }
            settingsViewModel.savePushNotifications(enabled)
        }
        SettingRow(R.string.notification_signal, null, "settings_tone", remember(onToneClick) { ToneClick(onToneClick) })
        SwitchRow(R.string.silent_mode, silentMode, "settings_silent_mode") { settingsViewModel.saveSilentMode(it) }
        if (silentMode) {
            SettingRow(R.string.quiet_time_from, startTime, "settings_quiet_from") {
                showTimePicker(context, startTime) { settingsViewModel.saveStartTime(it) }
            }
            SettingRow(R.string.quiet_time_to, endTime, "settings_quiet_to") {
                showTimePicker(context, endTime) { settingsViewModel.saveEndTime(it) }
            }
        }
    }
}

/** Opens the system time picker at "HH:mm" (or midnight) and hands back the chosen time as "HH:mm". */
private fun showTimePicker(context: android.content.Context, time: String, onTime: (String) -> Unit) {
    val parts = time.split(":")
    val hour = parts.getOrNull(0)?.toIntOrNull() ?: 0
    val minute = parts.getOrNull(1)?.toIntOrNull() ?: 0
    TimePickerDialog(context, { _, h, m -> onTime(String.format(Locale.US, "%02d:%02d", h, m)) }, hour, minute, true).show()
}

/** The theme, the message list style and compact mode, and deleting the account. */
@Composable
internal fun AccountSection(
    settingsViewModel: SettingsViewModel,
    themeMode: String,
    currentLocale: Locale,
) {
    val compact by settingsViewModel.isMessageCompactMode.collectAsState()
    val showDeleteAccount = remember { mutableStateOf(false) }
    Column {
        SectionHeader(R.string.general)
        ThemeLayout(settingsViewModel)
        MessageListLeadingStyleLayout(settingsViewModel)
        SwitchRow(R.string.compact_message_list, compact, "settings_compact") {
            settingsViewModel.saveMessageListCompactModeValue(it)
        }
        SettingRow(R.string.delete_account, null, "settings_delete_account") { showDeleteAccount.value = true }
    }
    val accountName = settingsViewModel.getAccount()?.name
    if (showDeleteAccount.value && accountName != null) {
        AccountDeleteDialogLayout(accountName)
    }
}

/** Contact and calendar sync, the contact import sheet, the reset dialog, attachments and the cache. */
@Composable
internal fun OtherSection(
    settingsViewModel: SettingsViewModel,
    permissionViewModel: PermissionViewModel,
    themeMode: String,
    currentLocale: Locale,
    isEuDomain: Boolean,
    isTrial: Boolean,
    onCalendarSubscriptionClick: () -> Unit,
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val showSyncBottomSheet = remember { mutableStateOf(false) }
    val resetDialogShow = remember { mutableStateOf(false) }
    val showContactImport = remember { mutableStateOf(false) }
    val showSendAttachmentBottomSheet = remember { mutableStateOf(false) }
    val showCacheDialog = remember { mutableStateOf(false) }
    val cacheSize = remember { mutableStateOf(formatSize(getCacheSize(context))) }
    val attachmentCode by settingsViewModel.sendAttachment.collectAsState()
    val contactGranted = permissionViewModel.contactPermissionGranted.collectAsState()
    Column {
        SectionHeader(R.string.sync_contacts_calendar)
        SyncOptionsContent(
            isCalendarSyncIsOn = settingsViewModel.isCalendarSyncIsOn.collectAsState(),
            isContactSyncIsOn = settingsViewModel.isContactSyncIsON.collectAsState(),
            permissionViewModel = permissionViewModel,
            settingsViewModel = settingsViewModel,
            isEuDomain = isEuDomain,
            isTrial = isTrial,
            context = context,
            onShowCalendarSubscription = onCalendarSubscriptionClick,
            showSyncBottomSheet = showSyncBottomSheet,
            resetDialogShow = resetDialogShow,
            showContactImport = showContactImport,
            contactGrantedDelegate = contactGranted
        )
        val attachmentChoices = stringArrayResource(R.array.send_attachment_array)
        SettingRow(R.string.send_attachment, attachmentChoices.getOrNull(attachmentCode), "settings_send_attachment_row") {
            showSendAttachmentBottomSheet.value = true
        }
        SettingRow(R.string.clear_cache, cacheSize.value, "settings_clear_cache") { showCacheDialog.value = true }
    }

    val account = settingsViewModel.getAccount()
    if (resetDialogShow.value && account != null) {
        val dismiss = { resetDialogShow.value = false }
        AlertDialog(
            onDismissRequest = dismiss,
            text = { Text(stringResource(R.string.sync_contacts)) },
            confirmButton = {
                TextButton(onClick = ResetDialogClearRemoteAction(context, dismiss, account)) {
                    Text(stringResource(R.string.sync_to_server))
                }
            },
            dismissButton = {
                TextButton(onClick = ResetDialogClearLocalAction(context, dismiss, account)) {
                    Text(stringResource(R.string.delete))
                }
            }
        )
    }
    if (showContactImport.value) {
        val welcomeScreenViewModel: WelcomeScreenViewModel = hiltViewModel()
        val contactImportSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ModalBottomSheet(onDismissRequest = { showContactImport.value = false }, sheetState = contactImportSheetState) {
            OtherSection14ContactImportContent(
                welcomeScreenViewModel, settingsViewModel, coroutineScope, contactImportSheetState, showContactImport
            )()
        }
    }
    if (showSendAttachmentBottomSheet.value) {
        val attachmentSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ModalBottomSheet(onDismissRequest = { showSendAttachmentBottomSheet.value = false }, sheetState = attachmentSheetState) {
            SendAttachmentContent(attachmentCode, settingsViewModel, coroutineScope, attachmentSheetState, showSendAttachmentBottomSheet)()
        }
    }
    if (showCacheDialog.value) {
        AlertDialog(
            onDismissRequest = OtherSection19DismissCacheDialog(showCacheDialog),
            text = { Text(stringResource(R.string.clean_system_cache)) },
            confirmButton = {
                TextButton(onClick = OtherSection18CacheClearAction(context, settingsViewModel, cacheSize, showCacheDialog)) {
                    Text(stringResource(R.string.clear_cache))
                }
            },
            dismissButton = {
                TextButton(onClick = OtherSection19DismissCacheDialog(showCacheDialog)) {
                    Text(stringResource(R.string.cancel))
                }
            }
        )
    }
}

/** The app language, remote images, saving contacts on send and the news feed. */
@Composable
internal fun MiscPreferencesSection(
    settingsViewModel: SettingsViewModel,
    themeMode: String,
    currentLocale: Locale,
    onLocalAppLocaleChange: (Locale) -> Unit,
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val language by settingsViewModel.getLanguage.collectAsState()
    val showImages by settingsViewModel.isShowImages.collectAsState()
    val saveContactOnSend by settingsViewModel.isSaveContactOnSend.collectAsState()
    val showNews by settingsViewModel.isShowNews.collectAsState()
    val showLanguageBottomSheet = remember { mutableStateOf(false) }
    Column {
        SectionHeader(R.string.more)
        SettingRow(R.string.language, currentLocale.getDisplayLanguage(currentLocale), "settings_language") {
            showLanguageBottomSheet.value = true
        }
        SwitchRow(R.string.show_images, showImages, "settings_show_images") { settingsViewModel.saveIsShowImages(it) }
        SwitchRow(R.string.save_contacts_on_send, saveContactOnSend, "settings_save_contact") { settingsViewModel.saveSaveContactOnSend(it) }
        SwitchRow(R.string.show_news, showNews, "settings_show_news") { settingsViewModel.saveIsShowNews(it) }
    }
    if (showLanguageBottomSheet.value) {
        val languageSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ModalBottomSheet(onDismissRequest = { showLanguageBottomSheet.value = false }, sheetState = languageSheetState) {
            LanguageSelectionContent(
                language, settingsViewModel, onLocalAppLocaleChange, context, coroutineScope,
                languageSheetState, showLanguageBottomSheet, context as? Activity
            )()
        }
    }
}
