/*
 * Renders the file browser from the view model's state flow, while local UI state lives in
 * remembered MutableStates: the selection, the item being renamed, which sheet is open and network
 * availability. Those states go to helper composables and action objects, which change them and
 * call the view model for the real work. Two DisposableEffects register a lifecycle observer and a
 * default-network callback and return disposables that unregister them. Sheets and dialogs are
 * drawn after the scaffold, each shown only while its flag or state field is set.
 */
package lv.inbox.v2.webdav.ui

import android.content.Context
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.DriveFileMove
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.rememberDrawerState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.navigation.NavHostController
import kotlinx.coroutines.launch
import kotlinx.datetime.Instant
import lv.inbox.mailapp.R
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.webdav.data.FileSortType
import lv.inbox.v2.webdav.data.WebDavItem
import lv.inbox.v2.webdav.viewmodel.WebDavViewModel

/**
 * The Files tab: the user's WebDAV folders with search, sort, selection (download, share, move,
 * rename, delete), folder creation, uploads from the device and their progress. The drawer lists
 * the folders the server offers at its root.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BrowserScreen(
    viewModel: WebDavViewModel,
    onNavigateBack: () -> Unit,
    navHostController: NavHostController?,
    themeMode: String?,
    accountManager: AccountManagerSingleton,
) {
    // Each new state emission recomposes the screen, and everything below reads this one snapshot.
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val isLandscape = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE

    // The selection is a set of items; it is cleared when a folder is opened from the list or the
    // user goes up, so those moves do not carry a selection into another folder.
    val selectedFiles = remember { mutableStateOf(emptySet<WebDavItem>()) }
    // selectedFile and selectedFolder hold the one item a rename dialog works on; each dialog's
    // dismiss resets the item to null together with its flag.
    val selectedFile = remember { mutableStateOf<WebDavItem?>(null) }
    val selectedFolder = remember { mutableStateOf<WebDavItem?>(null) }
    val showBottomSheet = remember { mutableStateOf(false) }
    val showSortBottomSheet = remember { mutableStateOf(false) }
    val showFolderSelectionSheet = remember { mutableStateOf(false) }
    val showUploadProgressSheet = remember { mutableStateOf(false) }
    val showRenameFileSheet = remember { mutableStateOf(false) }
    val showRenameFolderSheet = remember { mutableStateOf(false) }
    // Starts as true and is handed to NetworkAvailabilityCallback, the only code that changes it.
    val isNetworkAvailable = remember { mutableStateOf(true) }

    // Root is either "/" or the user's own home: with username "u1", the path "/u1/" counts as
    // root. This decides the top bar and what back does.
    val isRootFolder = state.currentFolder.path == "/" || state.currentFolder.path == "/${state.username}/"
    // Trash is recognised by folder name alone, so a folder called Trash at any depth is treated
    // as trash.
    val isTrashFolder = state.currentFolder.filename == "Trash"
    // Search results replace the listing only from two characters on: "a" still shows the folder's
    // items, "ab" shows searchResults.
    val items = if (state.searchText.length >= 2) state.searchResults else state.items
    // Recomputed only when the item list changes; when detection finds nothing, DISTANT_PAST is
    // passed on instead of null.
    val bogusLastModified = remember(items) { viewModel.detectBogusLastModified(items) ?: Instant.DISTANT_PAST }
    val handleNavigateBack: () -> Unit = { selectedFiles.value = emptySet(); viewModel.openParent() }

    // Each picked URI starts its own upload; when the resolver reports no MIME type,
    // application/octet-stream is used.
    val uploadLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        uris.forEach { uri ->
            viewModel.uploadFileFromUri(uri, context.contentResolver.getType(uri) ?: "application/octet-stream")
        }
    }

    // The list reloads when the screen comes back to the front and when the network returns.
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        // Only ON_RESUME triggers a silent refresh, and only once a username is known.
        // viewModel.state.value is read at event time, because the `state` captured at composition
        // could be stale.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && viewModel.state.value.username.isNotEmpty()) viewModel.refresh(silent = true)
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The returned disposable removes the observer when the lifecycle owner changes or the
        // screen leaves composition.
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }
    // Keyed on Unit, so the callback is registered once for the screen's lifetime and unregistered
    // on dispose; the Handler posts its events onto the main looper.
    DisposableEffect(Unit) {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val callback = NetworkAvailabilityCallback(Handler(Looper.getMainLooper()), viewModel, isNetworkAvailable)
        connectivityManager.registerDefaultNetworkCallback(callback)
        NetworkCallbackDisposable(connectivityManager, callback)
    }

    // Back is handled by one suspend function, launched in the composition scope. It receives the
    // drawer, every sheet and dialog flag and the selection so it can decide what to close or
    // whether to leave the screen.
    BackHandler {
        scope.launch {
            browserScreenContentBackHandler(
                drawerState, state, viewModel::hideCreateFolderDialog, isRootFolder, onNavigateBack, handleNavigateBack,
                showRenameFolderSheet, selectedFolder, showRenameFileSheet, selectedFile, selectedFiles,
                showBottomSheet, showSortBottomSheet, showFolderSelectionSheet,
            )
        }
    }

    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            ModalDrawerSheet {
                Text(
                    text = stringResource(R.string.webdav_my_files),
                    modifier = Modifier.padding(16.dp),
                    style = MaterialTheme.typography.titleMedium,
                )
                val selectDomainFolder = DomainFolderSelectAction(scope, drawerState, viewModel::openDomainFolder)
                // Root folders are sorted with RootFolderComparator on every recomposition. A
                // folder is highlighted whenever the current path starts with its path, so it
                // stays highlighted while browsing its subfolders.
                state.domainFolders.sortedWith(RootFolderComparator()).forEach { folder ->
                    NavigationDrawerItem(
                        label = { Text(folder.filename) },
                        selected = state.currentFolder.path.startsWith(folder.path),
                        onClick = { selectDomainFolder(folder) },
                        modifier = Modifier.padding(horizontal = 12.dp),
                    )
                }
                NavigationDrawerItem(
                    label = { Text(stringResource(R.string.feedback)) },
                    selected = false,
                    onClick = CloseDrawerAndNavigateToFeedback(scope, navHostController, drawerState),
                    modifier = Modifier.padding(horizontal = 12.dp),
                )
            }
        },
    ) {
        Scaffold(
            topBar = { BrowserTopAppBarContent(isRootFolder, state, handleNavigateBack, scope, drawerState)() },
            bottomBar = {
                if (selectedFiles.value.isNotEmpty()) {
                    // While anything is selected, the selection bar replaces the normal bottom bar
                    // and the floating buttons are hidden.
                    SelectionBar(
                        viewModel, state, selectedFiles, selectedFile, selectedFolder,
                        showRenameFileSheet, showRenameFolderSheet, showFolderSelectionSheet,
                    )
                } else {
                    BrowserBottomBarContent(isLandscape, navHostController, themeMode, selectedFiles)()
                }
            },
            floatingActionButton = {
                if (selectedFiles.value.isEmpty()) {
                    BrowserFloatingButtons(state, showUploadProgressSheet, showBottomSheet)()
                }
            },
            content = { padding -> BrowserPullToRefreshContent(
                state = state,
                onRefresh = { viewModel.refresh() },
                selectedFiles = selectedFiles,
                items = items,
                showSortBottomSheet = showSortBottomSheet,
                context = context,
                onSearchChange = viewModel::updateSearch,
                bogusLastModified = bogusLastModified,
                handleOpenFolder = { folder -> selectedFiles.value = emptySet(); viewModel.openFolder(folder) },
                onOpenFile = viewModel::openFile,
                onDownload = { item -> viewModel.download(item) },
                onDelete = viewModel::delete,
                onCancelDownload = viewModel::cancelDownload,
                isTrashFolder = isTrashFolder,
            )(padding) },
        )
    }

    // Each row closes the sheet before acting, so the create-folder dialog or the document picker
    // does not open on top of it.
    if (showBottomSheet.value) {
        ModalBottomSheet(onDismissRequest = { showBottomSheet.value = false }) {
            SheetRow(stringResource(R.string.webdav_create_new_folder)) {
                showBottomSheet.value = false
                viewModel.showCreateFolderDialog()
            }
            SheetRow(stringResource(R.string.webdav_upload_files)) {
                showBottomSheet.value = false
                uploadLauncher.launch(arrayOf("*/*"))
            }
        }
    }

    if (showSortBottomSheet.value) {
        ModalBottomSheet(onDismissRequest = { showSortBottomSheet.value = false }) {
            Text(
                text = stringResource(R.string.webdav_sort_by),
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                style = MaterialTheme.typography.titleMedium,
            )
            // One row per FileSortType entry; the current sort type is drawn in the primary
            // colour.
            FileSortType.entries.forEach { sortType ->
                SheetRow(stringResource(sortLabel(sortType)), selected = state.sortType == sortType) {
                    showSortBottomSheet.value = false
                    viewModel.setSortType(sortType)
                }
            }
        }
    }

    if (state.showCreateFolderDialog) {
        // The name is remembered only while the dialog is shown, so reopening it starts with an
        // empty field.
        val folderName = remember { mutableStateOf("") }
        NameDialog(
            title = stringResource(R.string.webdav_create_new_folder),
            confirmLabel = stringResource(R.string.webdav_create),
            name = folderName,
            onNameChange = CreateFolderDialogNameChange(folderName),
            onConfirm = CreateFolderDialogConfirmAction(viewModel::createFolder, folderName),
            onDismiss = viewModel::hideCreateFolderDialog,
        )
    }

    val fileToRename = selectedFile.value
    if (showRenameFileSheet.value && fileToRename != null) {
        // Keyed on the file, so picking a different file resets the field to that file's current
        // name.
        val newName = remember(fileToRename) { mutableStateOf(fileToRename.filename) }
        // The same dismiss runs on cancel and after a confirmed rename, clearing both the flag and
        // the chosen file.
        val dismiss = { showRenameFileSheet.value = false; selectedFile.value = null }
        NameDialog(
            title = stringResource(R.string.webdav_rename_file),
            confirmLabel = stringResource(R.string.webdav_rename),
            name = newName,
            onNameChange = RenameFileNameChange(newName),
            onConfirm = RenameFileConfirmAction(fileToRename, { name -> viewModel.renameFile(fileToRename, name); dismiss() }, newName),
            onDismiss = dismiss,
        )
    }

    val folderToRename = selectedFolder.value
    if (showRenameFolderSheet.value && folderToRename != null) {
        // Folder rename fills the field from `name`, while file rename above uses `filename`.
        val newName = remember(folderToRename) { mutableStateOf(folderToRename.name) }
        val dismiss = { showRenameFolderSheet.value = false; selectedFolder.value = null }
        NameDialog(
            title = stringResource(R.string.rename_folder),
            confirmLabel = stringResource(R.string.webdav_rename),
            name = newName,
            onNameChange = RenameFolderNameChange(newName),
            onConfirm = RenameFolderConfirmAction(folderToRename, { name -> viewModel.renameFolder(folderToRename, name); dismiss() }, newName),
            onDismiss = dismiss,
        )
    }

    if (showFolderSelectionSheet.value) {
        // The selection is captured when the sheet is shown. It is also passed as excludedItems,
        // so a selected folder is not offered as the destination for itself.
        val toMove = selectedFiles.value
        // Each item is moved with its own call, and the selection is cleared once a destination is
        // picked.
        FolderSelectionBottomSheet(
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            folders = state.domainFolders,
            onDismiss = { showFolderSelectionSheet.value = false },
            onFolderSelected = { destination ->
                toMove.forEach { item -> viewModel.moveFile(item, destination) }
                selectedFiles.value = emptySet()
            },
            onLoadSubfolders = { folder -> viewModel.getSubfolders(folder).sortedWith(SubfolderComparator()) },
            excludedItems = toMove,
        )
    }

    // Uploads of other accounts stay in the list but are not shown here.
    val uploads = state.uploadStates.filter { it.accountName == null || it.accountName == state.username }
    // The sheet is drawn only while this account has at least one upload, so it disappears once
    // the filtered list is empty even if its flag is still true.
    if (showUploadProgressSheet.value && uploads.isNotEmpty()) {
        // Retry on an upload whose error is FILE_ALREADY_EXISTS overwrites the existing file; any
        // other error repeats the upload as it was.
        UploadProgressBottomSheet(
            sheetState = rememberModalBottomSheetState(),
            uploads = uploads,
            onDismiss = { showUploadProgressSheet.value = false },
            onCancel = { upload -> viewModel.cancelUpload(upload.id) },
            onRetry = { upload ->
                if (upload.errorMessage == "FILE_ALREADY_EXISTS") viewModel.overwriteFile(upload) else viewModel.retryUpload(upload)
            },
            onRemove = { upload -> viewModel.removeUploadState(upload.id) },
            onClearFinished = viewModel::clearCompletedUploads,
        )
    }
}

/** The bottom bar while files are selected: what can be done with them. */
@Composable
private fun SelectionBar(
    viewModel: WebDavViewModel,
    state: lv.inbox.v2.webdav.viewmodel.BrowserState,
    selectedFiles: MutableState<Set<WebDavItem>>,
    selectedFile: MutableState<WebDavItem?>,
    selectedFolder: MutableState<WebDavItem?>,
    showRenameFileSheet: MutableState<Boolean>,
    showRenameFolderSheet: MutableState<Boolean>,
    showFolderSelectionSheet: MutableState<Boolean>,
) {
    // The selection is read once per composition; the count, the rename choice and the actions all
    // refer to this same set.
    val selection = selectedFiles.value
    BottomAppBar {
        Text(
            text = stringResource(R.string.webdav_selected_count, selection.size),
            modifier = Modifier.weight(1f).padding(start = 16.dp),
        )
        // Directories in the selection are skipped, and only plain files are downloaded.
        IconButton(onClick = DownloadSelectedAction(selectedFiles) { item -> if (!item.isDirectory) viewModel.download(item) }) {
            Icon(Icons.Default.Download, contentDescription = null)
        }
        IconButton(onClick = ShareSelectedAction(viewModel::shareFiles, selectedFiles, state)) {
            Icon(Icons.Default.Share, contentDescription = stringResource(R.string.webdav_share_files))
        }
        IconButton(onClick = ShowFolderSelectionAction(showFolderSelectionSheet)) {
            Icon(Icons.AutoMirrored.Filled.DriveFileMove, contentDescription = stringResource(R.string.move))
        }
        // Rename is offered only when exactly one item is selected, and whether it is a directory
        // decides between the folder and the file dialog.
        if (selection.size == 1) {
            val rename = if (selection.first().isDirectory) {
                ShowRenameFolderAction(selectedFiles, selectedFolder, showRenameFolderSheet)
            } else {
                ShowRenameFileAction(selectedFiles, selectedFile, showRenameFileSheet)
            }
            IconButton(onClick = rename) {
                Icon(Icons.Default.Edit, contentDescription = stringResource(R.string.webdav_rename))
            }
        }
        IconButton(onClick = DeleteSelectedFilesAction(selectedFiles, viewModel::delete)) {
            Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.delete))
        }
        IconButton(onClick = ClearSelectionAction(selectedFiles)) {
            Icon(Icons.Default.Close, contentDescription = stringResource(R.string.cancel))
        }
    }
}

/**
 * A full-width clickable text row; `selected` changes only its colour, to the theme's primary.
 */
@Composable
private fun SheetRow(text: String, selected: Boolean = false, onClick: () -> Unit) {
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
        style = MaterialTheme.typography.bodyLarge,
    )
}

/**
 * The field shows name.value, but typing goes through onNameChange, so the text changes only if
 * that callback writes the state back.
 */
@Composable
private fun NameDialog(
    title: String,
    confirmLabel: String,
    name: MutableState<String>,
    onNameChange: (String) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = name.value,
                    onValueChange = onNameChange,
                    label = { Text(stringResource(R.string.webdav_folder_name)) },
                    singleLine = true,
                )
            }
        },
        confirmButton = { TextButton(onClick = onConfirm) { Text(confirmLabel) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
    )
}

/**
 * The when covers every FileSortType entry without an else, so a new entry fails compilation until
 * it gets a label.
 */
private fun sortLabel(sortType: FileSortType): Int = when (sortType) {
    FileSortType.NAME_ASC -> R.string.webdav_sort_name_ascending
    FileSortType.NAME_DESC -> R.string.webdav_sort_name_descending
    FileSortType.SIZE_SMALL -> R.string.webdav_sort_size_ascending
    FileSortType.SIZE_LARGE -> R.string.webdav_sort_size_descending
    FileSortType.DATE_OLD -> R.string.webdav_sort_date_changed_ascending
    FileSortType.DATE_NEW -> R.string.webdav_sort_date_changed_descending
    FileSortType.TYPE -> R.string.webdav_type
}
