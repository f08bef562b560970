/*
 * A single shared object usable as a semantics block that exposes Compose test tags as resource
 * IDs, which lets UI Automator tests find them.
 */
package lv.inbox.v2.messagelist.ui.screens.bottombar

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTagsAsResourceId

// Hoisted lambda classes for MarkAsBottomNavigationSheet

internal object TestTagsAsResourceIdLambda : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.testTagsAsResourceId = true
    }
}
