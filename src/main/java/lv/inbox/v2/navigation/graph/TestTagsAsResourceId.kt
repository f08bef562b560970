/*
 * Semantics block that turns on testTagsAsResourceId, so Compose test tags appear as resource ids
 * to UI Automator and similar tools.
 */
package lv.inbox.v2.navigation.graph

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTagsAsResourceId

internal object TestTagsAsResourceId : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.testTagsAsResourceId = true
    }
}
