/*
 * Holds one immutable snapshot of the WebDAV browser screen, covering the current folder and its
 * listing, search, errors, progress, thumbnails, dialogs and sort order.
 */
package lv.inbox.v2.webdav.viewmodel

import lv.inbox.v2.webdav.data.FileSortType
import lv.inbox.v2.webdav.data.FileUploadState
import lv.inbox.v2.webdav.data.Thumb
import lv.inbox.v2.webdav.data.WebDavItem

/**
 * Only currentFolder is required. Every other field defaults to empty, false, null or
 * name-ascending order, and as a data class a new state can be made with copy().
 */
data class BrowserState(
    val currentFolder: WebDavItem,
    val items: List<WebDavItem> = emptyList(),
    val searchText: String = "",
    val searchResults: List<WebDavItem> = emptyList(),
    val isLoading: Boolean = false,
    val isSearchingServer: Boolean = false,
    val errorMessage: String? = null,
    val downloadProgress: Map<String, Double> = emptyMap(),
    val uploadProgress: Map<String, Double> = emptyMap(),
    val uploadStates: List<FileUploadState> = emptyList(),
    val thumbs: Map<String, Thumb> = emptyMap(),
    val localFiles: Map<String, Boolean> = emptyMap(),
    val username: String = "",
    val showCreateFolderDialog: Boolean = false,
    val showUploadDialog: Boolean = false,
    val sortType: FileSortType = FileSortType.NAME_ASC,
    val domainFolders: List<WebDavItem> = emptyList()
)
