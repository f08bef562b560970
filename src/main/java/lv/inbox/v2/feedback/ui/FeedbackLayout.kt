/*
 * Shows the feedback form as a full-width dialog: a message field, a list of picked attachments,
 * an intro block and Close/Send buttons, with a looping animation over the top edge of the card.
 * Files come from the system multi-content picker and go to AttachmentViewModel. The list is drawn
 * from the view model's state, and rows remove entries by replacing that state. Send checks the
 * message text and the attachment size before calling sendFeedback and closing the dialog.
 */
package lv.inbox.v2.feedback.ui

import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.mailapp.util.StringUtils
import lv.inbox.v2.feedback.AttachmentViewModel
import lv.inbox.v2.message.model.ComposeAttachment

/**
 * Keeps the form text and attachments in the passed AttachmentViewModel, so a default viewModel()
 * instance outlives recompositions of this dialog. Whether the dialog is shown is kept only in
 * local remembered state. Callers learn of every close path through onDismiss.
 */
@Composable
fun FeedbackLayout(
    fileViewModal: AttachmentViewModel = viewModel(),
    onDismiss: () -> Unit
) {
    // Starts as true, so the dialog appears as soon as this composable enters composition. The
    // system dismiss request and a successful send set it to false, and this composable then emits
    // nothing.
    var dialogIsShown by remember { mutableStateOf(true) }

    if (dialogIsShown) {
        // With usePlatformDefaultWidth off, the content sets its own width. With
        // decorFitsSystemWindows off, the window is not inset for the system bars and keyboard, so
        // imePadding below has to make room for the keyboard.
        Dialog(
            onDismissRequest = {
                dialogIsShown = false
                onDismiss()
            },
            properties = DialogProperties(
                usePlatformDefaultWidth = false,
                decorFitsSystemWindows = false
            )
        ) {
            val context = LocalContext.current
            val filePickerLauncher: ManagedActivityResultLauncher<String, List<Uri>> = rememberLauncherForActivityResult(
                contract = ActivityResultContracts.GetMultipleContents(),
                onResult = { uris -> fileViewModal.onFilePathsListChange(uris, context) }
            )

            // Read during composition, so a new state object assigned on the view model recomposes
            // the list and the send checks.
            val state = fileViewModal.state

            // Dim the background behind the dialog on older API levels
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                // Fills the whole dialog window behind the card with 50% black. It is drawn only
                // on API 25 and below.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.5f))
                )
            }
            // Stacks the card column and the header animation. The animation is declared later, so
            // it draws on top.
            Box(
                modifier = Modifier
                    .wrapContentSize()
                    .imePadding(),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Pushes the card 130dp down while the 200dp animation sits at the top centre.
                    // The animation therefore overlaps the top 70dp of the card, which the padding
                    // and spacers inside the card leave clear.
                    Spacer(modifier = Modifier.height(130.dp))
                    Box(
                        modifier = Modifier
                            .wrapContentSize()
                            .background(
                                color = Color(LocalAppCustomResources.current.dialogBackGround),
                                shape = RoundedCornerShape(20.dp)
                            ),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // stringResource is a composable call, so these strings are resolved here
                        // and captured by the Send onClick lambda, which cannot call it.
                        val messageBodyCannotBeEmpty = stringResource(R.string.message_body_cannot_be_empty)
                        val messageSizeLimit = stringResource(R.string.message_size_limit)
                        val of = stringResource(R.string.of)

                        Column(
                            modifier = Modifier.padding(16.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Spacer(modifier = Modifier.height(24.dp))
                            Text(
                                text = stringResource(R.string.send_feedback),
                                modifier = Modifier
                                    .padding(top = 10.dp)
                                    .fillMaxWidth(),
                                color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                                textAlign = TextAlign.Center,
                                style = MaterialTheme.typography.headlineSmall
                            )
                            // Keeps the field, the variable number of attachment rows, the intro
                            // and the buttons in one scrolling list, so a long attachment list
                            // does not push the buttons off the dialog.
                            LazyColumn(
                                modifier = Modifier.wrapContentSize(),
                                verticalArrangement = Arrangement.Bottom,
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                item {
                                    // Writes each edit straight to feedbackMessage, which the Send
                                    // handler reads later. The attachment action opens the picker
                                    // for any file type.
                                    AutoSizableTextField(
                                        model = fileViewModal,
                                        onValueChange = { fileViewModal.feedbackMessage = it },
                                        modifier = Modifier
                                            .padding(top = 20.dp, bottom = 5.dp)
                                            .fillMaxWidth()
                                            .height(180.dp),
                                        maxLines = 5,
                                        attachmentClicked = {
                                            filePickerLauncher.launch("*/*")
                                        }
                                    )
                                }

                                // Attachments List
                                if (state.composeAttachment.isNotEmpty()) {
                                    // Keyed by position, so removing a row shifts the rows after
                                    // it.
                                    items(state.composeAttachment) { attachment ->
                                        AttachmentRow(
                                            attachment = attachment,
                                            onRemoveClick = {
                                                val updatedList = fileViewModal.state.composeAttachment.toMutableList()
                                                updatedList.remove(it)
                                                fileViewModal.state = state.copy(composeAttachment = updatedList)
                                            }
                                        )
                                        // Gives 5dp of space under each attachment row.
                                        Spacer(modifier = Modifier.height(5.dp))
                                    }
                                }

                                item {
                                    // Sits below the attachments, so it moves down as files are
                                    // added.
                                    FeedbackIntro()
                                }

                                // Buttons Row
                                item {
                                    Row(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .wrapContentHeight(),
                                        horizontalArrangement = Arrangement.Start,
                                        verticalAlignment = Alignment.Top
                                    ) {
                                        // Only calls onDismiss and leaves dialogIsShown unchanged,
                                        // so hiding the dialog here depends on the caller.
                                        OutlinedButton(
                                            modifier = Modifier
                                                .wrapContentSize()
                                                .testTag("feedback_close_button"),
                                            onClick = {
                                                onDismiss()
                                            },
                                            shape = RoundedCornerShape(50),
                                            border = BorderStroke(
                                                1.dp,
                                                Color(LocalAppCustomResources.current.lightModeMainDefault)
                                            ),
                                            colors = ButtonDefaults.outlinedButtonColors(
                                                contentColor = Color(LocalAppCustomResources.current.lightModeMainDefault)
                                            )
                                        ) {
                                            CloseButtonLabel()
                                        }

                                        // Takes all the spare width in the row, which keeps Close
                                        // at the start and Send at the end.
                                        Spacer(
                                            modifier = Modifier
                                                .weight(1f)
                                                .background(color = Color.Transparent)
                                        )
                                        ElevatedButton(
                                            modifier = Modifier
                                                .wrapContentHeight()
                                                .padding(end = 5.dp)
                                                .testTag("feedback_send_button")
                                                .clip(RoundedCornerShape(5.dp)),
                                            onClick = {
                                                if (fileViewModal.feedbackMessage.isEmpty()) {
                                                    // On failure the handler returns early with the
                                                    // dialog still open, so the user can fix the input.
                                                    // The same happens for the size check below.
                                                    Toast.makeText(context, messageBodyCannotBeEmpty, Toast.LENGTH_LONG).show()
                                                    return@ElevatedButton
                                                }

                                                if (state.composeAttachment.isNotEmpty() && !fileViewModal.isValidAttachmentSize()) {
                                                    val formattedBytesToHuman = StringUtils.bytesToHumanReadable(fileViewModal.attachmentSize())
                                                    // 52428800 bytes is 50 × 1024 × 1024, shown as the
                                                    // allowed total next to the current total from
                                                    // attachmentSize(). The message reads: limit text,
                                                    // current size, the "of" word, allowed size.
                                                    val formattedTotalFileAllowedSize = StringUtils.bytesToHumanReadable(52428800)
                                                    Toast.makeText(
                                                        context,
                                                        "$messageSizeLimit $formattedBytesToHuman $of $formattedTotalFileAllowedSize",
                                                        Toast.LENGTH_SHORT
                                                    ).show()
                                                    return@ElevatedButton
                                                }

                                                fileViewModal.sendFeedback(context, fileViewModal.feedbackMessage)
                                                dialogIsShown = false
                                                onDismiss()
                                            },
                                            colors = ButtonDefaults.buttonColors(
                                                containerColor = colorResource(id = R.color.inbox_company_red)
                                            )
                                        ) {
                                            SendButtonLabel()
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                FeedbackHeaderImage(
                    modifier = Modifier
                        .size(200.dp)
                        .align(Alignment.TopCenter)
                )

            }
        }
    }
}

/**
 * Draws one attachment as a full-width row on a transparent card and hands the same attachment
 * object back when its remove icon is pressed. The caller decides how it is taken out of the list.
 */
@Composable
fun AttachmentRow(
    attachment: ComposeAttachment,
    onRemoveClick: (ComposeAttachment) -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent)
    ) {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weight gives the name all the width left after the icon. With maxLines = 1, a
            // long file name is cut to one line instead of pushing the remove button out of the
            // row.
            Text(
                text = attachment.name,
                modifier = Modifier
                    .padding(start = 2.dp)
                    .weight(1f),
                color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                maxLines = 1
            )
            // Passes the row's own attachment, so the handler can match it against the current
            // list.
            IconButton(
                onClick = { onRemoveClick(attachment) },
                modifier = Modifier.padding(end = 6.dp)
            ) {
                RemoveIcon()
            }
        }
    }
}

/**
 * Plays the feedback Lottie animation from the raw resources in an endless loop. The size and
 * position come from the caller's modifier.
 */
@Composable
fun FeedbackHeaderImage(modifier: Modifier) {
    // rememberLottieComposition loads the resource asynchronously, so value is null at first and
    // nothing is drawn until loading finishes. The animation then starts and loops forever.
    LottieAnimation(
        composition = rememberLottieComposition(
            spec = LottieCompositionSpec.RawRes(
                R.raw.feedback
            )
        ).value,
        modifier = modifier,
        iterations = LottieConstants.IterateForever
    )
}

@Preview(heightDp = 600)
@Composable
fun FeedbackLayoutPreview() {

}
