/*
 * Places a ConstraintLayout child 4 dp after checkStorage, bottom-aligned with it, with its top 24
 * dp below mailPlusLogo.
 */
package lv.inbox.v2.subscription

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class StorageCheckConstraints(
    private val checkStorage: ConstrainedLayoutReference,
    private val mailPlusLogo: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {

    override fun invoke(constrainAs: ConstrainScope) {
        // The with block only scopes the calls; each edge still links on constrainAs.
        with(constrainAs) {
            bottom.linkTo(checkStorage.bottom)
            start.linkTo(checkStorage.end, margin = 4.dp)
            // The 24 dp offset from mailPlusLogo's bottom matches StorageTextConstraints, so both
            // children share the same top anchor and margin.
            top.linkTo(mailPlusLogo.bottom, margin = 24.dp)
        }
    }
}
