/*
 * Adapts a close callback into a function object that calls it each time it is invoked.
 */
package lv.inbox.v2.settings.ui

internal class CloseSettingsAction(
    private val onSettingsCloseClick: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onSettingsCloseClick()
    }
}
