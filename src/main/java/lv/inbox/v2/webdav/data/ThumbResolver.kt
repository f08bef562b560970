/*
 * Declares a suspendable mapping from a WebDavItem to the Thumb describing it.
 */
package lv.inbox.v2.webdav.data

/**
 * Single-method interface.
 */
fun interface ThumbResolver {
    suspend fun resolve(item: WebDavItem): Thumb
}
