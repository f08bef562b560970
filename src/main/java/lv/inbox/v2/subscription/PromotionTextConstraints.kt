/*
 * Constrains a ConstraintLayout child to lie between the parent's start and promotionTextView's
 * start, directly below unlimitedCheck.
 */
package lv.inbox.v2.subscription

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class PromotionTextConstraints(
    private val promotionTextView: ConstrainedLayoutReference,
    private val unlimitedCheck: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {

    override fun invoke(constrainAs: ConstrainScope) {
        // With both start and end linked, the child is centered horizontally between the parent's
        // start and promotionTextView's start.
        constrainAs.end.linkTo(promotionTextView.start)
        constrainAs.start.linkTo(constrainAs.parent.start)
        constrainAs.top.linkTo(unlimitedCheck.bottom)
    }
}
