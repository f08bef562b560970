/*
 * Turns an injected tone callback into a function object that forwards every invocation to it
 * unchanged.
 */
package lv.inbox.v2.settings.ui

internal class ToneClick(
    private val onToneClick: () -> Unit,
) : () -> Unit {
    override fun invoke() = onToneClick()
}
