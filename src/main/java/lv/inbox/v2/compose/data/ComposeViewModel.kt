/*
 * Holds the compose screen's editable state as flows and Compose state, and turns it into an
 * outbox item. That state is filled from a replied, forwarded or drafted message, a mailto link,
 * or shared files. Recipients are chip lists inside EmailState, one per TO, CC and BCC, and the
 * class adds to them only through addChip, which drops an address already present regardless of
 * case. setMessage sets refFolder and refMsguid, which tie the queued item to the message it
 * answers or replaces. queue encodes a MessageData to JSON and stores it through
 * MessageInteractor. It then records non-draft recipients for autocomplete and enqueues a
 * SyncDataWorker.
 */
package lv.inbox.v2.compose.data

import android.accounts.Account
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import java.io.FileInputStream
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import lv.inbox.mailapp.R
import lv.inbox.mailapp.dal.contact.ContactDataSource
import lv.inbox.mailapp.rest.model.Contact
import lv.inbox.mailapp.sync.contacts.LocalAddressBook
import lv.inbox.v2.AppConfig
import lv.inbox.v2.compose.api.AliasSignatureService
import lv.inbox.v2.compose.model.Alias
import lv.inbox.v2.feedback.AttachmentScreenState
import lv.inbox.v2.folderlist.data.FolderUiBridge
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.message.MessageInteractor
import lv.inbox.v2.message.model.AttachmentRefAdapter
import lv.inbox.v2.message.model.ComposeAttachment
import lv.inbox.v2.message.model.InternetAddress
import lv.inbox.v2.message.model.IsFileComposeAttachmentAdapter
import lv.inbox.v2.message.model.Message
import lv.inbox.v2.message.model.MessageData
import lv.inbox.v2.messagelist.model.EmailAddress
import lv.inbox.v2.messagelist.model.Envelope
import lv.inbox.v2.outbox.data.OutboxItem
import lv.inbox.v2.outbox.model.OutboxModel
import lv.inbox.v2.settings.SettingsDataStore
import lv.inbox.v2.sync.contacts.data.LocalSentContact
import lv.inbox.v2.sync.contacts.data.LocalSentContactDao
import lv.inbox.v2.worker.SyncDataWorker
import timber.log.Timber

/**
 * State of the compose screen: sender, recipients, subject, body, signature, quoted reply and
 * attachments. Sending and saving a draft put the message in the outbox and start SyncDataWorker,
 * which posts it to the server.
 */
@HiltViewModel
class ComposeViewModel @Inject constructor(
    private val aliasSignatureApiService: AliasSignatureService,
    private val contactsProvider: ContactsProvider,
    private val accountManagerSingleton: AccountManagerSingleton,
    private val messageInteractor: MessageInteractor,
    private val contactDataSourceFactory: ContactDataSource.Factory,
    private val localAddressBookFactory: LocalAddressBook.Factory,
    private val folderUiBridge: FolderUiBridge,
    private val settingsDataStore: SettingsDataStore,
    private val localSentContactDao: LocalSentContactDao,
) : ViewModel() {

    /**
     * The only navigation event. onSaveDraftAndExit emits it after queuing finishes, so the screen
     * leaves only once the draft is stored.
     */
    sealed class NavEvent {
        object Back : NavEvent()
    }

    /**
     * extraBufferCapacity 1 lets emit return without waiting for a slow collector. With no
     * subscriber at all, a SharedFlow without replay drops the event.
     */
    private val _navEvents = MutableSharedFlow<NavEvent>(extraBufferCapacity = 1)
    val navEvents: SharedFlow<NavEvent> = _navEvents.asSharedFlow()

    /**
     * Holds a ComposeAction's action Int. setMessage, prepareMailTo and prepareMultipleShare
     * overwrite it; isReplyAction and createSend read it.
     */
    val _composeAction = MutableStateFlow(ComposeAction.NEW_MESSAGE.action)
    val composeAction: StateFlow<Int> = _composeAction.asStateFlow()

    // Text the editor starts with (a shared text, a draft's body); applied once by the editor.
    val _initialBodyText = MutableStateFlow("")

    /**
     * The editor's current HTML, signature markers included. hasContent strips the signature and
     * tags from it, and queue sends it as the body.
     */
    val _messageText = MutableStateFlow("")
    val messageText: StateFlow<String> = _messageText.asStateFlow()

    /**
     * setMessage turns this on for replies and forwards only.
     */
    val _replyFocusEnable = MutableStateFlow(false)
    val replyFocusEnable: StateFlow<Boolean> = _replyFocusEnable.asStateFlow()

    /**
     * The quoted header and original body that quote builds for replies and forwards.
     */
    val _replyHtmlText = MutableStateFlow("")
    val replyHtmlText: StateFlow<String> = _replyHtmlText.asStateFlow()

    /**
     * _signature is the server signature, where null means none. _signatureEditable receives the
     * user's edits through setSignatureText.
     */
    val _signature = MutableStateFlow<String?>(null)
    val _signatureEditable = MutableStateFlow("")
    private val _isSigFirst = MutableStateFlow(false)
    val isSigFirst: StateFlow<Boolean> = _isSigFirst.asStateFlow()
    /**
     * Kept as a string from the identity or from setSignatureId. addSignature parses it to an Int.
     */
    private var signatureId: String? = null

    /**
     * initAlias sets this synchronously, before the identities request is launched.
     */
    private val _accessToken = MutableStateFlow<String?>(null)
    val accessToken: StateFlow<String?> = _accessToken.asStateFlow()

    private val _subjectText = MutableStateFlow("")
    val subjectText: StateFlow<String> = _subjectText.asStateFlow()

    /**
     * Starts as an empty Alias and is replaced by the response in initAlias.
     */
    private val _alias = MutableStateFlow(Alias())
    val alias: StateFlow<Alias> = _alias.asStateFlow()
    /**
     * Null means not chosen yet. initAlias fills these from the default identity only while they
     * are null, so a sender set before the response arrives wins. queue falls back to the account
     * name when the address is null or blank.
     */
    private val _personalFrom = MutableStateFlow<String?>(null)
    val personalFrom: StateFlow<String?> = _personalFrom.asStateFlow()
    private val _fromMail = MutableStateFlow<String?>(null)
    val fromMail: StateFlow<String?> = _fromMail.asStateFlow()

    /**
     * Device contacts shown by the screen, possibly cut to a limit by interceptContacts.
     * _contactSuggestionList holds the current search hits and is cleared whenever a chip is
     * added.
     */
    private val _contactsList = MutableStateFlow<List<ContactChipData>>(emptyList())
    val contactsList: StateFlow<List<ContactChipData>> = _contactsList.asStateFlow()
    private val _contactSuggestionList = MutableStateFlow<List<ContactChipData>>(emptyList())
    val contactSuggestionList: StateFlow<List<ContactChipData>> = _contactSuggestionList.asStateFlow()

    /**
     * The chip lists and allEmailList inside this EmailState are changed in place. The EmailState
     * object itself is never replaced in this class.
     */
    private val _emailsState = mutableStateOf(EmailState())
    val emailsState: State<EmailState> = _emailsState

    /**
     * Keeps interceptContacts loads from overlapping. It is reset in finally, so a failed load
     * does not leave it set.
     */
    var isContactsSyncInProgress = false
        private set

    /**
     * Always reassigned with copy and a new list, so the mutableStateOf write notifies readers.
     */
    var attachmentState by mutableStateOf(AttachmentScreenState())

    /**
     * Set once the screen has been left. onSaveDraftAndExit checks it and then sets it, so a
     * second exit does not queue the draft again.
     */
    private var isOutOfComposeView = false
    // The message this one refers to (reply, forward, the draft being edited).
    private var refFolder: String? = null
    /**
     * -1 means no referenced message; queue passes the value on as msguid unchanged.
     */
    private var refMsguid: Long = -1L

    /**
     * Read anew on each access, so switching the active account changes where a message is queued.
     */
    val account: Account?
        get() = accountManagerSingleton.getActiveAccountOrNull()

    // The limit for all attachments of one message, counted in their mime-encoded size.
    val maxMessageSize: Long
        get() = AppConfig.maxMessageSize.toLong()

    fun setIsOutOfComposeView(value: Boolean) {
        isOutOfComposeView = value
    }

    /**
     * Emit on a MutableStateFlow never actually suspends; these setters are suspend only because
     * emit is declared that way.
     */
    suspend fun setMessageText(text: String) = _messageText.emit(text)

    suspend fun setReplyHtmlText(text: String) = _replyHtmlText.emit(text)

    suspend fun setSignatureText(text: String) = _signatureEditable.emit(text)

    suspend fun setSubject(text: String) = _subjectText.emit(text)

    fun setPersonalFrom(name: String?) {
        _personalFrom.value = name
    }

    fun setFromMail(email: String?) {
        _fromMail.value = email
    }

    fun setSignatureId(id: String?) {
        signatureId = id
    }

    /** Reads the identities, takes the default one's sender and signature, and the token. */
    fun initAlias() {
        // The token is read on the calling thread, before the request is launched.
        _accessToken.value = accountManagerSingleton.getAuthToken()
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val alias = aliasSignatureApiService.readAlias()
                _alias.value = alias
                // default_identity is used as an index into identities. A missing list or an
                // out-of-range index ends the work with only the alias stored.
                val identity = alias.identities?.getOrNull(alias.default_identity) ?: return@launch
                _isSigFirst.value = identity.isSigFirst
                if (_personalFrom.value == null) _personalFrom.value = identity.fullname
                if (_fromMail.value == null) _fromMail.value = identity.fromemail
                // Unlike the sender, this is overwritten unconditionally, so an id chosen earlier
                // through setSignatureId is replaced.
                signatureId = identity.signature_id
                // A reply gets the signature only where the identity asks for it.
                if (!isReplyAction() || identity.sig_on_reply != 0) {
                    // The action is read when the response arrives, so it depends on whether
                    // setMessage has already stored a reply action by then.
                    _signature.value = identity.signature
                }
            } catch (e: Exception) {
                // Any failure, network or parsing, is logged. The earlier sender and signature
                // stay as they were.
                Timber.tag(TAG).w(e, "Reading identities failed")
            }
        }
    }

    /** Puts the signature of the chosen signature id in place of the current one. */
    suspend fun addSignature() {
        // A null or non-numeric id such as "abc" clears the signature. A failed request keeps the
        // current signature.
        val id = signatureId?.toIntOrNull()
        if (id == null) {
            _signature.emit(null)
            return
        }
        try {
            _signature.emit(aliasSignatureApiService.signatureById(id).signature)
        } catch (e: Exception) {
            Timber.tag(TAG).w(e, "Reading signature $id failed")
        }
    }

    /**
     * Only REPLY and REPLY_ALL count, so a forward gets the identity's signature regardless of
     * sig_on_reply.
     */
    private fun isReplyAction(): Boolean = _composeAction.value == ComposeAction.REPLY.action ||
        _composeAction.value == ComposeAction.REPLY_ALL.action

    /**
     * Goes through addChip, so an address already among the TO chips is not added twice.
     */
    fun setToEmail(address: EmailAddress) {
        addChip(chipOf(address), EmailType.TO)
    }

    fun onTriggerEvents(event: EmailContactEvents) {
        when (event) {
            is EmailContactEvents.addEmailChip -> addChip(event.emailModel, event.emailType)
            is EmailContactEvents.removeEmailChip -> {
                // The list returned is the live state list, so removal edits the state directly.
                val chips = chipsOf(event.emailType)
                // Without a model the last chip goes, as a backspace in an empty field does.
                if (event.emailModel == null) {
                    if (chips.isNotEmpty()) chips.removeAt(chips.lastIndex)
                } else {
                    // Removal relies on ContactChipData equality, not on addChip's
                    // case-insensitive e-mail match.
                    chips.remove(event.emailModel)
                }
            }
            is EmailContactEvents.searchSuggestion -> viewModelScope.launch(Dispatchers.IO) {
                // A blank query clears the suggestions; any other query is capped at 10 matches.
                _contactSuggestionList.value =
                    if (event.query.isBlank()) emptyList() else checkContactSyncName(event.query, 10)
            }
        }
    }

    /**
     * Returns the list held by EmailState, not a copy, so callers change the state itself.
     */
    private fun chipsOf(type: EmailType) = when (type) {
        EmailType.TO -> _emailsState.value.toEmailChips
        EmailType.CC -> _emailsState.value.ccEmailChips
        EmailType.BCC -> _emailsState.value.bccEmailChips
    }

    private fun addChip(chip: ContactChipData, type: EmailType) {
        val chips = chipsOf(type)
        // Duplicates are judged by e-mail alone, ignoring case. Adding "X@Y" when "x@y" is present
        // changes nothing, even if the name differs.
        if (chips.none { it.contact.email.equals(chip.contact.email, ignoreCase = true) }) {
            chips.add(chip)
        }
        // Suggestions are cleared even when the chip was a duplicate and nothing was added.
        _contactSuggestionList.value = emptyList()
    }

    private fun chipOf(address: EmailAddress) =
        ContactChipData(contact = Contact(address.personal, address.address, ""))

    /**
     * Loads the device's contacts that have an e-mail address into contactsList (at most limit when
     * the list is still empty, all of them when force is set).
     */
    suspend fun interceptContacts(limit: Int, force: Boolean = false) {
        if (isContactsSyncInProgress) return
        // Without force, a list that is already loaded is kept, so repeated calls do no work.
        if (!force && _contactsList.value.isNotEmpty()) return
        isContactsSyncInProgress = true
        try {
            // Only the read runs on IO; the results are stored back on the caller's dispatcher.
            val contacts = withContext(Dispatchers.IO) { contactsProvider.getContactChipData() }
            // With limit 20 and 300 contacts, contactsList shows 20 unless force is set, while
            // allEmailList always gets all 300 for searching.
            _contactsList.value = if (force) contacts else contacts.take(limit)
            _emailsState.value.allEmailList.apply {
                clear()
                addAll(contacts)
            }
        } catch (e: SecurityException) {
            // A missing contacts permission leaves both lists unchanged. Other exceptions
            // propagate after finally has reset the flag.
            Timber.tag(TAG).w(e, "No access to contacts")
        } finally {
            isContactsSyncInProgress = false
        }
    }

    /** Device contacts and addresses written to before whose name or address holds the query. */
    suspend fun checkContactSyncName(query: String, limit: Int): List<ContactChipData> {
        // Keyed by the lower-cased address so each address appears once. Insertion order puts
        // device contacts ahead of sent-to addresses.
        val found = LinkedHashMap<String, ContactChipData>()
        (_emailsState.value.allEmailList.ifEmpty { _contactsList.value }).forEach {
            // Searches allEmailList, or contactsList while allEmailList is empty. Matching ignores
            // case on both address and name, and a null name never matches.
            if (it.contact.email.contains(query, true) || it.contact.name?.contains(query, true) == true) {
                found.putIfAbsent(it.contact.email.lowercase(), it)
            }
        }
        // Without an active account, only device contacts are searched.
        val account = account
        if (account != null) {
            // The DAO's limit caps its rows before the merge. putIfAbsent keeps the device
            // contact's name when both sources have the address.
            withContext(Dispatchers.IO) { localSentContactDao.search(account.name, query, limit) }.forEach {
                found.putIfAbsent(it.email.lowercase(), ContactChipData(contact = Contact(it.name, it.email, "")))
            }
        }
        // The merged map is cut to the limit again: 7 device hits and 5 different sent hits with
        // limit 10 yield 10.
        return found.values.take(limit)
    }

    /** Fills the screen from the message replied to, forwarded or continued as a draft. */
    suspend fun setMessage(message: Message, time: String, context: Context, action: Int) {
        // The action is stored first, so isReplyAction sees the new action from here on.
        _composeAction.emit(action)
        refFolder = message.folder
        // Together with refFolder, this is passed by queue into the outbox item.
        refMsguid = message.msguid.toLong()
        val own = account?.name
        when (action) {
            ComposeAction.REPLY.action, ComposeAction.REPLY_ALL.action -> {
                // Reply-To replaces From when present. Chips go through addChip, so a repeated
                // address appears only once.
                message.replyTo.ifEmpty { message.from }.forEach { addChip(chipOf(it), EmailType.TO) }
                if (action == ComposeAction.REPLY_ALL.action) {
                    // Reply-all leaves out the user's own address, compared with the account name
                    // regardless of case. With no active account, own is null and nobody is left
                    // out.
                    message.to.filterNot { it.address.equals(own, true) }.forEach { addChip(chipOf(it), EmailType.TO) }
                    message.cc.filterNot { it.address.equals(own, true) }.forEach { addChip(chipOf(it), EmailType.CC) }
                }
                // prefixed avoids stacking prefixes: "re: Hi" stays as it is, and "Hi" becomes
                // "Re: Hi".
                _subjectText.emit(prefixed("Re: ", message.subject))
                _replyHtmlText.emit(quote(context, message, time, action))
                _replyFocusEnable.emit(true)
            }
            ComposeAction.FORWARD.action -> {
                _subjectText.emit(prefixed("Fwd: ", message.subject))
                _replyHtmlText.emit(quote(context, message, time, action))
                // The original's attachments are added as references by folder and msguid, after
                // any already attached.
                attachmentState = attachmentState.copy(referencedAttachments(message))
                _replyFocusEnable.emit(true)
            }
            else -> {
                // Any other action continues a draft: all three recipient fields, the subject and
                // the body are taken over.
                message.to.forEach { addChip(chipOf(it), EmailType.TO) }
                message.cc.forEach { addChip(chipOf(it), EmailType.CC) }
                message.bcc.forEach { addChip(chipOf(it), EmailType.BCC) }
                _subjectText.emit(message.subject)
                // The editor adds the current signature to the body it starts with: the draft's own is left out.
                _initialBodyText.emit((message.messageText ?: "").replace(Regex("(<br><br>)?<!-- SIGNATURE_START -->.*?<!-- SIGNATURE_END -->", RegexOption.DOT_MATCHES_ALL), ""))
                attachmentState = attachmentState.copy(referencedAttachments(message))
            }
        }
    }

    /**
     * Existing attachments come first, then one reference for each attachment of the message.
     */
    private fun referencedAttachments(message: Message): MutableList<ComposeAttachment> =
        (attachmentState.composeAttachment + message.attachments.map {
            AttachmentRefAdapter(it, message.folder, message.msguid.toLong())
        }).toMutableList()

    private fun prefixed(prefix: String, subject: String) =
        if (subject.startsWith(prefix, ignoreCase = true)) subject else prefix + subject

    /**
     * first throws when no ComposeAction matches. Here it is reached only for REPLY, REPLY_ALL and
     * FORWARD.
     */
    private fun quote(context: Context, message: Message, time: String, action: Int): String {
        val title = context.getString(ComposeAction.entries.first { it.action == action }.resourceName)
        val from = message.from.joinToString(", ") { InternetAddress(it.address, it.personal).toUnicodeString() }
        val to = message.to.joinToString(", ") { InternetAddress(it.address, it.personal).toUnicodeString() }
        // The header fields are HTML-escaped, but the quoted body goes into the blockquote as it
        // is.
        val header = "---- $title ----<br>" +
            "${context.getString(R.string.from)}: ${escape(from)}<br>" +
            "${context.getString(R.string.date)}: ${escape(time)}<br>" +
            "${context.getString(R.string.to)}: ${escape(to)}<br>" +
            "${escape(message.subject)}<br>"
        return "$header<blockquote>${message.messageText ?: ""}</blockquote>"
    }

    /**
     * & is replaced first so the entities added for < and > are not escaped a second time. Quotes
     * are left as they are.
     */
    private fun escape(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    /** Opens compose for a mailto: link: recipients, subject and body from the link. */
    suspend fun prepareMailTo(uri: Uri) {
        _composeAction.emit(ComposeAction.SEND_TO.action)
        val raw = uri.toString()
        // Everything after the first colon: for "mailto:a@b?subject=Hi", part is "a@b?subject=Hi".
        val part = raw.substringAfter(':')
        // The addresses before '?' are URL-decoded, split on commas and trimmed, and empty pieces
        // are skipped.
        val addresses = Uri.decode(part.substringBefore('?'))
        addresses.split(',').map { it.trim() }.filter { it.isNotEmpty() }
            .forEach { addChip(ContactChipData(contact = Contact(null, it, "")), EmailType.TO) }
        // Without '?' the query is empty, and its single empty piece has no '=', so no fields are
        // set.
        val query = if (part.contains('?')) part.substringAfter('?') else ""
        query.split('&').filter { it.contains('=') }.forEach { pair ->
            val key = pair.substringBefore('=').lowercase()
            // Keys match regardless of case. Each value is decoded after splitting, so an encoded
            // & or = inside a value survives. Unknown keys are ignored, and for a repeated subject
            // or body the last one wins.
            val value = Uri.decode(pair.substringAfter('='))
            when (key) {
                "to" -> value.split(',').filter { it.isNotBlank() }
                    .forEach { addChip(ContactChipData(contact = Contact(null, it.trim(), "")), EmailType.TO) }
                "cc" -> value.split(',').filter { it.isNotBlank() }
                    .forEach { addChip(ContactChipData(contact = Contact(null, it.trim(), "")), EmailType.CC) }
                "bcc" -> value.split(',').filter { it.isNotBlank() }
                    .forEach { addChip(ContactChipData(contact = Contact(null, it.trim(), "")), EmailType.BCC) }
                "subject" -> _subjectText.emit(value)
                "body" -> _initialBodyText.emit(linkifyUrls(value))
            }
        }
    }

    /** Attaches shared files and marks the message as a share. */
    fun prepareMultipleShare(list: List<Uri>, context: Context) {
        // The action is set synchronously, but the attachments are added asynchronously.
        _composeAction.value = ComposeAction.SHARE.action
        onFilePathsListChange(list, context)
    }

    fun onFilePathsListChange(list: List<Uri>, context: Context) {
        // Streams are opened here on the caller's thread. Each attachment's update then runs in
        // viewModelScope, and all of them are appended in one assignment.
        val newAttachments = uriToAttachment(context, list)
        viewModelScope.launch {
            newAttachments.forEach {
                it.update(context)
            }
            // A new list is built so the copy is a new state value. A uri that failed to open is
            // simply absent from it.
            val updated = attachmentState.composeAttachment.toMutableList()
            updated.addAll(newAttachments)
            attachmentState = attachmentState.copy(updated)
        }
    }

    fun addVoiceAttachment(path: String, context: Context) {
        onFilePathsListChange(listOf(Uri.fromFile(File(path))), context)
    }

    private fun uriToAttachment(context: Context, uris: List<Uri>): List<ComposeAttachment> {
        val result = mutableListOf<ComposeAttachment>()
        for (uri in uris) {
            try {
                when (uri.scheme) {
                    // Name and size come from the provider's first row. Without a row, size stays
                    // -1 and the name falls back to the last path segment, then to "attachment".
                    ContentResolver.SCHEME_CONTENT -> {
                        var name: String? = null
                        var size = -1L
                        context.contentResolver.query(
                            uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null
                        )?.use { cursor ->
                            if (cursor.moveToFirst()) {
                                name = cursor.getString(0)
                                size = cursor.getLong(1)
                            }
                        }
                        // An unknown type falls back to application/octet-stream.
                        val mime = context.contentResolver.getType(uri) ?: "application/octet-stream"
                        result.add(
                            IsFileComposeAttachmentAdapter(
                                context.contentResolver.openInputStream(uri),
                                name ?: uri.lastPathSegment ?: "attachment",
                                size,
                                mime,
                                uri.toString()
                            )
                        )
                    }
                    // A null scheme is treated as a plain path. A null path skips this uri through
                    // continue.
                    ContentResolver.SCHEME_FILE, null -> {
                        val file = File(uri.path ?: continue)
                        // The MIME type is guessed from the file extension only.
                        val extension = MimeTypeMap.getFileExtensionFromUrl(file.name)
                        val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                            ?: "application/octet-stream"
                        // FileInputStream throws when the file cannot be opened; the catch below
                        // logs it and moves on.
                        result.add(
                            IsFileComposeAttachmentAdapter(
                                FileInputStream(file), file.name, file.length(), mime, Uri.fromFile(file).toString()
                            )
                        )
                    }
                    else -> Timber.tag(TAG).e("Invalid scheme: ${uri.scheme}")
                }
            } catch (e: Exception) {
                // One failing uri does not stop the rest from being attached.
                Timber.tag(TAG).w(e, "Attaching $uri failed")
            }
        }
        return result
    }

    fun isValidAttachmentSize(): Boolean = isValidAttachmentSize(attachmentState.composeAttachment)

    /** Whether the attachments, mime-encoded, stay under the message size limit. */
    fun isValidAttachmentSize(attachments: List<ComposeAttachment>): Boolean =
        attachments.sumOf { it.mimeSize() } < maxMessageSize

    /** Deletes the copy of a removed attachment kept in the app's own storage. */
    fun deleteStagedAttachmentFile(context: Context, attachment: ComposeAttachment) {
        // Only file: URIs are considered; content URIs and attachments without a uri are left
        // alone.
        val path = attachment.uri?.takeIf { it.scheme == ContentResolver.SCHEME_FILE }?.path ?: return
        val file = File(path)
        // Canonical paths resolve symlinks and '..', so deletion happens only when the parent path
        // starts with filesDir's path.
        if (file.parentFile?.canonicalPath?.startsWith(context.filesDir.canonicalPath) == true) {
            file.delete()
        }
    }

    /** Puts the message in the outbox and starts the worker that sends it. */
    suspend fun createSend(context: Context) {
        // Uses the action in effect now, so a reply is queued with the answered flag.
        queue(context, _composeAction.value)
    }

    /** Keeps what was written as a draft, unless nothing was, and goes back. */
    fun onSaveDraftAndExit(context: Context) {
        viewModelScope.launch {
            // Nothing is queued when the screen was already left or nothing was written. The back
            // event is emitted either way.
            if (!isOutOfComposeView && hasContent()) {
                queue(context, ComposeAction.DRAFT.action)
            }
            isOutOfComposeView = true
            _navEvents.emit(NavEvent.Back)
        }
    }

    /**
     * Content counts as present if there is any recipient, a non-blank subject, an attachment, or
     * text left after removing the marked signature and all tags. A body of only "<p></p>" plus a
     * signature counts as empty.
     */
    private fun hasContent(): Boolean {
        val state = _emailsState.value
        return state.toEmailChips.isNotEmpty() || state.ccEmailChips.isNotEmpty() ||
            state.bccEmailChips.isNotEmpty() || _subjectText.value.isNotBlank() ||
            attachmentState.composeAttachment.isNotEmpty() ||
            _messageText.value.replace(Regex("<!-- SIGNATURE_START -->.*?<!-- SIGNATURE_END -->", RegexOption.DOT_MATCHES_ALL), "")
                .replace(Regex("<[^>]*>"), "").isNotBlank()
    }

    private suspend fun queue(context: Context, action: Int) {
        // Without an active account nothing is queued and no error is raised.
        val account = account ?: return
        val state = _emailsState.value
        val to = state.toEmailChips.map { it.toAddress() }
        val cc = state.ccEmailChips.map { it.toAddress() }
        val bcc = state.bccEmailChips.map { it.toAddress() }
        // The chosen address, or the account name when it is null or blank.
        val from = listOf(InternetAddress(_fromMail.value?.takeIf { it.isNotBlank() } ?: account.name))
        // The message answered or forwarded, or the draft this one replaces.
        val folder = refFolder
        val msguid = refMsguid
        // attachemntNetwork counts the attachments whose isLocal is false.
        val payload = MessageData(
            personalFrom = _personalFrom.value,
            toInetAddress = to,
            ccInetAddress = cc,
            bccInetAddress = bcc,
            subject = _subjectText.value,
            message = _messageText.value,
            attachments = attachmentState.composeAttachment.toList(),
            folder = folder,
            msguid = msguid,
            attachemntNetwork = attachmentState.composeAttachment.count { !it.isLocal },
            emailFrom = from,
        )
        // Runs on IO and finishes before the payload is encoded below.
        withContext(Dispatchers.IO) { payload.setAttachment(context) }
        // Replies mark the original as answered and forwards mark it as forwarded. Other actions,
        // drafts included, set no flag.
        val flag = when (action) {
            ComposeAction.REPLY.action, ComposeAction.REPLY_ALL.action -> Envelope.FLAG_ANSWERED
            ComposeAction.FORWARD.action -> Envelope.FLAG_FORWARDED_ON_SEND
            else -> null
        }
        // One serializer encodes both the recipient list and the sender list for the envelope
        // columns.
        val addresses = ListSerializer(InternetAddress.serializer())
        // The item starts queued, with no tries, no error and sendOn 0.
        val item = OutboxModel(
            account = account.name,
            action = action,
            flag = flag,
            payload = Json.encodeToString(payload),
            envSubject = payload.subject,
            envTo = Json.encodeToString(addresses, to),
            datetime = System.currentTimeMillis(),
            triesCount = 0,
            status = OutboxItem.STATUS_QUEUED,
            lastError = null,
            sendOn = 0,
            folder = folder,
            msgUid = msguid,
            attachmentDataNetwork = payload.attachemntNetwork,
            hasAttachment = payload.attachments.isNotEmpty(),
            fromEmail = Json.encodeToString(addresses, from),
            sendErrorCode = null,
            sendErrorMessage = null,
        )
        // collect waits until the save flow completes, so the worker is enqueued only after the
        // item is stored.
        messageInteractor.saveMessage(item).collect { }
        // Drafts do not feed autocomplete; queued messages record recipients from all three
        // fields.
        if (action != ComposeAction.DRAFT.action) rememberRecipients(account, to + cc + bcc)
        // Each call enqueues a separate one-time worker, marked as message work through its input
        // data.
        WorkManager.getInstance(context).enqueue(
            OneTimeWorkRequestBuilder<SyncDataWorker>()
                .setInputData(workDataOf(SyncDataWorker.MESSAGE_ACTION to true))
                .build()
        )
    }

    // Addresses written to are offered by autocomplete later.
    private suspend fun rememberRecipients(account: Account, addresses: List<InternetAddress>) =
        withContext(Dispatchers.IO) {
            // One upsert per address on IO, in recipient order, all under the active account's
            // name.
            addresses.forEach {
                localSentContactDao.upsert(LocalSentContact(account = account.name, email = it.address, name = it.personal))
            }
        }

    /**
     * A blank name, or one equal to the address, is dropped, so the address is not also shown as
     * its own display name.
     */
    private fun ContactChipData.toAddress() =
        InternetAddress(contact.email, contact.name?.takeIf { it.isNotBlank() && it != contact.email })

    companion object {
        private const val TAG = "ComposeViewModel"
    }
}
