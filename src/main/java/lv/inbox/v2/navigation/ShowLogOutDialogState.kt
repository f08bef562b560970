package lv.inbox.v2.navigation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// Initial value factory for the saveable "show log out dialog" flag.
internal val showLogOutDialog: () -> MutableState<Boolean> = { mutableStateOf(false) }
