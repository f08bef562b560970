/*
 * Immutable value holding a bottom-bar option's key, title and integer icon.
 */
package lv.inbox.v2.messagelist.ui.screens.bottombar

data class OptionNavItem(
    val option: String,
    val title: String,
    val icon: Int
)
