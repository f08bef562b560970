/*
 * Constrains a ConstraintLayout child between the parent's start and storageTextView's start,
 * starting 24 dp below mailPlusLogo.
 */
package lv.inbox.v2.subscription

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class StorageTextConstraints(
    private val storageTextView: ConstrainedLayoutReference,
    private val mailPlusLogo: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        // With both start and end linked, the child is centered horizontally between the parent's
        // start and storageTextView's start.
        constrainAs.end.linkTo(storageTextView.start)
        constrainAs.start.linkTo(constrainAs.parent.start)
        constrainAs.top.linkTo(mailPlusLogo.bottom, margin = 24.dp)
    }
}
