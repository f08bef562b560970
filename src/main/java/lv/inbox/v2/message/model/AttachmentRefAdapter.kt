/*
 * Adapts an existing Attachment, located by folder and msguid, to ComposeAttachment by forwarding
 * its name, mime, size, id and href, with null text fields turned into empty strings. It carries
 * no content of its own: uri and inputStream are null, update and setUri do nothing, isLocal is
 * false and isRef is true.
 */
package lv.inbox.v2.message.model

import android.content.Context
import android.net.Uri
import java.io.InputStream
import kotlinx.serialization.Serializable

@Serializable
class AttachmentRefAdapter(
    private val attachment: Attachment,
    override val folder: String,
    override val msguid: Long,
) : ComposeAttachment() {

    override val name: String
        get() = attachment.nameFs

    override val displayName: String
        get() = attachment.name ?: ""

    override val mime: String
        get() = attachment.mime ?: ""

    override val size: Long
        get() = attachment.size()

    /**
     * The size estimate comes from the wrapped attachment, using the shared MIME_RATIO from
     * ComposeAttachment.
     */
    override fun mimeSize() = attachment.mimeSize(MIME_RATIO)

    override val id: Int
        get() = attachment.id

    override val href: String
        get() = attachment.href ?: ""

    override val uri: Uri?
        get() = null

    override val inputStream: InputStream?
        get() = null

    override fun update(context: Context) {
    }

    override val isLocal: Boolean
        get() = false

    override fun setUri(updatedUri: Uri) {
    }

    override val isRef: Boolean
        get() = true
}
