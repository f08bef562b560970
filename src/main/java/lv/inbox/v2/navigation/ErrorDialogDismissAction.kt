package lv.inbox.v2.navigation

import androidx.compose.runtime.MutableState

// Hides the error dialog by clearing its visibility state.
internal fun errorDialogDismiss(showDialogState: MutableState<Boolean>): () -> Unit = { showDialogState.value = false }
