/*
 * Rewrites the body of a matched style attribute so wide fixed widths become fluid, then returns
 * it re-wrapped as style="…".
 */
package lv.inbox.v2.message.ui

private object StyleSanitizer : (MatchResult) -> CharSequence {
    override fun invoke(match: MatchResult): CharSequence {
        var s = match.groupValues[1]

        // Turn zero-width float:left blocks into full-width ones
        if (FLOAT_LEFT_REGEX.containsMatchIn(s) && ZERO_WIDTH_REGEX.containsMatchIn(s)) {
            s = FLOAT_LEFT_REGEX.replace(s, "float: none;")
            s = ZERO_WIDTH_REGEX.replace(s, "width: 100%; max-width: 100%;")
        }

        // Min-width matches are deleted whatever their value, while width and max-width change
        // only above 480 through their replacers.
        s = MIN_WIDTH_PX_REGEX.replace(s, "")
        s = WIDTH_PX_REGEX.replace(s, InlineWidthReplacer)
        s = MAX_WIDTH_PX_REGEX.replace(s, MaxWidthReplacer)
        return "style=\"$s\""
    }
}
