/*
 * Places a ConstraintLayout child 12 dp from the parent's start, in the vertical space between a
 * reference's bottom and the parent's bottom.
 */
package lv.inbox.v2.subscription

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class PromotionCheckConstraints(
    private val promotionCheck: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        // Top links to promotionCheck's bottom and bottom to the parent's bottom, so the child is
        // centered in the gap between them.
        constrainAs.bottom.linkTo(constrainAs.parent.bottom)
        constrainAs.start.linkTo(constrainAs.parent.start, margin = 12.dp)
        constrainAs.top.linkTo(promotionCheck.bottom)
    }
}
