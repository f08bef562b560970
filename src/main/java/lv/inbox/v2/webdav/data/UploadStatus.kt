/*
 * Enumerates the stages an upload reports; FileUploadState starts at PENDING.
 */
package lv.inbox.v2.webdav.data

enum class UploadStatus {
    PENDING,
    UPLOADING,
    COMPLETED,
    FAILED
}
