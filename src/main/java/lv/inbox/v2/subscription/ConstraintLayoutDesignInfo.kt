/*
 * Semantics block, written as a function object, that publishes the given Measurer as the
 * design-info provider of whatever node it is applied to.
 */
package lv.inbox.v2.subscription

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.constraintlayout.compose.Measurer
import androidx.constraintlayout.compose.designInfoProvider

class ConstraintLayoutDesignInfo(
    private val measurer: Measurer
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(properties: SemanticsPropertyReceiver) {
        properties.designInfoProvider = measurer
    }
}
