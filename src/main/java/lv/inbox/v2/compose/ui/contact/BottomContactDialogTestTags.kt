package lv.inbox.v2.compose.ui.contact

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTagsAsResourceId

// Exposes the dialog's test tags as resource ids for UI tests.
private object BottomContactDialogTestTags : (SemanticsPropertyReceiver) -> Unit {
    @OptIn(ExperimentalComposeUiApi::class)
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        // Each test tag is exposed as a resource id, so tests that search by resource id can find
        // these nodes.
        receiver.testTagsAsResourceId = true
    }
}
