/*
 * Each bottom bar action carries an integer code, and the declaration order differs from the code
 * order.
 */
package lv.inbox.v2.messagelist.ui.screens.bottombar

enum class BottomBarScreens(
    val code: Int
){
    MOVE_TO(2),
    OPTIONS(1),
    DELETE(3),
    MARK_AS(4),
}
