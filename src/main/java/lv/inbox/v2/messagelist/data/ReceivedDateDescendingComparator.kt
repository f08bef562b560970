/*
 * Orders envelopes newest first: passing b's received date before a's to compareValues reverses
 * the natural ascending order.
 */
package lv.inbox.v2.messagelist.data

import lv.inbox.v2.messagelist.model.EnvelopeModel

internal class ReceivedDateDescendingComparator<T> : Comparator<EnvelopeModel> {
    override fun compare(a: EnvelopeModel, b: EnvelopeModel): Int {
        return compareValues(b.recievedDateTime, a.recievedDateTime)
    }
}
