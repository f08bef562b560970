/*
 * Keeps the state's envelopes whose folder exactly equals the given name, in their original order.
 */
package lv.inbox.v2.messagelist.data

import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.messagelist.ui.screens.EnvelopeListState

internal fun EnvelopeListState.filterEnvelopesByFolder(folder: String): List<EnvelopeModel> =
    envelopeList.filter { it.folder == folder }
