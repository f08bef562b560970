/*
 * Defines one stored message envelope: its sender and recipient lists, subject, dates, size,
 * flags, folder and attachment markers, kept as a Room row in the envelope table and also
 * serializable with kotlinx.serialization.
 */
package lv.inbox.v2.messagelist.model

import androidx.room.Entity
import androidx.room.Index
import kotlinx.serialization.Serializable

/**
 * The extra index leads with folder, while the primary key leads with msguid, so queries that
 * filter on folder, or on folder and msguid, can use an index.
 */
@Suppress("CanBeParameter", "MemberVisibilityCanBePrivate")
@Serializable
@Entity(
    tableName = "envelope",
    indices = [
        Index(
            value = ["folder", "msguid", "account"]
        )
    ],
    primaryKeys = ["msguid", "folder", "account"]
)
/**
 * A row is keyed by msguid within folder and account, so the same uid in two folders or two
 * accounts makes two rows.
 */
data class EnvelopeModel(
    val msgno: Int,
    val msguid: Long,
    val account: String? = null,
    val from: List<EmailAddress>,
    val to: List<EmailAddress>,
    val replyTo: List<EmailAddress>,
    val cc: List<EmailAddress>,
    val bcc: List<EmailAddress>,
    val subject: String,
    val date: String = "",
    val datetime: String = "",
    val recievedDate: String = "",
    val recievedDateTime: String = "",
    val size: Int,
    val flags: List<String>,
    val folder: String,
    val hasAttachments: Boolean,
    val hasBlockedImages: Boolean,
    val hasReferences: Boolean,
    val readReceipt: Boolean,
    val internalEmail: Boolean,
    val messageId: String = "",
    val references: List<String>,
    val promotion: Promotion? = null,
)
