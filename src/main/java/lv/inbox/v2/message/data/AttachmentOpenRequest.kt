/*
 * Pairs a downloaded file with the MIME type and display name used to open it.
 */
package lv.inbox.v2.message.data

import java.io.File

data class AttachmentOpenRequest(val file: File, val mime: String?, val name: String?)
