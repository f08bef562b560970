/*
 * Fixed set of message actions, each carrying its display label text.
 */
package lv.inbox.v2.navigation

sealed class MessageOptions(val options: String) {
    object MoveTo : MessageOptions("Move To")
    object Delete : MessageOptions("Delete")
    object MarkAs : MessageOptions("Mark As")
}
