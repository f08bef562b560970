package lv.inbox.v2.navigation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// Initial value factory for the saveable "show subscription dialog" flag.
internal val showSubscriptionDialog: () -> MutableState<Boolean> = { mutableStateOf(false) }
