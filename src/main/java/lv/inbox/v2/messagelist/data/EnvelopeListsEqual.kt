/*
 * Treats two envelope lists as equal when their sizes match and the envelopes at each position are
 * equal.
 */
package lv.inbox.v2.messagelist.data

import lv.inbox.v2.messagelist.model.EnvelopeModel

internal val EnvelopeListsEqual: (List<EnvelopeModel>, List<EnvelopeModel>) -> Boolean =
    { old, new -> old.size == new.size && old.zip(new).all { (a, b) -> a == b } }
