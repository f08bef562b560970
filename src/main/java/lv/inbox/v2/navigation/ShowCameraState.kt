package lv.inbox.v2.navigation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// Initial value factory for the saveable "show camera" flag.
internal val showCamera: () -> MutableState<Boolean> = { mutableStateOf(false) }
