@file:JvmName("EnvelopeListStateKt")

package lv.inbox.v2.messagelist.ui.screens

import lv.inbox.v2.messagelist.model.EnvelopeModel

/**
 * Finds an envelope in this list by its msguid. Returns the first match or null.
 */
fun List<EnvelopeModel>.getByMsguid(msguid: Long): EnvelopeModel? = firstOrNull { it.msguid == msguid }
