/*
 * Orders envelopes newest first by recievedDateTime; swapping the arguments to compareValues also
 * puts any null dates last.
 */
package lv.inbox.v2.messagelist.data

import java.util.Comparator
import lv.inbox.v2.messagelist.model.EnvelopeModel

internal class RecievedDateTimeDescendingComparator : Comparator<EnvelopeModel> {
    override fun compare(
        a: EnvelopeModel,
        b: EnvelopeModel
    ): Int = compareValues(b.recievedDateTime, a.recievedDateTime)
}
