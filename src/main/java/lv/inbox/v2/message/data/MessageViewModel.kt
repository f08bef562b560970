/*
 * Holds the state of a single-message screen, turning MessageInteractor and TranslationRepository
 * calls into StateFlows and SharedFlows that the UI collects. Fetched messages and translations
 * are kept in maps keyed by MessageCacheKey, and each update replaces the whole map. Loading,
 * download and EML results set flags and write errorState, which most actions share, so the latest
 * failure overwrites any earlier one. Attachments are cached in the cache directory under a name
 * built from folder, UID, attachment id and name. Opening one either emits an
 * AttachmentOpenRequest for the cached file or downloads it first. Spam, block and not-spam
 * actions report through caller-supplied callbacks rather than state.
 */
package lv.inbox.v2.message.data

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.update
import lv.inbox.v2.message.MessageInteractor
import lv.inbox.v2.message.model.Attachment
import lv.inbox.v2.message.model.Message
import lv.inbox.v2.message.translation.TranslationRepository
import lv.inbox.v2.messagelist.util.DataState

@HiltViewModel
class MessageViewModel @Inject constructor(
    private val messageInteractor: MessageInteractor,
    private val translationRepository: TranslationRepository,
) : ViewModel() {
    /**
     * Fetched messages by folder and UID. Only onMessageFetched writes it, and translateMessage
     * searches it.
     */
    private val _messageState = MutableStateFlow<Map<MessageCacheKey, Message>>(mapOf())
    val messageState: StateFlow<Map<MessageCacheKey, Message>> = _messageState

    /**
     * Error text written by message loading, downloads, translation and EML loading. The empty
     * string is the value clearError resets it to.
     */
    private val _errorState = MutableStateFlow("")
    val errorState = _errorState.asStateFlow()

    /**
     * There is no replay, so an event emitted while nobody collects is lost. The one-slot buffer
     * lets tryEmit succeed without suspending when a collector is slow.
     */
    private val _openFileEvents = MutableSharedFlow<AttachmentOpenRequest>(extraBufferCapacity = 1)
    val openFileEvents = _openFileEvents.asSharedFlow()

    private val _downloadCompleted = MutableSharedFlow<File>(extraBufferCapacity = 1)
    val downloadCompleted = _downloadCompleted.asSharedFlow()

    private val _downloadedFile = MutableStateFlow<File?>(null)
    val downloadedFile = _downloadedFile.asStateFlow()

    /**
     * Translated HTML per message. It holds partial text while a translation runs and the final
     * text once it succeeds.
     */
    private val _translatedContent = MutableStateFlow<Map<MessageCacheKey, String>>(mapOf())
    val translatedContent = _translatedContent.asStateFlow()

    private val _isTranslating = MutableStateFlow(false)
    val isTranslating = _isTranslating.asStateFlow()

    private val _isDownloadingAttachment = MutableStateFlow(false)
    val isDownloadingAttachment = _isDownloadingAttachment.asStateFlow()

    private val _messageEmlState = MutableStateFlow<String?>(null)
    val messageEmlState = _messageEmlState.asStateFlow()

    private val _isLoadingEml = MutableStateFlow(false)
    val isLoadingEml = _isLoadingEml.asStateFlow()

    private fun messageKey(folder: String, msgUid: Long): MessageCacheKey = MessageCacheKey(folder, msgUid)

    private fun onMessageFetched(newMessage: Message) {
        val key = messageKey(newMessage.folder, newMessage.msguid.toLong())
        val current = _messageState.value
        // Returns early when the stored entry is == to the new message, so observers and the log
        // are not triggered again for an identical re-fetch.
        if (current[key] == newMessage) return
        Log.d(
            "MessageViewModel",
            "Fetched message folder=${newMessage.folder} msguid=${newMessage.msguid} " +
                "attachments=${
                    newMessage.attachments.joinToString(prefix = "[", postfix = "]") {
                        "{id=${it.id},name=${it.name},mime=${it.mime},href=${it.href}}"
                    }
                }"
        )
        // The new value is a copied map with the entry added or replaced, so the snapshot
        // collectors already hold never changes underneath them.
        _messageState.value = current.toMutableMap().apply { this[key] = newMessage }
    }

    fun clearError() {
        _errorState.value = ""
    }

    fun showError(message: String) {
        _errorState.value = message
    }

    fun getMessage(folderName: String, msgUid: Long) {
        // Each call starts its own collector, which runs until the interactor's flow completes or
        // the ViewModel is cleared.
        viewModelScope.launch {
            // An exception thrown by this flow is only logged; errorState is set only for error
            // states carried inside the flow.
            messageInteractor.getMessage(folderName, msgUid)
                .onStart { Log.d("MessageViewModel", "getMessage flow started for msguid=$msgUid") }
                .catch { throwable ->
                    Log.e("MessageViewModel", "getMessage error for msguid=$msgUid", throwable)
                }
                .collect { state ->
                    Log.d("MessageViewModel", "getMessage state received for msguid=$msgUid - isLoading=${state.isLoading}, hasData=${state.data != null}, hasError=${state.message != null}")
                    // Branch order matters: a state flagged as loading is treated only as loading,
                    // even if it also carries data or a message.
                    when {
                        state.isLoading -> {
                            Log.d("MessageViewModel", "Loading state for msguid=$msgUid")
                        }
                        state.data != null -> {
                            onMessageFetched(state.data)
                        }
                        state.message != null -> {
                            // Wraps the message in an error DataState and stores that state's
                            // message as text.
                            _errorState.value = DataState.error<Nothing>(state.message ?: "Unknown error").message.toString()
                        }
                    }
                }
        }
    }

    fun onAttachmentShowClickedByDownloadIt(attachment: Attachment, message: Message?, context: Context) {
        val msguid = message?.msguid ?: attachment.id
        val folder = message?.folder ?: ""
        // This name must be built exactly as in downloadAttachment, or the cached file is never
        // found and every tap downloads again. Example: folder "INBOX", msguid 42, attachment id 3
        // and name "a b.pdf" give "INBOX_42_3_a b.pdf", encoded as "INBOX_42_3_a+b.pdf". An empty
        // name becomes "file_3", and a null name becomes the text "null". Without a message, the
        // attachment id fills the UID slot and the folder is empty.
        val fileName = "${folder}_${msguid}_${attachment.id}_${attachment.name?.let { it.ifEmpty { "file_${attachment.id}" } }}".encodeURL()
        val targetFile = File(context.cacheDir, fileName)
        // A missing file starts a download with showFile set, so the open event is emitted only
        // once the download finishes.
        if (!targetFile.exists()) {
            downloadAttachment(message, attachment, context, true)
        } else {
            val req = AttachmentOpenRequest(targetFile, attachment.mime, attachment.name)
            _openFileEvents.tryEmit(req)
        }
    }

    /**
     * Downloads to the same cache path that onAttachmentShowClickedByDownloadIt checks. On success
     * it emits an open request when showFile is true, and otherwise a downloadCompleted event
     * carrying the file.
     */
    fun downloadAttachment(message: Message?, attachment: Attachment, context: Context, showFile: Boolean = false) {
        val msguid = message?.msguid ?: attachment.id
        val name = attachment.name?.let { it.ifEmpty { "file_${attachment.id}" } }
        val folder = message?.folder ?: ""
        val target = File(context.cacheDir, "${folder}_${msguid}_${attachment.id}_${name}".encodeURL())

        // With no href the call returns at once, setting no flag, event or error.
        val href = attachment.href ?: return
        // flowOn(Dispatchers.IO) runs the interactor flow, onEach and catch on IO threads.
        // launchIn ties the job to viewModelScope, so it is cancelled when the ViewModel is
        // cleared.
        messageInteractor.attachmentDownload(href, target)
            .onEach { dlState ->
                when {
                    dlState.isLoading -> {
                        _isDownloadingAttachment.value = true
                    }
                    dlState.data != null -> {
                        _isDownloadingAttachment.value = false
                        if(showFile) {
                            _openFileEvents.tryEmit(
                                AttachmentOpenRequest(
                                    dlState.data,
                                    attachment.mime,
                                    attachment.name
                                )
                            )
                        } else {
                            _downloadCompleted.tryEmit(dlState.data)
                        }
                    }
                    dlState.message != null -> {
                        _isDownloadingAttachment.value = false
                        Log.e("MessageViewModel", dlState.message)
                        _errorState.value = dlState.message
                    }
                }
            }
            .catch { e ->
                _isDownloadingAttachment.value = false
                // Thrown exceptions also clear the downloading flag, so the indicator does not
                // stay on after a failure.
                Log.e("MessageViewModel", "download error", e)
                _errorState.value = e.message ?: "Download failed"
            }
            .flowOn(Dispatchers.IO)
            .launchIn(viewModelScope)
    }

    /**
     * Enqueues the attachment as a public download.
     */
    fun downloadAttachmentWithDMToPublic(
        context: Context,
        folderName: String?,
        msgUid: Long?,
        href: String,
        name: String?,
        mime: String?
    ) {
        Log.d(
            "MessageViewModel",
            "Download requested folder=$folderName msguid=$msgUid name=$name mime=$mime href=$href"
        )
        // The returned id is only logged. No flow here is updated, so isDownloadingAttachment and
        // errorState do not follow this download.
        val id = messageInteractor.enqueueToPublicDownloadsDM(context, href = href, rawName = name, mimeHint = mime)
        Log.d("MessageViewModel", "Enqueued public download id=$id name=$name")
    }

    fun clearTranslation(folderName: String, msgUid: Long) {
        // update applies the change atomically; removing a key that is absent leaves the contents
        // as they were.
        _translatedContent.update { it.toMutableMap().apply { this.remove(messageKey(folderName, msgUid)) } }
    }

    /**
     * Start time of the last prewarm in epoch milliseconds; 0 lets the first call through.
     */
    private var lastPrewarmAt: Long = 0L
    fun prewarmTranslation() {
        val now = System.currentTimeMillis()
        // Allows at most one prewarm a minute. A call at 0 s runs, one at 30 s returns here, and
        // one at 61 s runs again.
        if (now - lastPrewarmAt < 60_000L) return
        lastPrewarmAt = now
        // runCatching drops any failure, so prewarming never writes errorState.
        viewModelScope.launch { runCatching { translationRepository.prewarm() } }
    }

    fun translateMessage(
        msgUid: Long,
        targetLang: String = "ru"
    ) {
        viewModelScope.launch {
            try {
                _isTranslating.value = true
                Log.d("MessageViewModel", "Starting translation for msguid=$msgUid")

                // Get the message
                val message = _messageState.value.values.firstOrNull { it.msguid.toLong() == msgUid }
                // The lookup above matches on UID alone across every cached folder, taking the
                // first match in map iteration order.
                if (message == null) {
                    Log.e("MessageViewModel", "Message not found for msguid=$msgUid")
                    _errorState.value = "Message not found"
                    _isTranslating.value = false
                    return@launch
                }

                val htmlContent = message.messageText
                if (htmlContent.isNullOrBlank()) {
                    Log.e("MessageViewModel", "Message text is empty for msguid=$msgUid")
                    _errorState.value = "No content to translate"
                    _isTranslating.value = false
                    return@launch
                }

                // The key uses the found message's folder, so translations land under the same
                // folder the message was cached under.
                val messageKey = messageKey(message.folder, msgUid)

                // Hide loading indicator immediately when we have content to show
                _isTranslating.value = false

                // Translate with progressive updates
                val result = translationRepository.translateHtmlContent(htmlContent, targetLang) { partialHtml ->
                    Log.d("MessageViewModel", "Progressive callback called, HTML length: ${partialHtml.length}")

                    // Update the displayed content immediately as chunks arrive
                    _translatedContent.value = _translatedContent.value.toMutableMap().apply { this[messageKey] = partialHtml }
                    Log.d("MessageViewModel", "Progressive update applied for msguid=$msgUid, map size: ${_translatedContent.value.size}")
                }

                // The final result overwrites the last partial text under the same key. On failure
                // any partial text stays in translatedContent, and only errorState changes.
                if (result.isSuccess) {
                    val finalHtml = result.getOrThrow()
                    Log.d("MessageViewModel", "Final translated HTML length: ${finalHtml.length}")
                    _translatedContent.value = _translatedContent.value.toMutableMap().apply { this[messageKey] = finalHtml }
                    Log.d("MessageViewModel", "Translation completed successfully for msguid=$msgUid, map size: ${_translatedContent.value.size}")
                } else {
                    Log.e("MessageViewModel", "Translation failed for msguid=$msgUid", result.exceptionOrNull())
                    _errorState.value = "Translation failed: ${result.exceptionOrNull()?.message ?: "Unknown error"}"
                }
            } catch (e: Exception) {
                // Also clears isTranslating for exceptions thrown before the flag was reset above.
                Log.e("MessageViewModel", "Translation error", e)
                _errorState.value = "Translation error: ${e.message}"
                _isTranslating.value = false
            }
        }
    }

    /**
     * Stores the raw EML text in messageEmlState and drives isLoadingEml. An exception thrown by
     * the flow clears the flag and fills errorState.
     */
    fun fetchMessageEml(folderName: String, msgUid: Long) {
        viewModelScope.launch {
            messageInteractor.getMessageEml(folderName, msgUid)
                .catch { e ->
                    _isLoadingEml.value = false
                    _errorState.value = e.message ?: "Unknown error"
                }
                .collect { state ->
                    when {
                        state.isLoading -> {
                            _isLoadingEml.value = true
                        }
                        state.data != null -> {
                            _isLoadingEml.value = false
                            _messageEmlState.value = state.data
                        }
                        state.message != null -> {
                            _isLoadingEml.value = false
                            _errorState.value = state.message ?: "Unknown error"
                        }
                    }
                }
        }
    }

    /**
     * Resets both EML fields so the next use starts with no old text and no spinner.
     */
    fun clearMessageEml() {
        _messageEmlState.value = null
        _isLoadingEml.value = false
    }

    /**
     * Outcomes go only to the callbacks, and errorState is not touched. Data true calls onSuccess,
     * and a message or a thrown exception calls onError. Data false with no message calls neither.
     */
    fun reportSpam(folderName: String, msgUid: Long, onSuccess: () -> Unit = {}, onError: (String) -> Unit = {}) {
        viewModelScope.launch {
            messageInteractor.reportSpam(folderName, msgUid)
                .catch { e ->
                    onError(e.message ?: "Unknown error")
                }
                .collect { state ->
                    when {
                        state.isLoading -> {
                            Log.d("MessageViewModel", "ReportSpam loading for msguid=$msgUid")
                        }
                        state.data == true -> {
                            onSuccess()
                        }
                        state.message != null -> {
                            onError(state.message ?: "Unknown error")
                        }
                    }
                }
        }
    }

    /**
     * Handles results with the same callback rules as reportSpam.
     */
    fun blockSender(folderName: String, msgUid: Long, onSuccess: () -> Unit = {}, onError: (String) -> Unit = {}) {
        viewModelScope.launch {
            messageInteractor.blockSender(folderName, msgUid)
                .catch { e ->
                    onError(e.message ?: "Unknown error")
                }
                .collect { state ->
                    when {
                        state.isLoading -> {
                            Log.d("MessageViewModel", "BlockSender loading for msguid=$msgUid")
                        }
                        state.data == true -> {
                            onSuccess()
                        }
                        state.message != null -> {
                            onError(state.message ?: "Unknown error")
                        }
                    }
                }
        }
    }

    /**
     * Handles results with the same callback rules as reportSpam.
     */
    fun notSpam(folderName: String, msgUid: Long, onSuccess: () -> Unit = {}, onError: (String) -> Unit = {}) {
        viewModelScope.launch {
            messageInteractor.notSpam(folderName, msgUid)
                .catch { e ->
                    onError(e.message ?: "Unknown error")
                }
                .collect { state ->
                    when {
                        state.isLoading -> {
                            Log.d("MessageViewModel", "NotSpam loading for msguid=$msgUid")
                        }
                        state.data == true -> {
                            onSuccess()
                        }
                        state.message != null -> {
                            onError(state.message ?: "Unknown error")
                        }
                    }
                }
        }
    }
}
