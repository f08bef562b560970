/*
 * Holds one file upload's snapshot: source and destination paths, progress from 0.0, status from
 * PENDING, and optional error, work UUID, MIME type and account.
 */
package lv.inbox.v2.webdav.data

import java.util.UUID

data class FileUploadState(
    val id: String,
    val fileName: String,
    val filePath: String,
    val destinationPath: String,
    val progress: Double = 0.0,
    val status: UploadStatus = UploadStatus.PENDING,
    val errorMessage: String? = null,
    val workId: UUID? = null,
    val mimeType: String? = null,
    val accountName: String? = null
)
