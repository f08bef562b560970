/*
 * Groups the app's ten view models into one immutable value, so a single object can be handed
 * around instead of ten separate parameters.
 */
package lv.inbox.v2

import lv.inbox.v2.compose.data.VoiceRecorderViewModel
import lv.inbox.v2.deleteaccount.AccountDeleteModelView
import lv.inbox.v2.feedback.AttachmentViewModel
import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.labels.data.server.LabelsViewModel
import lv.inbox.v2.login.AuthenticationViewModel
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.settings.SettingsViewModel
import lv.inbox.v2.userdata.data.UserDataViewModel
import lv.inbox.v2.welcome.data.WelcomeScreenViewModel

/**
 * Being a data class, copy can swap one view model while keeping the others, and equality compares
 * every field.
 */
data class AppViewModels(
    // VMs
    val userDataViewModel: UserDataViewModel,
    val authenticationViewModel: AuthenticationViewModel,
    val envelopeViewModel: EnvelopeListViewModel,
    val labelsViewModel: LabelsViewModel,
    val folderViewModel: FolderViewModel,
    val welcomeScreenViewModel: WelcomeScreenViewModel,
    val settingsViewModel: SettingsViewModel,
    val attachmentViewModel: AttachmentViewModel,
    val voiceRecorderViewModel: VoiceRecorderViewModel,
    val accountDeleteViewModel: AccountDeleteModelView,
)
