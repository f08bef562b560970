/*
 * Describes a thumbnail by its type, with an optional label and image URL.
 */
package lv.inbox.v2.webdav.data

data class Thumb(
    val type: ThumbType,
    val label: String? = null,
    val imageUrl: String? = null
)
