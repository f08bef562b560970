/*
 * Constrains a ConstraintLayout child to lie between the parent's start and another reference's
 * start, directly below a third reference.
 */
package lv.inbox.v2.subscription

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class AdFreeTextConstraints(
    private val adFreeTextView: ConstrainedLayoutReference,
    private val checkStorage: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        // With both start and end linked, the child is centered horizontally between the parent's
        // start and adFreeTextView's start.
        constrainAs.end.linkTo(adFreeTextView.start)
        constrainAs.start.linkTo(constrainAs.parent.start)
        constrainAs.top.linkTo(checkStorage.bottom)
    }
}
