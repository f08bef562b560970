/*
 * A callback whose invoke does nothing, for slots that need a no-argument action.
 */
package lv.inbox.v2.compose.ui

private object SendBottomBarPreviewNoOpAction1 : () -> Unit {

    override fun invoke() {

    }

}
