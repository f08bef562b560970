/*
 * Forwards each UserLabel, unchanged, to savedLabel. Unlike SaveFolderAction, it changes no layout
 * state.
 */
package lv.inbox.v2.navigationdrawer

import lv.inbox.v2.labels.data.UserLabel

private class SaveLabelAction(
    private val savedLabel: (UserLabel) -> Unit
) : (UserLabel) -> Unit {
    override fun invoke(it: UserLabel) {
        savedLabel(it)
    }
}
