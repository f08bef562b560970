package lv.inbox.v2.navigation

import androidx.compose.runtime.MutableState

// Setters of the shell's shared flags, so click actions can be handed the state holders.

internal fun setShowProfileBottomSheet(showProfileBottomSheet: MutableState<Boolean>, value: Boolean) {
    showProfileBottomSheet.value = value
}

internal fun setShowLogOutDialog(showLogOutDialog: MutableState<Boolean>, value: Boolean) {
    showLogOutDialog.value = value
}

internal fun setShowCamera(showCamera: MutableState<Boolean>, value: Boolean) {
    showCamera.value = value
}

internal fun setAccountSwitched(accountSwitched: MutableState<Boolean>, value: Boolean) {
    accountSwitched.value = value
}

internal fun setShowSubscriptionDialog(showSubscriptionDialog: MutableState<Boolean>, value: Boolean) {
    showSubscriptionDialog.value = value
}
