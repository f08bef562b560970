/*
 * Renders the full-width sort row of the file list, with a label for the current sort order on one
 * side and an SVG sort icon on the other. A tap anywhere on the row runs a
 * ShowSortBottomSheetAction built around the showSortBottomSheet state that the caller owns, so
 * the caller decides how the sheet reacts. The label is read again from state.sortType on every
 * recomposition. Coil loads the icon from an app asset, using the caller's context and its SVG
 * decoder.
 */
package lv.inbox.v2.webdav.ui

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import lv.inbox.mailapp.R
import lv.inbox.v2.webdav.data.FileSortType
import lv.inbox.v2.webdav.viewmodel.BrowserState

/**
 * Sort row item in the file list.
 */
internal class SortRowItem(
    private val showSortBottomSheet: MutableState<Boolean>,
    private val state: BrowserState,
    private val context: Context,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        with(item) {
            // The clickable is applied before the padding, so the padded area also responds to
            // taps. The action is remembered without keys, so it keeps the first
            // showSortBottomSheet it received across recompositions.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(
                        onClick = remember { ShowSortBottomSheetAction(showSortBottomSheet) },
                    )
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Each listed sort type maps to its own string resource, so DATE_NEW, for example,
                // shows webdav_sort_date_changed_descending. Any other value falls back to the
                // generic webdav_sort label.
                Text(
                    text = when (state.sortType) {
                        FileSortType.NAME_ASC -> stringResource(R.string.webdav_sort_name_ascending)
                        FileSortType.NAME_DESC -> stringResource(R.string.webdav_sort_name_descending)
                        FileSortType.SIZE_SMALL -> stringResource(R.string.webdav_sort_size_ascending)
                        FileSortType.SIZE_LARGE -> stringResource(R.string.webdav_sort_size_descending)
                        FileSortType.DATE_OLD -> stringResource(R.string.webdav_sort_date_changed_ascending)
                        FileSortType.DATE_NEW -> stringResource(R.string.webdav_sort_date_changed_descending)
                        else -> stringResource(R.string.webdav_sort)
                    },
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )

                // The asset is an SVG, so the request names Coil's SvgDecoder factory explicitly.
                // The tint gives the icon the label's onSurfaceVariant colour. A new ImageRequest
                // is built on each recomposition.
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data("file:///android_asset/sort_icons/ic_cell.svg")
                        .decoderFactory(SvgDecoder.Factory())
                        .build(),
                    contentDescription = "Sort",
                    modifier = Modifier.size(48.dp),
                    colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onSurfaceVariant),
                )
            }
        } // end with(item)
    }
}
