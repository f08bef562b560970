/*
 * Clears the search by passing an empty string to the search callback.
 */
package lv.inbox.v2.webdav.ui

internal class ClearSearchAction(
    private val onSearchChange: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onSearchChange("")
    }
}
