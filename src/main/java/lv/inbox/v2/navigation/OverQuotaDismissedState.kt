package lv.inbox.v2.navigation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// Initial value factory for the saveable "over quota dismissed" flag.
internal val overQuotaDismissedState: () -> MutableState<Boolean> = { mutableStateOf(false) }
