/*
 * Holds a composed mail's addresses, subject, body and attachments, and sorts the attachments by
 * type when built. The sorted lists back a derived attachment view, and setAttachment walks that
 * view to copy content-backed attachments into app storage, rewriting each one's uri in place.
 * Call setAttachment before relying on uris pointing at local files.
 */
package lv.inbox.v2.message.model

import android.content.Context
import android.net.Uri
import kotlinx.serialization.Serializable
import lv.inbox.mailapp.util.AndroidUtils
import lv.inbox.mailapp.util.FileUtils
import java.io.File
import java.io.IOException
import java.util.UUID

@Serializable
data class MessageData(
    val personalFrom: String?,
    val toInetAddress: List<InternetAddress>,
    val ccInetAddress: List<InternetAddress>,
    val bccInetAddress: List<InternetAddress>,
    val subject: String,
    val message: String,
    val attachments: List<ComposeAttachment>,
    val folder: String?,
    val msguid: Long,
    val attachemntNetwork: Int,
    val emailFrom: List<InternetAddress>?
) {
    var attachmentRefAdapters: List<AttachmentRefAdapter>
        private set
    var isFileComposeAttachmentAdapters: List<IsFileComposeAttachmentAdapter>
        private set

    /**
     * Each attachment is sorted once; one of neither adapter type is dropped, and one matching
     * both goes only to the reference list.
     */
    init {
        val attachmentRefAdapters = ArrayList<AttachmentRefAdapter>()
        val isFileComposeAttachmentAdapters = ArrayList<IsFileComposeAttachmentAdapter>()

        attachments.forEach {
            if (it is AttachmentRefAdapter) {
                attachmentRefAdapters.add(it)
            } else if (it is IsFileComposeAttachmentAdapter) {
                isFileComposeAttachmentAdapters.add(it)
            }
        }

        this.attachmentRefAdapters = attachmentRefAdapters
        this.isFileComposeAttachmentAdapters = isFileComposeAttachmentAdapters
    }

    /**
     * A fresh list is built on every read, reference adapters first, so order can differ from the
     * constructor's attachments.
     */
    val attachment: List<ComposeAttachment>
        get() {
            val all = ArrayList<ComposeAttachment>()
            attachmentRefAdapters.forEach {
                all.add(it)
            }
            isFileComposeAttachmentAdapters.forEach {
                all.add(it)
            }
            return all
        }

    fun setAttachment(context: Context) {
        if (AndroidUtils.isPostKitKat()) {
            //need to localise all the attachments of this mail
            attachment.forEach {
                val uri: Uri? = it.uri

                if (uri != null) {
                    val stringUri: String? = uri.toString()

                    // Uris starting with "/" or "file:" count as local and are kept.
                    if (stringUri == null || stringUri.startsWith("/") || stringUri.startsWith("file:")) {
                        //already saved local file
                        return@forEach  // nothing will be done
                    }
                    try {
                        val inputStream = context.contentResolver.openInputStream(uri)
                        if (inputStream != null) {
                            // Copies get random names, so repeated calls create new files instead
                            // of overwriting.
                            val dir = File(context.filesDir, "outbox-attachments")
                            dir.mkdirs()
                            val file = File(dir, UUID.randomUUID().toString())

                            FileUtils.toFile(inputStream, file)
                            val localUri = Uri.parse("file://" + file.absolutePath)


                            // The element is the same object held in the backing lists, so the new
                            // uri sticks to this message.
                            it.setUri(localUri)
                        }
                    } catch (ignore: IOException) {
                        // nothing will be done
                    } catch (ignore: SecurityException) {
                    }

                }
            }
        }
    }
}
