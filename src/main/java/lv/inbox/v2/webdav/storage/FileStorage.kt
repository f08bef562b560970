/*
 * Suspend contract that stores a temporary file under a path string, then gets, moves or deletes
 * it by that path.
 */
package lv.inbox.v2.webdav.storage

import java.io.File
import lv.inbox.v2.webdav.data.ExistingFile

interface FileStorage {
    suspend fun save(tempFile: File, path: String, etag: String?): ExistingFile
    suspend fun delete(path: String)
    suspend fun move(fromPath: String, toPath: String)
    suspend fun get(path: String): ExistingFile?
}
