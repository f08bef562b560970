/*
 * Keeps the attachments and text for a feedback screen, then builds and sends them as one
 * multipart message. onFilePathsListChange turns picked URIs into attachments, each holding an
 * open input stream. It then appends them to a copy of the list and reassigns the Compose state.
 * attachmentSize and isValidAttachmentSize check the total against a 50 MiB limit. sendFeedback
 * reads every stream into the form, adds app, device and Android details, resets the state and
 * passes the form to onFeedbackSend, which runs MessageInteractor's flow in viewModelScope.
 */
package lv.inbox.v2.feedback

import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.OpenableColumns
import android.util.Log

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders

import java.io.File
import java.io.FileInputStream

import javax.inject.Inject
import lv.inbox.v2.message.model.Address
import lv.inbox.v2.message.model.InternetAddress

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

import lv.inbox.v2.message.MessageInteractor
import lv.inbox.v2.message.model.ComposeAttachment
import lv.inbox.v2.message.model.IsFileComposeAttachmentAdapter

import timber.log.Timber

@HiltViewModel
class AttachmentViewModel @Inject constructor(
    private val messageInteractor: MessageInteractor
) : ViewModel() {

    /**
     * The state is always replaced with a new instance rather than edited in place, so Compose
     * sees each change as a new value.
     */
    var state by mutableStateOf(AttachmentScreenState())

    // 50 MiB
    val maxMessageSize: Long
        get() = 50L * 1024L * 1024L

    var feedbackMessage by mutableStateOf("")

    /**
     * Conversion runs on the calling thread before the coroutine starts; if it returns null,
     * nothing is added.
     */
    fun onFilePathsListChange(list: List<Uri>, context: Context) {
        val newAttachments = uriToAttachment(context, list)
        viewModelScope.launch {
            // Every new attachment is updated before any of them reaches the state, so the list is
            // published once, with all of them.
            newAttachments?.forEach {
                it.update(context)
            }
            // Works on a copy of the state as it is now, so the current state's list is never
            // changed before reassignment.
            val updatedAttachments = state.composeAttachment.toMutableList()
            newAttachments?.let { updatedAttachments.addAll(it) }
            state = state.copy(updatedAttachments)
        }
    }

    fun isValidAttachmentSize(): Boolean {
        // The comparison is strict: a total of exactly 52,428,800 bytes (50 × 1024 × 1024) counts
        // as too large.
        return attachmentSize() < maxMessageSize
    }

    fun attachmentSize(): Long {
        return state.composeAttachment.sumOf { it.size }
    }

    private fun uriToAttachment(
        context: Context,
        uriList: List<Uri>
    ): MutableList<ComposeAttachment>? {

        // Results collect here and are returned only if every URI converts; one failure discards
        // the whole batch.
        val listAttachments = mutableListOf<ComposeAttachment>()

        try {
            for (uri in uriList) {
                Timber.tag(TAG).d("ATTACH URI: $uri")
                when (uri.scheme) {
                    ContentResolver.SCHEME_CONTENT -> {
                        var name: String? = null
                        // -1 means the size is unknown, and it stays that way if neither the query
                        // nor the file descriptor supplies a size.
                        var size: Long = -1

                        // A null cursor or an empty result leaves the defaults in place.
                        context.contentResolver.query(
                            uri,
                            arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE),
                            null,
                            null,
                            null
                        )
                            ?.use { cursor ->
                                if (cursor.moveToFirst()) {
                                    // Column indexes follow the projection order: 0 is the display
                                    // name and 1 is the size.
                                    name = cursor.getString(0)
                                    size = cursor.getInt(1).toLong()
                                }
                            }

                        if (name == null)
                            name = uri.lastPathSegment

                        // The descriptor length wins when it is non-negative. A null descriptor
                        // fails at it!!, and that failure is logged and ignored, keeping the
                        // earlier size.
                        try {
                            context.contentResolver.openAssetFileDescriptor(uri, "r").use {
                                val length = it!!.length
                                if (length >= 0) size = length
                                it.close()
                            }
                        } catch (e: Exception) {
                            Timber.tag(TAG).e(e, e.message)
                        }

                        // This stream stays open inside the attachment until sendFeedback reads
                        // it, or until closeStreams closes it.
                        val attachmentSource = context.contentResolver.openInputStream(uri)
                        val mimeType = context.contentResolver.getType(uri)
                        Timber.tag(TAG)
                            .d("IsFileComposeAttachmentAdapter(is, $name, $size, $mimeType, $uri)")
                        // If the name or MIME type is still null, the !! throws, and the outer
                        // catch drops the batch.
                        val newAttach =
                            IsFileComposeAttachmentAdapter(
                                attachmentSource,
                                name!!,
                                size,
                                mimeType!!,
                                uri.toString()
                            )
                        listAttachments.add(newAttach)
                    }

                    ContentResolver.SCHEME_FILE -> {
                        // A missing or unreadable file makes FileInputStream throw, which the
                        // outer catch handles.
                        val file = File(uri.path)
                        val attachmentSource = FileInputStream(file)
                        val name: String = file.name
                        val size = file.length()
                        val mimeType =
                            IsFileComposeAttachmentAdapter.getMimeType(
                                file
                            )
                        val newAttach =
                            IsFileComposeAttachmentAdapter(
                                attachmentSource,
                                name,
                                size,
                                mimeType,
                                Uri.fromFile(file).toString()
                            )
                        listAttachments.add(newAttach)
                    }

                    else -> {
                        // Any other scheme, such as http, aborts the whole list: streams opened so
                        // far are closed and null is returned.
                        Log.e(TAG, "Invalid schema recieved: " + uri.scheme)
                        closeStreams(listAttachments)
                        return null
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception while converting is handled the same way as an unknown scheme.
            Log.e(TAG, e.message, e)
            closeStreams(listAttachments)
            return null
        }

        return listAttachments
    }

    /**
     * A failure to close one stream is logged, and closing carries on with the rest.
     */
    private fun closeStreams(attachments: List<ComposeAttachment>) {
        attachments.forEach { attachment ->
            try {
                attachment.inputStream?.close()
            } catch (e: Exception) {
                Log.e(TAG, e.message, e)
            }
        }
    }

    fun sendFeedback(context: Context, feedbackMessage: String) {
        // If building the form fails, the error is logged and the state and text are left
        // unchanged, because the reset comes only after the form is built.
        runCatching {
            // Stays "unknown" if the package lookup fails.
            var appVersion = "unknown"
            try {
                // API 33 and above use the PackageInfoFlags overload; older versions fall back to
                // the int-flags overload.
                val info: PackageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.packageManager.getPackageInfo(
                        context.applicationInfo.packageName,
                        PackageManager.PackageInfoFlags.of(0),
                    )
                } else {
                    @Suppress("DEPRECATION")
                    context.packageManager.getPackageInfo(context.applicationInfo.packageName, 0)
                }
                val versionCode = PackageInfoCompat.getLongVersionCode(info)
                val versionName = info.versionName ?: ""
                // For example, versionName "2.1" with code 45 gives "2.1 (45)"; an empty name
                // gives just "(45)".
                appVersion = buildString {
                    if (versionName.isNotEmpty()) {
                        append(versionName)
                    }
                    if (versionName.isNotEmpty()) {
                        append(" ")
                    }
                    append("($versionCode)")
                }
            } catch (e: Exception) {
                Log.e(TAG, e.message, e)
            }

            // The trim removes the stray space if the manufacturer or model is empty.
            val deviceName = (Build.MANUFACTURER + " " + Build.MODEL).trim()

            // A blank RELEASE falls back to CODENAME; for example, release 14 on SDK 34 gives "14
            // (SDK 34)".
            val androidVersion: String =
                "${Build.VERSION.RELEASE?.takeUnless { it.isBlank() } ?: Build.VERSION.CODENAME} (SDK ${Build.VERSION.SDK_INT})"

            // The body is sent as HTML (see texttype), so "a\nb" becomes "a<br>b".
            val initialMessage = feedbackMessage.replace("\n", "<br>")

            val additionalInfo = "App version: $appVersion<br>" +
                    "Device: $deviceName<br>" +
                    "Android: $androidVersion"

            // This local shadows both the parameter and the property. It holds the user text, a
            // blank line, then the device details.
            val feedbackMessage = "$initialMessage<br><br>$additionalInfo"

            val compositionData = MultiPartFormDataContent(
                formData {
                    // Recipients go out as indexed fields to[0], to[1] and so on, each in its
                    // encoded form.
                    arrayOf<Address>(InternetAddress("feedback@company.example"))
                        .forEachIndexed { index, mailAddress ->
                            append(
                                "to[$index]",
                                mailAddress.toEncodedString(),
                            )
                        }
                    //subject
                    run {
                        append("subject", "Android Native Application Feedback, $appVersion")
                    }
                    append(
                        "message",
                        feedbackMessage // replace newline with <br> to retain newlines
                    )
                    append(
                        "texttype",
                        "HTML"
                    )

                    //attachments
                    run {
                        // Each stream is read fully into memory and closed by use, so an
                        // attachment can be sent only once. Attachments with no stream are
                        // skipped.
                        state.composeAttachment.forEachIndexed { _, attachment ->
                            attachment.inputStream?.use { stream ->
                                val data = stream.readBytes()
                                val headers = Headers.build {
                                    // Each part is keyed "attachment", but its Content-Disposition
                                    // names the field "files" and carries the original file name.
                                    // Its type is set to generic binary.
                                    append(
                                        HttpHeaders.ContentDisposition,
                                        """form-data; name="files"; filename="${attachment.name}""""
                                    )
                                    append(HttpHeaders.ContentType, ContentType.Application.OctetStream.toString())
                                }
                                append(
                                    key = "attachment",
                                    value = data,
                                    headers = headers
                                )

                            }
                        }
                    }
                },
            )

            // reset state
            state = AttachmentScreenState()
            // Both the attachments and the text are cleared before sending starts, so the screen
            // empties even though the send finishes asynchronously.
            this.feedbackMessage = ""

            onFeedbackSend(compositionData)
        }.onFailure { e ->
            e.message?.let {
                Log.e(TAG, "FaMailerRequestBuildere: $it")
            }
        }
    }

    /**
     * The flow is collected in viewModelScope, so collection stops if the ViewModel is cleared. No
     * response is stored in the state.
     */
    fun onFeedbackSend(content: MultiPartFormDataContent) {
        messageInteractor
            .sendMessage(content)
            .onEach { response ->
                response.message
            }
            .launchIn(viewModelScope)
    }

    companion object {
        /**
         * Shared tag for both the Timber and Log calls in this class.
         */
        const val TAG = "AttachmentViewModel"
    }
}
