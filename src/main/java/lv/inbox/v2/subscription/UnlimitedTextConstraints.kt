/*
 * Constrains a ConstraintLayout child to lie between the parent's start and unlimitedTextView's
 * start, directly below adFreeCheck.
 */
package lv.inbox.v2.subscription

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class UnlimitedTextConstraints(
    private val unlimitedTextView: ConstrainedLayoutReference,
    private val adFreeCheck: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {

    override fun invoke(constrainAs: ConstrainScope) {
        // With both start and end linked, the child is centered horizontally between the parent's
        // start and unlimitedTextView's start.
        constrainAs.end.linkTo(unlimitedTextView.start)
        constrainAs.start.linkTo(constrainAs.parent.start)
        constrainAs.top.linkTo(adFreeCheck.bottom)
    }
}
