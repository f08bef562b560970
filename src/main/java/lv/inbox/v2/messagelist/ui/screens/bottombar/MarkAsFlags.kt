package lv.inbox.v2.messagelist.ui.screens.bottombar

import androidx.annotation.StringRes
import lv.inbox.mailapp.R
import lv.inbox.v2.messagelist.model.Envelope

/**
 * The "Mark as" choices. [bit] is the action id the sheet hands on: the message flag bit for
 * unread, read and important (as the flag calls take it), 5 for spam. [nameId] is the same id.
 */
enum class MarkAsFlags(
    val bit: Int,
    @StringRes val title: Int,
    val nameId: Int,
) {
    BIT_FLAG_UNSEEN(Envelope.BIT_FLAG_UNSEEN, R.string.mark_as_unread, Envelope.BIT_FLAG_UNSEEN),
    BIT_FLAG_SEEN(Envelope.BIT_FLAG_SEEN, R.string.mark_as_read, Envelope.BIT_FLAG_SEEN),
    BIT_FLAG_FLAGGED(Envelope.BIT_FLAG_FLAGGED, R.string.mark_as_important, Envelope.BIT_FLAG_FLAGGED),
    BIT_FLAG_SPAM(5, R.string.mark_as_spam, 5);

    /** The colour of the choice's dot in the light theme, as a colour string. */
    fun getColorResIdLightModeColor(): String = when (this) {
        BIT_FLAG_UNSEEN -> "#FF1E88E5"
        BIT_FLAG_SEEN -> "#FF9E9E9E"
        BIT_FLAG_FLAGGED -> "#FFFFC700"
        BIT_FLAG_SPAM -> "#FFE53935"
    }
}
