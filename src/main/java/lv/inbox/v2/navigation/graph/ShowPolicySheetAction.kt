/*
 * Callback that sets a shared Compose state flag to true, which recomposes everything that reads
 * the flag.
 */
package lv.inbox.v2.navigation.graph

import androidx.compose.runtime.MutableState

/**
 * Shows policy sheet.
 */
internal class ShowPolicySheetAction(
    private val showContactSyncPrivacyPolicyBottomSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showContactSyncPrivacyPolicyBottomSheet.value = true
    }

}
