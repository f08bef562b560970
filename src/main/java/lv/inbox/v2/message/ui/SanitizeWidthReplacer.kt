/*
 * Rebuilds a matched tag with width="100%" when group 3's width exceeds 480. The tag name and the
 * text before and after the old width, from groups 1, 2 and 4, are kept. For example, a width of
 * 600 is replaced, while values that are not numbers, which count as 0, keep the match unchanged.
 */
package lv.inbox.v2.message.ui

private object SanitizeWidthReplacer : (MatchResult) -> CharSequence {
    override fun invoke(m: MatchResult): CharSequence {
        val tag = m.groupValues[1]
        val before = m.groupValues[2]
        val widthValue = m.groupValues[3].toIntOrNull() ?: 0
        val after = m.groupValues[4]
        return if (widthValue > 480) {
            "<${tag}${before} width=\"100%\"${after}>"
        } else {
            m.value
        }
    }
}
