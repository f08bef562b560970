/*
 * Shows the strip above the message list. With no envelopes selected, it shows label chips: the
 * default labels, then the user's labels from LabelsViewModel, then a new-label entry. Tapping a
 * chip runs a search, a refresh or a callback on EnvelopeListViewModel. Once any envelope is
 * selected, it shows a selection bar with the count, a select-all toggle and a clear action. Both
 * view-model states are collected, so the row switches as the selection list changes.
 */
package lv.inbox.v2.messagelist.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import lv.inbox.v2.labels.data.server.LabelsViewModel
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import java.util.Locale

@Composable
fun LabelRow(
    themeMode: String,
    envelopeListViewModel: EnvelopeListViewModel,
    selectedFolderForSync: String,
    onShowUserLabelLayout: () -> Unit,
    labelsViewModel: LabelsViewModel,
) {
    // Collected as Compose state, so a new emission from either flow recomposes the row.
    val labelsListState by labelsViewModel.labelsListState.collectAsState()
    val envelopeListState by envelopeListViewModel.envelopeListState.collectAsState()
    val selectedEnvelopesUidList = envelopeListState.selectedEnvelopesUidList
    val enterTransition = fadeIn()
    val exitTransition = fadeOut()

    // Visibility is the constant true, so the exit fade never plays here.
    AnimatedVisibility(true, enter = enterTransition, exit = exitTransition) {
        val context = LocalContext.current
        Box(
            modifier =
                Modifier.testTag(
                    "label_row",
                ),
            contentAlignment = Alignment.TopStart,
        ) {
            // An empty UID list shows the label chips; any selection replaces them with the
            // selection bar.
            if (selectedEnvelopesUidList.isEmpty()) {
                val locale = Locale.getDefault()
                LabelsRow(
                    themeMode,
                    locale,
                    getDefaultLabels(context) + labelsListState.labelList + newLabel(context),
                    { label ->
                        val query = envelopeListViewModel.query.value.ifBlank { null }

                        when (label._id) {
                            // Built-in labels with fixed ids
                            IMPORTANT_ID -> {
                                // Keeps the current text query and adds the IMPORTANT keyword on
                                // the selected folder.
                                envelopeListViewModel.advancedSearch(
                                    "IMPORTANT",
                                    selectedFolderForSync,
                                    query,
                                )
                            }
                            UNREAD_ID -> {
                                // The unread filter goes through a query lookup with UNSEEN and
                                // ignores the current text query.
                                envelopeListViewModel.getEnvelopeByQuery(
                                    selectedFolderForSync,
                                    "UNSEEN",
                                )
                            }
                            NEW_LABEL_ID -> {
                                onShowUserLabelLayout()
                            }
                            // Showing all labels drops any active search and then refreshes the
                            // selected folder.
                            ALL_LABELS -> {
                                envelopeListViewModel.clearSearch()
                                envelopeListViewModel.onTriggerEnvelopeEvents(
                                    EnvelopeListEvents.refresh,
                                    selectedFolderForSync,
                                )
                            }
                            ATTACHMENT_ID -> {
                                envelopeListViewModel.advancedSearch(
                                    "ATTACHMENT",
                                    selectedFolderForSync,
                                    query,
                                )
                            }
                            // Any other label: search by its LABEL<id> keyword
                            else -> {
                                // The text query is cleared first, so a label search never
                                // combines with typed text; label id 7 searches "LABEL7".
                                envelopeListViewModel.query.value = ""
                                envelopeListViewModel.advancedSearch(
                                    "LABEL" + label._id,
                                    selectedFolderForSync,
                                )
                            }
                        }
                    },
                    labelsViewModel,
                )
            } else {
                SelectedItemRow(
                    selectedEnvelopesUidList.size,
                    { isSelected ->
                        if (isSelected) {
                            envelopeListViewModel.addAllMessagesToSelected()
                        } else {
                            envelopeListViewModel.cleanSelectedMessageList()
                        }
                    },
                    {
                        // This second action always clears the selection.
                        envelopeListViewModel.cleanSelectedMessageList()
                    },
                )
            }
        }
    }
}
