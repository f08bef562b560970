/*
 * Pairs a message envelope with its original list position.
 */
package lv.inbox.v2.message.ui

import lv.inbox.v2.messagelist.model.EnvelopeModel

internal data class UndoableMessageDeletion(val envelope: EnvelopeModel, val originalIndex: Int)
