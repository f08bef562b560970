/*
 * Shows the compose screen's attachments as a collapsible section, with a header row that gives
 * the count and total size and toggles a horizontal list of previews. AttachmentRow keeps the
 * expanded flag locally and, while it is set, embeds ShowFullListOfAttachment, which reads the
 * view model's attachmentState and renders one AttachmentDocPreview per item. Removing a preview
 * calls attachmentDelete, which replaces attachmentState with a copy lacking that item and then
 * asks the view model to delete the staged file. The header's size text comes from
 * getFullAttachmentSize summing every item's size.
 */
package lv.inbox.v2.compose.ui.attachment

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.v2.compose.data.ComposeViewModel
import lv.inbox.v2.message.model.ComposeAttachment

@Composable
fun ShowFullListOfAttachment(composeViewModel: ComposeViewModel) {
    // Read on each composition, so a new attachmentState assigned by attachmentDelete shows up
    // here once the row recomposes.
    val attachmentState = composeViewModel.attachmentState
    val lazyRowModifier = Modifier
        .height(100.dp)
    // Collected as state so a change in the compose action recomposes every preview with the new
    // value.
    val composeAction by composeViewModel.composeAction.collectAsState()
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    LazyRow(
        modifier = lazyRowModifier
            .fillMaxWidth()
            .testTag("compose_attachment_list"),
        state = listState
    ) {
        // Runs each time the row's content is built and scrolls to the position equal to the list
        // size, bringing the most recently appended attachment into view.
        coroutineScope.launch {
            listState.scrollToItem(attachmentState.composeAttachment.size)
        }
        items(attachmentState.composeAttachment) { attachment ->
            val availableSizeForAttachment =
                composeViewModel.isValidAttachmentSize(listOf(attachment))
            AttachmentDocPreview(
                exceedSize = availableSizeForAttachment,
                composeAction = composeAction,
                attachment = attachment,
                onRemoveClick = { itemToDelete ->
                    attachmentDelete(context, composeViewModel, itemToDelete)
                }
            )
        }
    }
}

@Composable
fun AttachmentRow(
    composeViewModel: ComposeViewModel,
    lineColor: Color = Color(LocalAppCustomResources.current.lightModeSeparatorSecondary)
) {
    // Starts expanded, so the list is visible when the row first appears; the flag lives only in
    // this composition.
    var attachmentExtendedMode by remember { mutableStateOf(true) }
    val mainContainerModifier = Modifier
        .fillMaxWidth()
        .drawBehind {
            // Converted to pixels inside the draw scope, so the separator stays 1dp thick at any
            // screen density.
            val strokeWidth = 1.dp.toPx()
            // The line is drawn at the full height, so it sits along the bottom edge of the whole
            // row, below the list when it is expanded.
            val y = size.height
            drawLine(
                color = lineColor,
                start = Offset(0f, y),
                end = Offset(size.width, y),
                strokeWidth = strokeWidth
            )
        }
    Row(
        modifier = mainContainerModifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // When collapsed, the list is removed from composition, not just hidden, so its scroll
            // state is discarded.
            if (attachmentExtendedMode) {
                ShowFullListOfAttachment(composeViewModel = composeViewModel)
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(35.dp)
                    .testTag("compose_attachment_toggle")
                    .clickable(
                        interactionSource = MutableInteractionSource(),
                        indication = null
                    ) {
                        // The whole header row and the icon button below both flip the same flag,
                        // so tapping either toggles the list.
                        attachmentExtendedMode = !attachmentExtendedMode
                    },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Box(
                    contentAlignment = Alignment.TopStart
                ) {
                    IconButton(
                        onClick = {
                            attachmentExtendedMode = !attachmentExtendedMode
                        },
                    ) {
                        Icon(
                            painter = painterResource(if (attachmentExtendedMode) R.drawable.keyboard_arrow_up_red else R.drawable.keyboard_arrow_down_red),
                            contentDescription = "Arrow down",
                            modifier = Modifier.width(18.dp).height(18.dp),
                            tint = Color(LocalAppCustomResources.current.lightModeLabelPrimary)
                        )
                    }
                }
                Text(
                    text = stringResource(R.string.attachment) + " (" + composeViewModel.attachmentState.composeAttachment.size.toString() + ") " + getFullAttachmentSize(
                        composeViewModel.attachmentState.composeAttachment
                    ),
                    modifier = Modifier
                        .wrapContentSize()
                        .fillMaxWidth(),
                    style = TextStyle(
                        color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                        fontSize = 14.sp,
                        fontWeight = FontWeight(400),
                        fontFamily = FontFamily.Default,
                        letterSpacing = 0.02.sp,
                        lineHeight = 18.sp,
                    )
                )
            }
        }
    }
}

fun attachmentDelete(
    context: Context,
    composeViewModel: ComposeViewModel,
    attachment: ComposeAttachment
) {
    // Runs on the main dispatcher in a fresh scope, so the state update and the file deletion
    // happen in that order within one coroutine.
    CoroutineScope(Dispatchers.Main).launch {
        val newSet =
            composeViewModel.attachmentState.composeAttachment.toMutableList()
        // Removes only the first element equal to the given attachment; if none matches, the list
        // is unchanged.
        newSet.remove(attachment)
        // Assigns a new state object instead of mutating the old list, so readers of
        // attachmentState see the change.
        composeViewModel.attachmentState =
            composeViewModel.attachmentState.copy(newSet)
        // Called after the state update, so the preview disappears even before the staged file is
        // deleted.
        composeViewModel.deleteStagedAttachmentFile(context, attachment)
    }
}

@Preview
@Composable
fun AttachmentRowPreview() {
}

fun getFullAttachmentSize(attachments: List<ComposeAttachment>): String {
    // Accumulated as a Long starting at zero, so an empty list gives byteCountSI a total of 0.
    var fullSize = 0L
    attachments.forEach { attachment ->
        fullSize += attachment.size
    }
    return byteCountSI(fullSize)
}
