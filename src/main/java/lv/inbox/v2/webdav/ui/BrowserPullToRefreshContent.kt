package lv.inbox.v2.webdav.ui

import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kotlinx.datetime.Instant

import lv.inbox.v2.webdav.data.WebDavItem
import lv.inbox.v2.webdav.viewmodel.BrowserState

/**
 * The pull-to-refresh content of `BrowserScreenContent`
 * as a named `(PaddingValues) -> Unit` class.
 */
@Suppress("LambdaType")
internal class BrowserPullToRefreshContent(
    private val state: BrowserState,
    private val onRefresh: () -> Unit,
    private val selectedFiles: MutableState<Set<WebDavItem>>,
    private val items: List<WebDavItem>,
    private val showSortBottomSheet: MutableState<Boolean>,
    private val context: Context,
    private val onSearchChange: (String) -> Unit,
    private val bogusLastModified: Instant,
    private val handleOpenFolder: (WebDavItem) -> Unit,
    private val onOpenFile: (WebDavItem) -> Unit,
    private val onDownload: (WebDavItem) -> Unit,
    private val onDelete: (WebDavItem) -> Unit,
    private val onCancelDownload: (String) -> Unit,
    private val isTrashFolder: Boolean,
) : @Composable (PaddingValues) -> Unit {
    /**
     * paddingValues goes on the outer box, so both the refresh indicator and the list sit inside
     * the screen's insets.
     */
    @Suppress("LongMethod")
    @Composable
    override fun invoke(paddingValues: PaddingValues) {
        // The indicator follows state.isLoading, so it also shows for loads not started by a pull.
        // The wrapped callback is rebuilt only when onRefresh changes. selectedFiles is the same
        // MutableState holder across recompositions, so it needs no key. BrowserListContent gets
        // the raw onRefresh, not this wrapper. The list gets 88dp of bottom padding only while at
        // least one item is selected.
        PullToRefreshBox(
            isRefreshing = state.isLoading,
            onRefresh = remember(onRefresh) { RefreshAndClearSelectionAction(onRefresh, selectedFiles) },
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            content = {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(
                        bottom = if (selectedFiles.value.isNotEmpty()) 88.dp else 0.dp,
                    ),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    content = BrowserListContent(
                        state = state,
                        items = items,
                        showSortBottomSheet = showSortBottomSheet,
                        context = context,
                        onRefresh = onRefresh,
                        onSearchChange = onSearchChange,
                        bogusLastModified = bogusLastModified,
                        handleOpenFolder = handleOpenFolder,
                        onOpenFile = onOpenFile,
                        onDownload = onDownload,
                        onDelete = onDelete,
                        onCancelDownload = onCancelDownload,
                        isTrashFolder = isTrashFolder,
                        selectedFiles = selectedFiles,
                    ),
                )
            },
        )
    }
}
