/*
 * Declares a private (String) -> Unit callback value for this file.
 */
package lv.inbox.v2.message.ui

private val PlaceholderStringAction: (String) -> Unit = { TODO() }
