/*
 * Two lists are equal when each position holds the same msguid and flags.
 */
package lv.inbox.v2.messagelist.data

import lv.inbox.v2.messagelist.model.EnvelopeModel

private fun sameEnvelopes(a: List<EnvelopeModel>, b: List<EnvelopeModel>): Boolean {
    if (a.size != b.size) return false
    return a.zip(b).all { (x, y) -> x.msguid == y.msguid && x.flags == y.flags }
}
