/*
 * Turns on test tags as resource ids in a semantics block, so UI automation tools can find the
 * tagged elements by resource id.
 */
package lv.inbox.v2.subscription

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTagsAsResourceId

object TestTagResourceIds : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.testTagsAsResourceId = true
    }
}
