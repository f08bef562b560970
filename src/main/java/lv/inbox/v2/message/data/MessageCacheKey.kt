/*
 * Identifies a cached message by folder and numeric UID; both fields decide equality.
 */
package lv.inbox.v2.message.data

data class MessageCacheKey(val folder: String, val msgUid: Long)
