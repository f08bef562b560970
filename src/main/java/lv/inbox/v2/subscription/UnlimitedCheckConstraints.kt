/*
 * Positions a ConstraintLayout child right after unlimitedCheck, spanning the same vertical range
 * so it lines up with it on the row.
 */
package lv.inbox.v2.subscription

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class UnlimitedCheckConstraints(private val unlimitedCheck: ConstrainedLayoutReference) :
    (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.bottom.linkTo(unlimitedCheck.bottom)
        // The start links to the reference's end with a 4 dp gap; top and bottom both link to it,
        // so the child is centered vertically on it.
        constrainAs.start.linkTo(unlimitedCheck.end, margin = 4.dp)
        constrainAs.top.linkTo(unlimitedCheck.top)
    }
}
