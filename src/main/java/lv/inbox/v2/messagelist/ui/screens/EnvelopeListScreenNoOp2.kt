/*
 * Supplies a second shared argument-free callback whose invocation has no effect.
 */
package lv.inbox.v2.messagelist.ui.screens

internal object NoOp2 : (() -> Unit) { override fun invoke() {} }
