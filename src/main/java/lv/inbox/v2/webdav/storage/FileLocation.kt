/*
 * Pairs a path's hex digest with its final segment.
 */
package lv.inbox.v2.webdav.storage

internal data class FileLocation(val hash: String, val fileName: String)
