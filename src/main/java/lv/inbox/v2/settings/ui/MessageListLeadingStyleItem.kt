/*
 * Holds an id and a string resource id for one leading-style option.
 */
package lv.inbox.v2.settings.ui

internal data class MessageListLeadingStyleItem(
    val id: String,
    val labelResId: Int,
)
