/*
 * Replaces a matched width above 480 with a fluid full width, for example 600 is replaced and 300
 * is kept; a non-numeric group 1 counts as 0 and is kept.
 */
package lv.inbox.v2.message.ui

internal object InlineWidthReplacer : (MatchResult) -> CharSequence {
    override fun invoke(m: MatchResult): CharSequence {
        val value = m.groupValues[1].toIntOrNull() ?: 0
        return if (value > 480) {
            "width: 100%; max-width: 100%"
        } else {
            m.value
        }
    }
}
