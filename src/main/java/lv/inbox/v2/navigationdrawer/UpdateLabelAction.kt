/*
 * Forwards each UserLabel argument, unchanged, to the wrapped onUpdateLabel callback when invoked.
 */
package lv.inbox.v2.navigationdrawer

import lv.inbox.v2.labels.data.UserLabel

private class UpdateLabelAction(
    private val onUpdateLabel: (UserLabel) -> Unit
) : (UserLabel) -> Unit {
    override fun invoke(it: UserLabel) {
        onUpdateLabel(it)
    }
}
