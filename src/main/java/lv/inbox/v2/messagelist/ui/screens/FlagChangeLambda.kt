/*
 * Builds a callback that forwards one message's flag toggle to the view model.
 */
package lv.inbox.v2.messagelist.ui.screens

import androidx.compose.runtime.State
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel

/**
 * The folder name is read from the State on each call, so it follows folder switches.
 */
internal fun messageFlagChange(
    envelopeListViewModel: EnvelopeListViewModel,
    activeFolderName: State<String>,
): (Long, Boolean) -> Unit = { msguid, flagged ->
    envelopeListViewModel.onMessageFlagChange(listOf(msguid), 2, flagged, activeFolderName.value)
}
