/*
 * Gives every swipe direction the same dismiss threshold, half the distance between anchors.
 */
package lv.inbox.v2.messagelist.ui.screens

import androidx.compose.material.DismissDirection
import androidx.compose.material.FractionalThreshold
import androidx.compose.material.ThresholdConfig

internal object DismissThresholdLambda : (DismissDirection) -> ThresholdConfig {
    /**
     * The direction is ignored.
     */
    override fun invoke(dir: DismissDirection) = FractionalThreshold(0.5f)
}
