/*
 * Backs a WebDAV file browser screen. It keeps one BrowserState flow that the UI observes; actions
 * read that state, call WebDavClient, FileStorage or ThumbResolver inside viewModelScope, and
 * write back a copied state. Before each listing, the folder is forced under "/<active account>/",
 * so a folder left over from another account is replaced by that account's root. Uploads and
 * downloads run as WorkManager one-time jobs that need a connected network. Their work ids are
 * kept in path-keyed maps and in FileUploadState entries, and WorkInfo flows feed progress,
 * completion and failure back into the state.
 */
package lv.inbox.v2.webdav.viewmodel

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.text.DecimalFormat
import java.util.UUID
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlin.math.log10
import kotlin.math.pow
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import lv.inbox.mailapp.R
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.webdav.data.FileSortType
import lv.inbox.v2.webdav.data.FileUploadState
import lv.inbox.v2.webdav.data.Thumb
import lv.inbox.v2.webdav.data.ThumbResolver
import lv.inbox.v2.webdav.data.UploadStatus
import lv.inbox.v2.webdav.data.WebDavItem
import lv.inbox.v2.webdav.network.WebDavClient
import lv.inbox.v2.webdav.network.WebDavException
import lv.inbox.v2.webdav.storage.FileStorage
import lv.inbox.v2.webdav.worker.FileDownloadWorker
import lv.inbox.v2.webdav.worker.FileUploadWorker

/**
 * Hilt supplies the application context rather than an Activity, which is why every intent started
 * from this class carries FLAG_ACTIVITY_NEW_TASK.
 */
@HiltViewModel
class WebDavViewModel @Inject constructor(
    @ApplicationContext internal val context: Context,
    internal val client: WebDavClient,
    internal val thumbResolver: ThumbResolver,
    internal val storage: FileStorage,
) : ViewModel() {

    /**
     * One WorkManager instance, built from the application context, is used for every enqueue,
     * cancel, observe and prune call below, so all jobs share one work database.
     */
    private val workManager = WorkManager.getInstance(context)
    /**
     * Holds the running search coroutine so that updateSearch can cancel the previous search
     * before starting a new one; only the search for the latest text gets to finish and write its
     * results.
     */
    private var searchJob: Job? = null

    /**
     * The starting folder, at path "/". openParent compares against its path so it never climbs
     * above the root, and it stays the current folder until an account name normalizes it.
     */
    private val rootItem = WebDavItem(
        name = "",
        isDirectory = true,
        path = "/",
        contentType = null,
        lastModified = Clock.System.now(),
        creationDate = null,
    )

    /**
     * Every write replaces the whole BrowserState through copy. It is internal, so code in the
     * same module that is given this view model can reach it.
     */
    internal val _state = MutableStateFlow(
        BrowserState(
            currentFolder = rootItem,
            username = "",
        )
    )
    val state: StateFlow<BrowserState> = _state.asStateFlow()

    /**
     * Keyed by remote item path. An entry means a download job is in flight; download() refuses a
     * second job for the same path until success, failure or cancelDownload removes the entry.
     */
    internal val downloadWorkIds = mutableMapOf<String, UUID>()
    /**
     * Keyed by destination path. A second upload to the same path overwrites the earlier work id
     * here, while its FileUploadState keeps its own workId.
     */
    internal val uploadWorkIds = mutableMapOf<String, UUID>()

    /**
     * Moves the current folder under "/<username>/". The listed items survive only if the path did
     * not change; otherwise they are cleared so another account's files don't stay on screen.
     * Search results and any error are always cleared. Example: current "/alice/docs/" with "bob"
     * becomes "/bob/" with an empty item list.
     */
    fun setUsername(username: String) {
        val currentPath = _state.value.currentFolder.path
        val normalizedFolder = normalizeFolderForUsername(_state.value.currentFolder, username)
        _state.value = state.value.copy(
            currentFolder = normalizedFolder,
            items = if (normalizedFolder.path == currentPath) state.value.items else emptyList(),
            searchResults = emptyList(),
            errorMessage = null,
            username = username,
        )
    }

    private val openFileJobs = mutableMapOf<String, Job>()
    /**
     * Shared path for local-file uploads. A PENDING entry is added before the job is built, so the
     * UI shows the upload at once; then the job is enqueued and its WorkInfo flow is collected for
     * as long as the view model lives.
     */
    private fun proceedWithUpload(
        file: File,
        mimeType: String,
        checkExists: Boolean = true,
    ) {
        // This assumes the folder path ends with "/", as every folder path built in this class
        // does; for example "/alice/docs/" + "a.pdf" gives "/alice/docs/a.pdf".
        val destinationPath = state.value.currentFolder.path + file.name
        val uploadId = UUID.randomUUID().toString()
        // Null when no account is active; in that case the entry has no account and the job gets
        // no account tag.
        val currentUser = AccountManagerSingleton.getActiveAccount()?.name

        Log.d("WebDavViewModel", "proceedWithUpload: Starting upload for ${file.name}")

        addUploadState(
            FileUploadState(
                id = uploadId,
                fileName = file.name,
                filePath = file.absolutePath,
                destinationPath = destinationPath,
                progress = 0.0,
                status = UploadStatus.PENDING,
                accountName = currentUser
            )
        )

        Log.d("WebDavViewModel", "uploadFile: Added uploadState, total states: ${state.value.uploadStates.size}")

        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // These string keys are what FileUploadWorker receives. A local upload sends file_path,
        // whereas the URI variant sends uri and file_name instead.
        val inputData = Data.Builder()
            .putString("file_path", file.absolutePath)
            .putString("destination_path", destinationPath)
            .putString("mime_type", mimeType)
            .putBoolean("check_exists", checkExists)
            .build()

        // restoreActiveUploads queries the "upload" tag, uses "upload_<name>" as a fallback
        // destination, and reads "account_<name>" back as the entry's account name.
        val uploadWork = OneTimeWorkRequestBuilder<FileUploadWorker>()
            .setConstraints(constraints)
            .setInputData(inputData)
            .addTag("upload")
            .addTag("upload_${file.name}")
            .apply {
                if (currentUser != null) {
                    addTag("account_$currentUser")
                }
            }
            .build()

        // The work id is stored in the path map and in the upload entry before enqueueing, so
        // cancelUpload can find the job even if it starts right away.
        uploadWorkIds[destinationPath] = uploadWork.id
        updateUploadStateWorkId(uploadId, uploadWork.id)
        workManager.enqueue(uploadWork)

        // Updates from the job go through ProceedWithUploadCollector, which is given this view
        // model, the destination path and the upload id so it can address this entry.
        viewModelScope.launch {
            workManager.getWorkInfoByIdFlow(uploadWork.id).collect(ProceedWithUploadCollector(this@WebDavViewModel, destinationPath, uploadId))
        }
    }

    private fun proceedWithUploadFromUri(
        uri: Uri,
        fileName: String,
        mimeType: String,
        checkExists: Boolean = true,
    ) {
        val destinationPath = state.value.currentFolder.path + fileName
        val uploadId = UUID.randomUUID().toString()
        val currentUser = AccountManagerSingleton.getActiveAccount()?.name

        Log.d("WebDavViewModel", "proceedWithUploadFromUri: Starting upload for $fileName from URI")

        addUploadState(
            FileUploadState(
                id = uploadId,
                fileName = fileName,
                filePath = uri.toString(),
                destinationPath = destinationPath,
                progress = 0.0,
                status = UploadStatus.PENDING,
                accountName = currentUser
            )
        )

        Log.d("WebDavViewModel", "uploadFileFromUri: Added uploadState, total states: ${state.value.uploadStates.size}")

        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // The worker gets the display name separately here, because a URI carries no file name of
        // its own.
        val inputData = Data.Builder()
            .putString("uri", uri.toString())
            .putString("destination_path", destinationPath)
            .putString("mime_type", mimeType)
            .putString("file_name", fileName)
            .putBoolean("check_exists", checkExists)
            .build()

        val uploadWork = OneTimeWorkRequestBuilder<FileUploadWorker>()
            .setConstraints(constraints)
            .setInputData(inputData)
            .addTag("upload")
            .addTag("upload_$fileName")
            .apply {
                if (currentUser != null) {
                    addTag("account_$currentUser")
                }
            }
            .build()

        uploadWorkIds[destinationPath] = uploadWork.id
        updateUploadStateWorkId(uploadId, uploadWork.id)
        workManager.enqueue(uploadWork)

        viewModelScope.launch {
            workManager.getWorkInfoByIdFlow(uploadWork.id).collect(ProceedWithUploadFromUriCollector(this@WebDavViewModel, destinationPath, uploadId))
        }
    }

    /**
     * Starts a background download of one remote file. It does nothing when the path is already
     * downloading (either map has it) or is already marked as stored locally. Otherwise it
     * enqueues FileDownloadWorker with the remote path and tracks the job until it reaches an end
     * state.
     */
    fun download(item: WebDavItem, onFinished: (Boolean) -> Unit = {}) {
        if (_state.value.downloadProgress.containsKey(item.path) || downloadWorkIds.containsKey(item.path)) {
            return
        }

        // localFiles is true only for paths that checkLocalFiles or a finished download confirmed
        // are in storage.
        if (_state.value.localFiles[item.path] == true) {
            return
        }

        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val inputData = Data.Builder()
            .putString("file_path", item.path)
            .build()

        val downloadWork = OneTimeWorkRequestBuilder<FileDownloadWorker>()
            .setConstraints(constraints)
            .setInputData(inputData)
            .addTag("download_${item.filename}")
            .build()

        // Recorded before enqueue, so a second tap that arrives before any progress is reported is
        // already rejected by the guard above.
        downloadWorkIds[item.path] = downloadWork.id
        workManager.enqueue(downloadWork)

        viewModelScope.launch {
            workManager.getWorkInfoByIdFlow(downloadWork.id).collect { workInfo ->
                if (workInfo == null) return@collect

                // Only SUCCEEDED, FAILED and CANCELLED clear both tracking maps and call
                // onFinished. RUNNING only updates progress, and the remaining states (ENQUEUED,
                // BLOCKED) change nothing.
                when (workInfo.state) {
                    WorkInfo.State.SUCCEEDED -> {
                        downloadWorkIds.remove(item.path)
                        removeDownload(item.path)

                        // The storage lookup runs in its own coroutine so collection is not
                        // blocked. The local flag is set only if the item is still among the
                        // listed items (compared with equals), so a download that finishes after
                        // the user has navigated away does not mark the new list.
                        viewModelScope.launch {
                            val storedFile = storage.get(item.path)

                            if (storedFile != null) {
                                if (_state.value.items.contains(item)) {
                                    _state.value = _state.value.copy(
                                        localFiles = _state.value.localFiles + (item.path to true)
                                    )
                                }
                            }
                        }

                        // This fires right after the lookup is launched, so the callback can run
                        // before localFiles is updated.
                        onFinished(true)
                    }
                    WorkInfo.State.FAILED -> {
                        downloadWorkIds.remove(item.path)
                        removeDownload(item.path)
                        onFinished(false)
                    }
                    WorkInfo.State.RUNNING -> {
                        // A missing progress value reads as 0.0, and addDownload clamps it into
                        // 0..1.
                        val progress = workInfo.progress.getDouble("progress", 0.0)
                        addDownload(item.path, progress)
                    }
                    WorkInfo.State.CANCELLED -> {
                        downloadWorkIds.remove(item.path)
                        removeDownload(item.path)
                        onFinished(false)
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * A blank name is ignored. Otherwise the user's root folder is built as "/<username>/" and
     * loaded with the spinner shown.
     */
    fun openUserFolder(username: String) {
        if (username.isBlank()) return

        val userFolder = WebDavItem(
            name = username,
            isDirectory = true,
            path = "/$username/",
            contentType = null,
            lastModified = Clock.System.now(),
            creationDate = null,
        )
        // refresh normalizes again, so if the active account differs from username, that account's
        // root is loaded instead.
        refresh(userFolder, silent = false)
    }

    /**
     * Lists the server root and keeps only named directories as domainFolders, which getAllFolders
     * later returns. Failures are only logged, and domainFolders keeps its previous value.
     */
    fun queryWebDavRoot() {
        viewModelScope.launch {
            try {
                val items = client.listFiles("/")

                items.forEachIndexed { index, item ->
                    val type = if (item.isDirectory) "[DIR]" else "[FILE]"
                    Log.d("WebDavViewModel", "  Root Item $index: $type name='${item.name}' path='${item.path}'")
                }

                val validItems = items.filter { it.isDirectory && it.name.isNotBlank() }
                _state.value = _state.value.copy(domainFolders = validItems)

            } catch (e: Exception) {
                Log.e("WebDavViewModel", "queryWebDavRoot: Error querying root: ${e.message}", e)
            }
        }
    }

    fun openDomainFolder(domainFolder: WebDavItem) {
        if (!domainFolder.isDirectory) return
        refresh(domainFolder, silent = false)
    }

    /**
     * The default folder is read from the state at call time. A non-silent refresh shows the
     * loading flag and clears the error; a silent one keeps the current list visible until the new
     * one arrives.
     */
    fun refresh(folder: WebDavItem = _state.value.currentFolder, silent: Boolean = false) {
        viewModelScope.launch {
            loadFolderInternal(
                folder = normalizeFolderForActiveAccount(folder),
                silent = silent,
            )
        }
    }

    fun openFolder(item: WebDavItem) {
        if (!item.isDirectory) return
        refresh(item, silent = false)
    }

    /**
     * Goes up one level but never above the user's folder or "/". Example: "/alice/docs/2024/" is
     * trimmed to "/alice/docs/2024", whose parent "/alice/docs" becomes "/alice/docs/".
     */
    fun openParent() {
        val currentFolder = _state.value.currentFolder
        // The active account name wins over the stored username; the stored one is only used when
        // no account is active.
        val activeUser = currentActiveUsername().ifBlank { _state.value.username }
        val userFolderPath = "/$activeUser/"

        if (currentFolder.path == userFolderPath) return
        if (currentFolder.path == rootItem.path) return
        val normalized = currentFolder.path.trimEnd('/')
        // When the trimmed path has no '/', the fallback is the user folder without its trailing
        // slash, so the result is still a valid parent.
        val parentPath = normalized.substringBeforeLast('/', userFolderPath.trimEnd('/'))
        // An empty parent comes from a one-level path such as "/x", whose part before the last '/'
        // is empty; that case and "/" both map back to the user folder.
        val finalParentPath = if (parentPath.isEmpty() || parentPath == "/") {
            userFolderPath
        } else {
            "$parentPath/"
        }
        val parent = WebDavItem(
            name = finalParentPath.substringAfterLast('/'),
            isDirectory = true,
            path = finalParentPath,
            contentType = null,
            lastModified = currentFolder.lastModified,
            creationDate = currentFolder.creationDate,
        )
        refresh(parent, silent = false)
    }

    /**
     * Stores the text, cancels the previous search and runs the local filter and then the server
     * search in one coroutine. Text shorter than 2 characters makes both return early, so the
     * previous results stay.
     */
    fun updateSearch(text: String) {
        _state.value = state.value.copy(
            searchText = text,
        )

        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            performLocalSearch(text)
            performHybridServerSearch(text)
        }
    }

    /**
     * The item leaves the list and localFiles only after the server delete succeeds. With an
     * active search, results are rebuilt from the shortened list by the local filter only, so
     * server-only matches drop out.
     */
    fun delete(item: WebDavItem) {
        viewModelScope.launch {
            try {
                client.deleteFile(item.path)

                val filteredItems = _state.value.items.filter { it.path != item.path }
                _state.value = _state.value.copy(
                    items = filteredItems,
                    localFiles = _state.value.localFiles - item.path,
                )

                if (_state.value.searchText.isNotEmpty()) {
                    performLocalSearch(_state.value.searchText)
                }
            } catch (e: Exception) {
                emitError(e)
            }
        }
    }

    /**
     * Moves a file or folder into destinationFolder. When something already exists at the target,
     * moved is false, the item stays in the list, and onFinished(true) is still called, because
     * only an exception reports false.
     */
    fun moveFile(item: WebDavItem, destinationFolder: WebDavItem, onFinished: (Boolean) -> Unit = {}) {
        viewModelScope.launch {
            // The old error is cleared first so a message from an earlier action is not shown for
            // this move.
            _state.value = state.value.copy(
                errorMessage = null,
            )

            try {
                // A folder is moved by rebuilding it at the destination (moveFolderRecursively)
                // rather than by one server move. A file is moved with a single moveFile call.
                val moved = if (item.isDirectory) {
                    val destinationFolderName = item.filename
                    val destinationFolderPath = destinationFolder.path.let {
                        if (it.endsWith("/")) it else "$it/"
                    } + "$destinationFolderName/"

                    val alreadyExists = client.checkFileExists(destinationFolderPath)
                    if (alreadyExists) {
                        Log.d("WebDavViewModel", "Folder already exists at destination, skipping: $destinationFolderPath")
                        false
                    } else {
                        moveFolderRecursively(item, destinationFolder)
                        true
                    }
                } else {
                    // The slash is added only when missing. Example: folder "/alice/b" with
                    // "x.txt" gives "/alice/b/x.txt", and "/alice/b/" gives the same.
                    val destinationFilePath = destinationFolder.path.let {
                        if (it.endsWith("/")) it else "$it/"
                    } + item.filename

                    val alreadyExists = client.checkFileExists(destinationFilePath)
                    if (alreadyExists) {
                        Log.d("WebDavViewModel", "File already exists at destination, skipping: $destinationFilePath")
                        false
                    } else {
                        client.moveFile(item.path, destinationFilePath, false)
                        true
                    }
                }

                // Only a real move removes the item from the current list; a skip leaves the list
                // as it was.
                if (moved) {
                    val filteredItems = _state.value.items.filter { it.path != item.path }
                    _state.value = _state.value.copy(
                        items = filteredItems,
                    )

                    if (_state.value.searchText.isNotEmpty()) {
                        performLocalSearch(_state.value.searchText)
                    }
                }

                onFinished(true)
            } catch (e: Exception) {
                emitError(e)
                onFinished(false)
            }
        }
    }

    /**
     * Recreates the folder at the destination, moves each child file, recurses into subfolders,
     * and deletes the source only when every child was moved. Errors propagate to moveFile, which
     * shows them through emitError.
     */
    private suspend fun moveFolderRecursively(folder: WebDavItem, destinationFolder: WebDavItem) {
        val destinationFolderName = folder.filename
        val destinationFolderPath = destinationFolder.path.let {
            if (it.endsWith("/")) it else "$it/"
        } + "$destinationFolderName/"

        val currentFolderPath = folder.path.let {
            if (it.endsWith("/")) it else "$it/"
        }

        // Example: moving "/alice/a/" into "/alice/a/b/" gives destination "/alice/a/b/a/", which
        // starts with "/alice/a/", so the move is refused before anything is created.
        if (destinationFolderPath.startsWith(currentFolderPath)) {
            throw IllegalArgumentException("Cannot move folder into itself")
        }

        client.createFolder(destinationFolderPath)

        // The listing can include the folder itself. That entry is filtered out by comparing
        // slash-terminated paths; without this the folder would be treated as its own child.
        val items = client.listFiles(folder.path)
            .filter { item ->
                val itemPath = if (item.path.endsWith("/")) item.path else "${item.path}/"
                itemPath != currentFolderPath
            }

        items.forEach { item ->
            val type = if (item.isDirectory) "[DIR]" else "[FILE]"
            Log.d("WebDavViewModel", "  - $type ${item.path}")
        }

        // Counts only the entries that were actually moved; existing ones are skipped and keep the source folder
        var movedCount = 0
        items.forEach { item: WebDavItem ->
            if (item.isDirectory) {
                val subfolderDestination = "$destinationFolderPath${item.filename}/"
                val subfolderAlreadyExists = client.checkFileExists(subfolderDestination)
                if (subfolderAlreadyExists) {
                    Log.d("WebDavViewModel", "Subfolder already exists at destination, skipping: $subfolderDestination")
                } else {
                    // The recursive call reads only this item's path and appends the subfolder's
                    // filename to it, so the name and dates here have no effect.
                    val subfolderDestinationItem = WebDavItem(
                        name = "",
                        isDirectory = true,
                        path = destinationFolderPath,
                        contentType = null,
                        lastModified = item.lastModified,
                        creationDate = item.creationDate,
                    )
                    moveFolderRecursively(item, subfolderDestinationItem)
                    movedCount++
                }
            } else {
                val destinationFilePath = destinationFolderPath + item.filename
                val fileAlreadyExists = client.checkFileExists(destinationFilePath)
                if (fileAlreadyExists) {
                    Log.d("WebDavViewModel", "File already exists at destination, skipping: $destinationFilePath")
                } else {
                    client.moveFile(item.path, destinationFilePath, false)
                    movedCount++
                }
            }
        }

        // A folder with no children gives 0 == 0 and is deleted. Any skipped file or subfolder
        // keeps the source folder in place.
        if (movedCount == items.size) {
            client.deleteFile(folder.path)
        } else {
            Log.d("WebDavViewModel", "Some items already exist at destination, keeping original folder ${folder.path}")
        }
    }

    /**
     * Returns a copy of the domainFolders loaded by queryWebDavRoot; the list is empty until that
     * call has succeeded.
     */
    suspend fun getAllFolders(): List<WebDavItem> {
        return try {
            _state.value.domainFolders.toMutableList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Lists the folder and keeps directories other than the folder itself. Any failure yields an
     * empty list, so a caller can't tell a failed request from a folder with no subfolders.
     */
    suspend fun getSubfolders(folder: WebDavItem): List<WebDavItem> {
        return try {
            val items = client.listFiles(folder.path)
            items.filter { it.isDirectory && it.path != folder.path }
        } catch (e: Exception) {
            emptyList()
        }
    }
    /**
     * Opens only a file that is already in local storage; nothing is downloaded here, and a
     * missing file is only logged. Cancellation is not reported as an error.
     */
    fun openFile(item: WebDavItem) {
        viewModelScope.launch {
            try {
                val storedFile = storage.get(item.path)

                if (storedFile != null && storedFile.file.exists()) {
                    openFileWithIntent(storedFile.file, item.contentType)
                } else {
                    Log.d("WebDavViewModel", "openFile: File not found locally: ${item.path}")
                }
            } catch (e: Exception) {
                if (e !is CancellationException) {
                    emitError(e)
                }
            }
        }
    }

    /**
     * Wraps a local file in a content URI and asks the system for a viewer. Failures are logged,
     * never shown in the state.
     */
    private fun openFileWithIntent(file: File, mimeType: String?) {
        try {
            // The authority "<package>.fileprovider" has to match the FileProvider declared in the
            // app manifest, or getUriForFile throws.
            val uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                file
            )

            val contentType = mimeType ?: MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(file.extension) ?: "*/*"

            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, contentType)
                // The read grant lets the receiving app open the content URI. NEW_TASK is needed
                // because the context is not an Activity.
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or
                        Intent.FLAG_ACTIVITY_NEW_TASK
            }

            // With no app able to view the type, startActivity throws ActivityNotFoundException,
            // which is only logged; the file stays downloaded.
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.d("WebDavViewModel", "No app found to open file type: $mimeType, file already downloaded")
        } catch (e: Exception) {
            Log.e("WebDavViewModel", "Error opening file", e)
        }
    }

    /**
     * Shares the selected files that are stored locally; items without a stored file are skipped
     * silently.
     */
    fun shareFiles(items: List<WebDavItem>) {
        viewModelScope.launch {
            try {
                val uris = ArrayList<Uri>()
                items.forEach { item ->
                    val storedFile = storage.get(item.path)
                    if (storedFile != null && storedFile.file.exists()) {
                        uris.add(
                            FileProvider.getUriForFile(
                                context,
                                "${context.packageName}.fileprovider",
                                storedFile.file
                            )
                        )
                    }
                }
                // When none of the items is stored locally, no share sheet is shown.
                if (uris.isEmpty()) return@launch

                val intent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
                    type = "*/*"
                    putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                // The chooser itself needs NEW_TASK because it is started from the application
                // context; the inner intent carries the read grant for the URIs.
                val chooser = Intent.createChooser(intent, null).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(chooser)
            } catch (e: Exception) {
                if (e !is CancellationException) {
                    emitError(e)
                }
            }
        }
    }

    fun showCreateFolderDialog() {
        _state.value = state.value.copy(showCreateFolderDialog = true)
    }

    fun hideCreateFolderDialog() {
        _state.value = state.value.copy(showCreateFolderDialog = false)
    }

    /**
     * Replaces a file that exists on the server. The failed entry is dropped, then the upload is
     * queued again with checkExists false. It returns silently when the entry has no mimeType; the
     * FILE_ALREADY_EXISTS entries from uploadFile and uploadFileFromUri are the ones that set it.
     */
    fun overwriteFile(uploadState: FileUploadState) {
        removeUploadState(uploadState.id)

        if (uploadState.filePath.startsWith("content://")) {
            val uri = Uri.parse(uploadState.filePath)
            // Returning here happens after the entry was removed, so an entry without a mimeType
            // disappears without a new upload.
            val mimeType = uploadState.mimeType ?: return
            proceedWithUploadFromUri(uri, uploadState.fileName, mimeType, checkExists = false)
        } else {
            val file = File(uploadState.filePath)
            if (file.exists()) {
                val mimeType = uploadState.mimeType ?: return
                proceedWithUpload(file, mimeType, checkExists = false)
            }
        }
    }

    /**
     * The name is trimmed and given a trailing slash under the current folder. The dialog closes
     * only on success; on failure it stays open while the error is shown.
     */
    fun createFolder(folderName: String) {
        viewModelScope.launch {
            try {
                // Example: current "/alice/docs/" and "  New  " give "/alice/docs/New/".
                val path = state.value.currentFolder.path + folderName.trim() + "/"
                client.createFolder(path)
                hideCreateFolderDialog()
                refresh(silent = true)
            } catch (e: Exception) {
                emitError(e)
            }
        }
    }

    /**
     * Renames by moving the folder to a sibling path, then silently reloads the current folder.
     */
    fun renameFolder(folder: WebDavItem, newName: String) {
        viewModelScope.launch {
            try {
                // Example: "/alice/docs/old/" trims to "/alice/docs/old", its parent is
                // "/alice/docs" + "/", and the new path is "/alice/docs/new/".
                val parentPath = folder.path.trimEnd('/').substringBeforeLast('/') + "/"
                client.moveFile(folder.path, parentPath + newName.trim() + "/", false)
                refresh(silent = true)
            } catch (e: Exception) {
                emitError(e)
            }
        }
    }

    fun renameFile(file: WebDavItem, newName: String) {
        viewModelScope.launch {
            try {
                // Example: "/alice/docs/a.txt" has the parent "/alice/docs/", and the target
                // becomes "/alice/docs/b.txt".
                val parentPath = file.path.substringBeforeLast('/') + "/"
                client.moveFile(file.path, parentPath + newName.trim(), false)
                refresh(silent = true)
            } catch (e: Exception) {
                emitError(e)
            }
        }
    }

    fun showUploadDialog() {
        _state.value = state.value.copy(showUploadDialog = true)
    }

    fun hideUploadDialog() {
        _state.value = state.value.copy(showUploadDialog = false)
    }

    /**
     * Checks the server before uploading. If the name is taken, a FAILED entry with
     * FILE_ALREADY_EXISTS and the mimeType is added and nothing is enqueued; overwriteFile can
     * resume from that entry.
     */
    fun uploadFile(file: File, mimeType: String) {
        viewModelScope.launch {
            try {
                val destinationPath = state.value.currentFolder.path + file.name

                // This check is done here, so the job below is enqueued with checkExists false.
                val fileExists = client.checkFileExists(destinationPath)

                if (fileExists) {
                    val uploadId = UUID.randomUUID().toString()
                    val currentUser = AccountManagerSingleton.getActiveAccount()?.name

                    addUploadState(
                        FileUploadState(
                            id = uploadId,
                            fileName = file.name,
                            filePath = file.absolutePath,
                            destinationPath = destinationPath,
                            progress = 0.0,
                            status = UploadStatus.FAILED,
                            errorMessage = "FILE_ALREADY_EXISTS",
                            mimeType = mimeType,
                            accountName = currentUser
                        )
                    )
                    return@launch
                }

                proceedWithUpload(file, mimeType, checkExists = false)
            } catch (e: Exception) {
                // If the existence check itself throws, the upload is queued anyway without any
                // existence check.
                proceedWithUpload(file, mimeType, checkExists = false)
            }
        }
    }

    /**
     * URI variant of uploadFile. The display name comes from the content resolver, and an
     * "upload_<millis>" name is used when the query returns no cursor.
     */
    fun uploadFileFromUri(uri: Uri, mimeType: String) {
        viewModelScope.launch {
            try {
                val currentPath = state.value.currentFolder.path

                // OpenableColumns.DISPLAY_NAME is the standard column a content provider uses for
                // a file's display name.
                val fileName = context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                    val nameIndex = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)
                    cursor.moveToFirst()
                    cursor.getString(nameIndex)
                } ?: "upload_${System.currentTimeMillis()}"

                val destinationPath = currentPath + fileName
                val fileExists = client.checkFileExists(destinationPath)

                if (fileExists) {
                    val uploadId = UUID.randomUUID().toString()
                    addUploadState(
                        FileUploadState(
                            id = uploadId,
                            fileName = fileName,
                            filePath = uri.toString(),
                            destinationPath = destinationPath,
                            progress = 0.0,
                            status = UploadStatus.FAILED,
                            errorMessage = "FILE_ALREADY_EXISTS",
                            mimeType = mimeType,
                            accountName = AccountManagerSingleton.getActiveAccount()?.name
                        )
                    )
                    return@launch
                }

                // The name lookup and the existence check are both inside this try, so an error in
                // either one leads to the catch below.
                proceedWithUploadFromUri(uri, fileName, mimeType, checkExists = false)
            } catch (e: Exception) {
                // In the catch, the queried display name is lost, so the upload goes out under a
                // generated "upload_<millis>" name without any existence check.
                val fileName = "upload_${System.currentTimeMillis()}"
                proceedWithUploadFromUri(uri, fileName, mimeType, checkExists = false)
            }
        }
    }

    /**
     * Detect if a server returns the same (bogus) lastModified for many files.
     * Returns the bogus date if found, null otherwise.
     * Used by sortItems to fall back to creationDate for affected files.
     */
    internal fun detectBogusLastModified(items: List<WebDavItem>): Instant? {
        // Folders are ignored, and fewer than 3 files are never flagged.
        val files = items.filter { !it.isDirectory }
        if (files.size < 3) return null
        val dateCount = files.groupingBy { it.lastModified }.eachCount()
        val bogus = dateCount.maxByOrNull { it.value } ?: return null
        // A date counts as bogus when at least half the files share it. Example: 4 files, 2 of
        // them with the same lastModified: 2 * 2 = 4 >= 4, so that date is returned. When several
        // dates tie, maxByOrNull takes the first one it meets.
        return if (bogus.value * 2 >= files.size) bogus.key else null
    }

    /**
     * Loads a folder listing. It normalizes the folder for the active account, lists it, removes
     * blank names and the folder's own entry, sorts by the current sort type, resolves thumbnails
     * and local availability, then writes everything in one state update. On failure, emitError
     * clears the loading flag and sets the message, while currentFolder and items keep their old
     * values.
     */
    internal suspend fun loadFolderInternal(folder: WebDavItem, silent: Boolean) {
        try {
            // refresh already normalized, but this call also covers direct callers of this
            // internal method.
            val stableFolder = normalizeFolderForActiveAccount(folder)
            if (!silent) {
                _state.value = state.value.copy(isLoading = true, errorMessage = null)
            }

            val allItems = client.listFiles(stableFolder.path)

            allItems.forEachIndexed { index, item ->
                val type = if (item.isDirectory) "[DIR]" else "[FILE]"
                Log.d("WebDavViewModel", "  Item $index: $type name='${item.name}' path='${item.path}'")
            }

            // Without the path check, the folder's own entry from the listing would show up as a
            // child of itself.
            val filteredItems = allItems.filter { item ->
                // Must have non-blank name
                !item.name.isBlank() &&
                // Must not be the current folder itself (compare paths directly)
                item.path != stableFolder.path
            }

            // Sorting uses the sortType stored in the state, so a reload keeps the order the user
            // picked.
            val sortedItems = sortItems(filteredItems, state.value.sortType)
            Log.d("WebDavViewModel", "loadFolderInternal: After filtering: ${sortedItems.size} items")

            sortedItems.forEachIndexed { index, item ->
                val type = if (item.isDirectory) "[DIR]" else "[FILE]"
                Log.d("WebDavViewModel", "  Filtered Item $index: $type name='${item.name}' path='${item.path}'")
            }

            // Thumbnails, then local flags: each call works through its items concurrently, and
            // the two calls run one after the other.
            val thumbs = loadThumbs(sortedItems)
            val localFiles = checkLocalFiles(sortedItems)

            val path = stableFolder.path
            Log.d("WebDavViewModel", "loadFolderInternal: Updating state - currentFolder='$path', items count=${sortedItems.size}")

            // thumbs and localFiles are replaced, not merged, so entries for the previous folder
            // are dropped here.
            _state.value = state.value.copy(
                isLoading = false,
                currentFolder = stableFolder,
                items = sortedItems,
                thumbs = thumbs,
                localFiles = localFiles,
            )
        } catch (e: Exception) {
            Log.e("WebDavViewModel", "loadFolderInternal: Error loading ${folder.path}: ${e.message}", e)
            emitError(e)
        }
    }

    /**
     * Case-insensitive substring match on filename over the items currently listed, not over
     * subfolders. Text under 2 characters returns without touching the results.
     */
    internal fun performLocalSearch(text: String) {
        if (text.length < 2) {
            return
        }

        val searchQueryLower = text.lowercase()
        val filtered = _state.value.items.filter {
            it.filename.lowercase().contains(searchQueryLower)
        }

        _state.value = state.value.copy(
            searchResults = filtered,
        )
    }

    /**
     * Removes only COMPLETED entries; pending, uploading and failed ones stay.
     */
    fun clearCompletedUploads() {
        val currentStates = _state.value.uploadStates.filter {
            it.status != UploadStatus.COMPLETED
        }
        _state.value = state.value.copy(uploadStates = currentStates)
    }

    fun removeUploadState(uploadId: String) {
        val currentStates = _state.value.uploadStates.filter { it.id != uploadId }
        _state.value = state.value.copy(uploadStates = currentStates)
    }

    /**
     * Returns an empty string when no account is active, so callers test it with isBlank or
     * ifBlank.
     */
    private fun currentActiveUsername(): String =
        AccountManagerSingleton.getActiveAccount()?.name.orEmpty()

    /**
     * With no active account, the folder is returned as it is.
     */
    private fun normalizeFolderForActiveAccount(folder: WebDavItem): WebDavItem {
        val activeUsername = currentActiveUsername().ifBlank { return folder }
        // As a side effect, the stored username is synced to the active account, so later calls
        // that fall back to it match the account.
        if (_state.value.username != activeUsername) {
            _state.value = state.value.copy(username = activeUsername)
        }
        return normalizeFolderForUsername(folder, activeUsername)
    }

    /**
     * Keeps the folder when its path already starts with "/<username>/"; otherwise it returns that
     * user's root folder and keeps the old dates. Example: user "bob" with "/alice/x/" gives
     * "/bob/". A folder "/bobby/" does not match "/bob/", because the prefix includes the trailing
     * slash.
     */
    private fun normalizeFolderForUsername(folder: WebDavItem, username: String): WebDavItem {
        if (username.isBlank()) return folder
        val expectedPath = "/$username/"
        if (folder.path.startsWith(expectedPath)) return folder

        Log.w(
            "WebDavViewModel",
            "normalizeFolderForUsername: Replacing stale folder '${folder.path}' with '$expectedPath' for '$username'"
        )
        return WebDavItem(
            name = username,
            isDirectory = true,
            path = expectedPath,
            contentType = null,
            lastModified = folder.lastModified,
            creationDate = folder.creationDate,
        )
    }

    private suspend fun performSearch(text: String, silent: Boolean = false) {
        if (text.length < 2) {
            return
        }

        try {
            if (!silent) {
                _state.value = state.value.copy(isLoading = true, errorMessage = null)
            }

            val searchResults = client.searchFiles(
                state.value.currentFolder.path,
                text,
            )

            val thumbs = loadThumbs(searchResults)

            _state.value = state.value.copy(
                isLoading = false,
                searchResults = searchResults,
                thumbs = _state.value.thumbs + thumbs,
            )
        } catch (e: Exception) {
            _state.value = state.value.copy(isLoading = false)
            emitError(e)
        }
    }

    /**
     * Server half of the search. It searches the current folder on the server, merges the results
     * with the local ones already in the state, drops duplicates by path (the first, local,
     * occurrence wins), sorts by lowercase filename and loads thumbnails for the server matches.
     * isSearchingServer is cleared on every exit.
     */
    suspend fun performHybridServerSearch(text: String) {
        if (text.length < 2) return

        try {
            _state.value = state.value.copy(isSearchingServer = true)

            val currentFolder = state.value.currentFolder
            Log.d("WebDavViewModel", "Search: Starting server search for '" + text + "" + currentFolder.path)

            val startTime = System.currentTimeMillis()
            val serverMatches = client.searchFiles(currentFolder.path, text)
            val duration = System.currentTimeMillis() - startTime
            Log.d("WebDavViewModel", "Search: Server responded in ${duration}ms with ${serverMatches.size} results")

            // This relies on updateSearch having run performLocalSearch just before, so
            // searchResults holds the local matches for the same text.
            val localMatches = _state.value.searchResults
            val combined = localMatches + serverMatches
            val unique = combined.distinctBy { it.path }
            val sorted = unique.sortedBy { it.filename.lowercase() }

            Log.d("WebDavViewModel", "Search: Merged ${localMatches.size} local + ${serverMatches.size} server = ${sorted.size} total unique results")

            // Only server matches need new thumbnails; local matches come from the listing, which
            // already loaded them. The new ones are merged into the existing map.
            val thumbs = loadThumbs(serverMatches)

            _state.value = state.value.copy(
                searchResults = sorted,
                isSearchingServer = false,
                thumbs = _state.value.thumbs + thumbs,
            )
        } catch (e: CancellationException) {
            // Cancellation from updateSearch is rethrown after the flag is cleared, so the
            // cancelled coroutine actually stops. Other errors are swallowed and the local results
            // stay.
            _state.value = state.value.copy(isSearchingServer = false)
            throw e
        } catch (e: Exception) {
            _state.value = state.value.copy(isSearchingServer = false)
        }
    }

    /**
     * Starts one async per file under supervisorScope. A failing resolver yields null for that
     * file instead of failing the rest, and files without a thumbnail are left out of the map.
     */
    private suspend fun loadThumbs(items: List<WebDavItem>): Map<String, Thumb> {
        return supervisorScope {
            items.filter { !it.isDirectory }
                .map { item ->
                    async {
                        val thumb = try {
                            thumbResolver.resolve(item)
                        } catch (e: Exception) {
                            // Cancellation is rethrown so that cancelling the caller also stops
                            // the pending resolves instead of turning them into nulls.
                            if (e is CancellationException) throw e
                            null
                        }
                        item.path to thumb
                    }
                }
                .awaitAll()
                .mapNotNull { (path, thumb) -> thumb?.let { path to it } }
                .toMap()
        }
    }

    /**
     * Every file gets an entry; it is true only when storage has a record for the path and that
     * file exists on disk. Folders get no entry.
     */
    private suspend fun checkLocalFiles(items: List<WebDavItem>): Map<String, Boolean> {
        return supervisorScope {
            items.filter { !it.isDirectory }
                .map { item ->
                    async {
                        item.path to (storage.get(item.path)?.let { it.file.exists() } == true)
                    }
                }
                .awaitAll()
                .toMap()
        }
    }

    /**
     * Progress is clamped; for example 1.3 is stored as 1.0 and -0.2 as 0.0.
     */
    internal fun addDownload(path: String, progress: Double) {
        _state.value = state.value.copy(
            downloadProgress = _state.value.downloadProgress + (path to progress.coerceIn(0.0, 1.0))
        )
    }

    internal fun removeDownload(path: String) {
        _state.value = state.value.copy(
            downloadProgress = _state.value.downloadProgress - path
        )
    }

    /**
     * Keyed by destination path; cancelUpload and cancelAllUploads remove these entries.
     */
    internal fun addUpload(path: String, progress: Double) {
        val clamped = progress.coerceIn(0.0, 1.0)
        _state.value = state.value.copy(
            uploadProgress = _state.value.uploadProgress + (path to clamped)
        )
    }

    internal fun removeUpload(path: String) {
        _state.value = state.value.copy(
            uploadProgress = _state.value.uploadProgress - path
        )
    }

    /**
     * Two state writes: the new sort type first, then the current items re-sorted. searchResults
     * keep their own order.
     */
    fun setSortType(sortType: FileSortType) {
        _state.value = state.value.copy(sortType = sortType)
        val sortedItems = sortItems(state.value.items, sortType)
        _state.value = state.value.copy(items = sortedItems)
    }

    /**
     * Returns the effective date for a file: prefers creationDate when lastModified
     * looks bogus (equals the detected bogus date or is not after creationDate).
     */
    internal fun effectiveDate(item: WebDavItem, bogusLastModified: Instant?): Instant {
        // Examples: with no creationDate, lastModified is used even if it is the bogus date. With
        // lastModified equal to the bogus date, or not later than creationDate, creationDate is
        // used.
        val creation = item.creationDate
        if (creation == null) return item.lastModified
        val lastMod = item.lastModified
        // Use creationDate if lastModified is the bogus date or not after creationDate
        return if (lastMod != bogusLastModified && lastMod > creation) {
            lastMod
        } else {
            creation
        }
    }

    /**
     * Every branch sorts first by !isDirectory; false sorts before true, so folders always come
     * first and the sort type orders only within folders and within files.
     */
    private fun sortItems(items: List<WebDavItem>, sortType: FileSortType): List<WebDavItem> {
        val sorted = when (sortType) {
            FileSortType.NAME_ASC -> items.sortedWith(
                compareBy<WebDavItem> { !it.isDirectory }
                    .thenBy { it.filename.lowercase() }
            )
            FileSortType.NAME_DESC -> items.sortedWith(
                compareBy<WebDavItem> { !it.isDirectory }
                    .thenByDescending { it.filename.lowercase() }
            )
            FileSortType.DATE_NEW -> {
                val bogus = detectBogusLastModified(items)
                items.sortedWith(
                    compareBy<WebDavItem> { !it.isDirectory }
                        .thenByDescending { effectiveDate(it, bogus) }
                )
            }
            FileSortType.DATE_OLD -> {
                val bogus = detectBogusLastModified(items)
                items.sortedWith(
                    compareBy<WebDavItem> { !it.isDirectory }
                        .thenBy { effectiveDate(it, bogus) }
                )
            }
            // A missing size counts as 0, so unknown sizes go last when sorting largest first.
            FileSortType.SIZE_LARGE -> items.sortedWith(
                compareBy<WebDavItem> { !it.isDirectory }
                    .thenByDescending { it.contentLength ?: 0L }
            )
            // A missing size counts as Long.MAX_VALUE, so unknown sizes also go last when sorting
            // smallest first.
            FileSortType.SIZE_SMALL -> items.sortedWith(
                compareBy<WebDavItem> { !it.isDirectory }
                    .thenBy { it.contentLength ?: Long.MAX_VALUE }
            )
            // A file with no content type sorts as an empty string, before any typed file; ties
            // are broken by lowercase name.
            FileSortType.TYPE -> items.sortedWith(
                compareBy<WebDavItem> { !it.isDirectory }
                    .thenBy { it.contentType ?: "" }
                    .thenBy { it.filename.lowercase() }
            )
        }
        return sorted
    }

    /**
     * Turns an exception into a user-facing message. Authentication and access errors use fixed
     * strings, network errors prefer the exception's own message, HTTP 400 maps to the cannot-move
     * text, and other codes are formatted into a template.
     */
    internal fun emitError(error: Exception) {
        val errorMessage = when (error) {
            is WebDavException.Authentication -> {
                context.getString(R.string.webdav_authentication_failed)
            }
            is WebDavException.AccessDenied -> {
                context.getString(R.string.webdav_access_denied)
            }
            is WebDavException.Network -> {
                error.message ?: context.getString(R.string.webdav_network_error)
            }
            is WebDavException.Http -> {
                // Moves, renames and folder loads all reach this branch, so any 400 from them
                // shows the cannot-move text.
                if (error.code == 400) {
                    context.getString(R.string.webdav_cannot_move_file)
                } else {
                    context.getString(R.string.webdav_unexpected_http, error.code)
                }
            }
            else -> error.message ?: context.getString(R.string.webdav_unknown_error)
        }
        // The loading flag is cleared together with the message, so a failed non-silent load does
        // not leave the spinner running.
        _state.value = _state.value.copy(isLoading = false, errorMessage = errorMessage)
    }

    /**
     * Appends the entry, so the list stays in the order uploads were started.
     */
    private fun addUploadState(uploadState: FileUploadState) {
        Log.d("WebDavViewModel", "addUploadState: ${uploadState.fileName} - ${uploadState.status}")
        _state.value = state.value.copy(
            uploadStates = state.value.uploadStates + uploadState
        )
        Log.d("WebDavViewModel", "Total uploadStates: ${_state.value.uploadStates.size}")
    }

    /**
     * Attaches the WorkManager id to the entry with this upload id. If no entry has that id, the
     * list is left as it was.
     */
    private fun updateUploadStateWorkId(uploadId: String, workId: UUID) {
        _state.value = state.value.copy(
            uploadStates = state.value.uploadStates.map { upload ->
                if (upload.id == uploadId) {
                    upload.copy(workId = workId)
                } else {
                    upload
                }
            }
        )
    }

    internal fun updateUploadStateProgress(uploadId: String, progress: Double, status: UploadStatus) {
        Log.d("WebDavViewModel", "updateUploadStateProgress: $uploadId - $status (${(progress * 100).toInt()}%)")
        val updated = state.value.uploadStates.map { upload ->
            if (upload.id == uploadId) {
                upload.copy(
                    progress = progress.coerceIn(0.0, 1.0),
                    status = status
                )
            } else {
                upload
            }
        }
        _state.value = state.value.copy(uploadStates = updated)
    }

    /**
     * COMPLETED forces progress to 1.0, so a bar whose last RUNNING report was lower still shows
     * full.
     */
    internal fun updateUploadStateStatus(uploadId: String, status: UploadStatus) {
        val updated = state.value.uploadStates.map { upload ->
            if (upload.id == uploadId) {
                upload.copy(
                    status = status,
                    progress = if (status == UploadStatus.COMPLETED) 1.0 else upload.progress
                )
            } else {
                upload
            }
        }
        _state.value = state.value.copy(uploadStates = updated)
    }

    /**
     * Marks the entry FAILED and stores the message, which may be null when the job gave none.
     */
    internal fun updateUploadStateError(uploadId: String, errorMessage: String?) {
        val updated = state.value.uploadStates.map { upload ->
            if (upload.id == uploadId) {
                upload.copy(
                    status = UploadStatus.FAILED,
                    errorMessage = errorMessage
                )
            } else {
                upload
            }
        }
        _state.value = state.value.copy(uploadStates = updated)
    }

    /**
     * Unlike overwriteFile, this goes back through uploadFile or uploadFileFromUri, so the
     * existence check runs again and can produce a new FILE_ALREADY_EXISTS entry. The content
     * resolver supplies the MIME type, with application/octet-stream as the fallback.
     */
    fun retryUpload(uploadState: FileUploadState) {
        // Remove the failed state
        removeUploadState(uploadState.id)

        // Retry the upload
        if (uploadState.filePath.startsWith("content://")) {
            val uri = Uri.parse(uploadState.filePath)
            val mimeType = context.contentResolver.getType(uri) ?: "application/octet-stream"
            uploadFileFromUri(uri, mimeType)
        } else {
            val file = File(uploadState.filePath)
            if (file.exists()) {
                val mimeType = context.contentResolver.getType(Uri.fromFile(file)) ?: "application/octet-stream"
                uploadFile(file, mimeType)
            }
        }
    }

    /**
     * Cancels the WorkManager job, if any, and clears the path from every tracking structure. The
     * collector in download then sees CANCELLED and calls onFinished(false).
     */
    fun cancelDownload(path: String) {
        Log.d("WebDavViewModel", "cancelDownload called for: $path")

        downloadWorkIds[path]?.let { workId ->
            Log.d("WebDavViewModel", "Cancelling WorkManager download: $workId")
            workManager.cancelWorkById(workId)
        }
        downloadWorkIds.remove(path)

        openFileJobs[path]?.cancel()
        openFileJobs.remove(path)

        removeDownload(path)
    }

    /**
     * An unknown id does nothing. The job is cancelled and the entry, path map and progress are
     * cleared.
     */
    fun cancelUpload(uploadId: String) {
        val uploadState = _state.value.uploadStates.find { it.id == uploadId }

        if (uploadState != null) {
            uploadState.workId?.let { workId ->
                workManager.cancelWorkById(workId)
            }

            uploadWorkIds.remove(uploadState.destinationPath)
            removeUpload(uploadState.destinationPath)
            removeUploadState(uploadId)
            // pruneWork removes finished work records, so cancelled jobs are no longer returned by
            // the "upload" tag query in restoreActiveUploads.
            workManager.pruneWork()
        }
    }

    /**
     * Cancels all active uploads and clears the upload state.
     */
    fun cancelAllUploads() {
        // Each job is cancelled and its path maps cleared before the whole list is emptied in one
        // write.
        _state.value.uploadStates.forEach { uploadState ->
            uploadState.workId?.let { workId ->
                workManager.cancelWorkById(workId)
            }
            uploadWorkIds.remove(uploadState.destinationPath)
            removeUpload(uploadState.destinationPath)
        }
        _state.value = state.value.copy(uploadStates = emptyList())
        workManager.pruneWork()
    }

    /**
     * Rebuilds upload entries after the view model is recreated. It reads one snapshot of the
     * "upload"-tagged jobs, adds an entry for each running, enqueued or failed job not already
     * tracked, and starts observing the jobs that have not failed.
     */
    fun restoreActiveUploads() {
        viewModelScope.launch {
            try {
                val workInfos = workManager.getWorkInfosByTagFlow("upload").first()

                workInfos.forEach { workInfo ->
                    Log.d("WebDavViewModel", "  - Work ${workInfo.id}: state=${workInfo.state}, tags=${workInfo.tags}")
                }

                val activeUploads = workInfos.filter {
                    it.state == WorkInfo.State.RUNNING ||
                    it.state == WorkInfo.State.ENQUEUED ||
                    it.state == WorkInfo.State.FAILED
                }

                // The destination is read from the job's output data; the fallback is the tag,
                // which holds only the file name. Example: tag "upload_a.pdf" gives destination
                // "a.pdf" and file name "a.pdf". A job with neither is skipped.
                activeUploads.forEach { workInfo ->
                    val destinationPath = workInfo.outputData.getString("destination_path")
                        ?: workInfo.tags.firstOrNull { it.startsWith("upload_") }?.removePrefix("upload_")
                        ?: return@forEach

                    // A job counts as tracked when its work id or its destination matches an
                    // entry, so a destination that matches keeps a second entry from appearing.
                    val alreadyTracked = _state.value.uploadStates.any {
                        it.workId == workInfo.id || it.destinationPath == destinationPath
                    }
                    if (alreadyTracked) return@forEach

                    val fileName = destinationPath.substringAfterLast('/')
                    val uploadId = UUID.randomUUID().toString()
                    val account = workInfo.tags
                        .firstOrNull { it.startsWith("account_") }
                        ?.removePrefix("account_")

                    val progress = workInfo.progress.getDouble("progress", 0.0)

                    val status = when (workInfo.state) {
                        WorkInfo.State.RUNNING -> UploadStatus.UPLOADING
                        WorkInfo.State.FAILED -> UploadStatus.FAILED
                        else -> UploadStatus.PENDING
                    }

                    // A failed job shows its "error" output, or the generic upload-failed string
                    // when the output has none.
                    val error = if (workInfo.state == WorkInfo.State.FAILED) {
                        workInfo.outputData.getString("error") ?: context.getString(R.string.webdav_upload_failed)
                    } else {
                        null
                    }

                    addUploadState(
                        FileUploadState(
                            id = uploadId,
                            fileName = fileName,
                            filePath = "",
                            destinationPath = destinationPath,
                            progress = progress,
                            status = status,
                            errorMessage = error,
                            workId = workInfo.id,
                            accountName = account,
                        )
                    )
                    uploadWorkIds[destinationPath] = workInfo.id

                    // Failed jobs are already in their final state, so there is nothing to observe
                    // for them.
                    if (workInfo.state != WorkInfo.State.FAILED) {
                        observeUploadWork(uploadId, workInfo.id)
                    }
                }
            } catch (e: Exception) {
                Log.e("WebDavViewModel", "Error restoring active uploads: ${e.message}", e)
            }
        }
    }

    /**
     * Maps job states onto the entry: SUCCEEDED completes it, FAILED stores the error, RUNNING
     * updates progress, and CANCELLED removes the entry. The other states change nothing.
     */
    private fun observeUploadWork(uploadId: String, workId: UUID) {
        viewModelScope.launch {
            workManager.getWorkInfoByIdFlow(workId).collect { workInfo ->
                if (workInfo == null) return@collect
                val progress = workInfo.progress.getDouble("progress", 0.0)
                when (workInfo.state) {
                    WorkInfo.State.SUCCEEDED -> {
                        updateUploadStateStatus(uploadId, UploadStatus.COMPLETED)
                    }
                    WorkInfo.State.FAILED -> {
                        val errorMsg = workInfo.outputData.getString("error")
                        updateUploadStateError(uploadId, errorMsg)
                    }
                    WorkInfo.State.RUNNING -> {
                        updateUploadStateProgress(uploadId, progress, UploadStatus.UPLOADING)
                    }
                    WorkInfo.State.CANCELLED -> {
                        removeUploadState(uploadId)
                    }
                    else -> {}
                }
            }
        }
    }

    companion object {
        private val units = arrayOf("", "", "", "", "")

        /**
         * Zero or negative sizes return early. digitGroups is the whole part of log base 1024 of
         * the size; the size is divided by 1024 to that power and formatted with grouping and at
         * most one decimal. Example: 1536 gives log1024 ≈ 1.06, so 1, and 1536 / 1024 = 1.5, which
         * prints "1.5" followed by units[1].
         */
        fun readableFileSize(bytes: Long): String {
            if (bytes <= 0) return ""
            val digitGroups = (log10(bytes.toDouble()) / log10(1024.0)).toInt()
            return DecimalFormat("#,##0.#").format(
                bytes / 1024.0.pow(digitGroups.toDouble())
            ) + " " + units[digitGroups]
        }
    }
}
