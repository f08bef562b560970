/*
 * Supplies a shared callback that takes no arguments and does nothing.
 */
package lv.inbox.v2.messagelist.ui.screens

internal object NoOp1 : (() -> Unit) { override fun invoke() {} }
