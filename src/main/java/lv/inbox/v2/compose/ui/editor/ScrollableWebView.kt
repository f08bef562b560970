/*
 * Builds the message body area of the compose screen. ScrollableWebView wraps SigNone in a tagged
 * box, and SigNone stacks the message editor in a top-aligned column. For reply-type actions it
 * adds a toggle that shows or hides the quoted reply content. The compose action held by the view
 * model decides whether that toggle appears and whether the editor shows at once or after a
 * one-second delay.
 */
package lv.inbox.v2.compose.ui.editor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import kotlinx.coroutines.delay
import lv.inbox.v2.compose.data.ComposeAction
import lv.inbox.v2.compose.data.ComposeViewModel
import lv.inbox.v2.compose.ui.MessageTextEditor
import lv.inbox.v2.compose.ui.ReplyTextEditor
import lv.inbox.v2.compose.ui.ReplyTextEditorButton

@Composable
fun EditText(
    composeViewModel: ComposeViewModel,
    showReply: Boolean = true
) {
    MessageTextEditor(composeViewModel, showReply)
}

@Composable
fun isReply(composeViewModel: ComposeViewModel): Boolean {
    // Collecting the state makes callers recompose when the action changes. Any action other than
    // these four counts as a reply.
    val action = composeViewModel.composeAction.collectAsState().value
    return action != ComposeAction.NEW_MESSAGE.action &&
            action != ComposeAction.DRAFT.action &&
            action != ComposeAction.CONTINUE_FROM_DRAFT.action &&
            action != ComposeAction.SHARE.action
}

@Composable
fun SigNone(composeViewModel: ComposeViewModel) {
    var showEdit by remember { mutableStateOf(false) }
    var isShowReplyContent by remember { mutableStateOf(false) }
    val isReply = isReply(composeViewModel = composeViewModel)

    WebViewColumn {
        // message body
        // when continuing a draft or sharing, the editor is only shown after a delay
        if (composeViewModel.composeAction.collectAsState().value == ComposeAction.CONTINUE_FROM_DRAFT.action
            || composeViewModel.composeAction.collectAsState().value == ComposeAction.SHARE.action
        ) {
            // The effect keyed on Unit starts once when this branch enters composition. It is
            // cancelled if the branch leaves composition before the delay ends.
            LaunchedEffect(Unit) {
                delay(1000)
                showEdit = true
            }
        } else {
            // The toggle state is passed as showReply, so quoted content stays hidden until the
            // reply button is pressed.
            EditText(composeViewModel = composeViewModel, isShowReplyContent)
        }
        // In the delayed branch the editor appears only through this call. In the other branch
        // showEdit stays false, so the editor is not drawn twice.
        if (showEdit) {
            EditText(composeViewModel = composeViewModel, isShowReplyContent)
        }
        if (isReply) {
            ReplyTextEditorButton(isShowReplyContent) {
                isShowReplyContent = !isShowReplyContent
            }
        }
    }
}

@Composable
fun ScrollableWebView(
    viewModel: ComposeViewModel
) {
    // The test tag lets UI tests find this container.
    Box(
        modifier = Modifier.testTag("compose_scrollable_webview"),
        contentAlignment = Alignment.TopStart
    ) {
        SigNone(viewModel)
    }
}

@Composable
fun ReplyWebView(composeViewModel: ComposeViewModel
) {
    ReplyTextEditor(composeViewModel = composeViewModel)
}


@Composable
fun ReplyWebview(composeViewModel: ComposeViewModel) {
    // The expanded state starts collapsed and survives recomposition. The reply editor below is
    // composed only while it is true.
    var isFullReplyShown by remember { mutableStateOf(false) }
    ReplyTextEditorButton(isFullReplyShown) {
        // On click - expand or collapse
        isFullReplyShown = !isFullReplyShown
    }

    if (isFullReplyShown) {
        ReplyWebView(composeViewModel = composeViewModel)
    }
}

@Composable
fun WebViewColumn(
    content: @Composable () -> Unit
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        ) {
        content()
    }
}
