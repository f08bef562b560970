/*
 * Declares a public no-argument callback value of type () -> Unit.
 */
package lv.inbox.v2.message.ui

val PlaceholderAction: () -> Unit = { TODO() }
