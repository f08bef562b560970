/*
 * Forwards a tapped label unchanged to onLabelMarkAsClick, as a function object that can be
 * remembered.
 */
package lv.inbox.v2.messagelist.ui.screens.bottombar

import lv.inbox.v2.labels.data.UserLabel

class UserLabelClickHandler(
    private val onLabelMarkAsClick: (UserLabel) -> Unit
) : (UserLabel) -> Unit {
    override fun invoke(label: UserLabel) {
        onLabelMarkAsClick(label)
    }
}
