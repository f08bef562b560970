/*
 * Positions a ConstraintLayout child right after the given reference, spanning the same vertical
 * range so it lines up with it on the row.
 */
package lv.inbox.v2.subscription

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class AdFreeCheckConstraints(private val adFreeCheck: ConstrainedLayoutReference) :
    (ConstrainScope) -> Unit {

    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.bottom.linkTo(adFreeCheck.bottom)
        // The start links to the reference's end with a 4 dp gap; top and bottom both link to the
        // reference, so the child is centered vertically on it.
        constrainAs.start.linkTo(adFreeCheck.end, margin = 4.dp)
        constrainAs.top.linkTo(adFreeCheck.top)
    }
}
