/*
 * Sealed, serializable base for attachments in a message being composed, so that kotlinx
 * serialization can handle its subclasses polymorphically.
 */
package lv.inbox.v2.message.model

import android.content.Context
import android.net.Uri
import java.io.InputStream
import kotlinx.serialization.Serializable

@Serializable
sealed class ComposeAttachment() {
    // attachment name
    abstract val name: String
    abstract val displayName: String
    abstract val mime: String
    abstract val size: Long
    abstract fun mimeSize(): Long

    abstract val id: Int
    abstract val folder: String
    abstract val msguid: Long
    abstract val href: String
    abstract val inputStream: InputStream?
        get
    abstract val uri: Uri?
        get

    /**
     * Callers can use these flags to tell attachments with local content from references to stored
     * ones; AttachmentRefAdapter reports false and true.
     */
    abstract val isLocal: Boolean
    abstract val isRef: Boolean
    abstract fun update(context: Context)
    abstract fun setUri(updatedUri: Uri)

    companion object {
        const val MIME_RATIO = 0.37 // ratio used to estimate the mime-encoded size
    }
}
