/*
 * Pins a ConstraintLayout child 12 dp below the parent's top and centers it horizontally within
 * the parent.
 */
package lv.inbox.v2.subscription

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

/**
 * Holds no state, so the single object can be shared by every layout.
 */
object TitleConstraints : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.top.linkTo(constrainAs.parent.top, margin = 12.dp)
        constrainAs.centerHorizontallyTo(constrainAs.parent)
    }
}
