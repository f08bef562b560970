/*
 * Wraps WebView-based rich text editors for the mail compose screen: the message body, the quoted
 * reply, the signature, and a button that toggles the quoted conversation. Each editor reports
 * typed HTML back to ComposeViewModel through setters launched in a remembered coroutine scope,
 * and reads its content from the view model's state flows. The body editor's update block compares
 * the signature, its position, the reply HTML and showReply with saveable copies of the values it
 * last applied. From that comparison it chooses one of four HTML rewrites built around
 * SIGNATURE_START/END and REPLY_START/END comment markers. When the body editor has focus and its
 * text changes or the view grows, it calls scrollCaretIntoView, which asks the page where the
 * caret is and asks a BringIntoViewRequester to scroll that band on screen.
 */
package lv.inbox.v2.compose.ui

import android.os.Build
import android.view.MotionEvent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import jp.wasabeef.richeditor.RichEditor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import lv.inbox.mailapp.R
import lv.inbox.mailapp.activity.compose.InboxRichEditor
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.mailapp.util.AndroidUtils
import lv.inbox.v2.compose.data.ComposeAction
import lv.inbox.v2.compose.data.ComposeViewModel

// Returns the caret's bottom position as a fraction (0..1) of the document height, or -1 on failure.
private const val CARET_FRACTION_JS = """
(function() {
  try {
    var sel = window.getSelection();
    if (!sel || sel.rangeCount === 0) return -1;
    var r = sel.getRangeAt(0);
    var rect = r.getBoundingClientRect();
    var bottom = rect ? rect.bottom : 0;
    if (!bottom) {
      var n = sel.focusNode;
      var el = (n && n.nodeType === 3) ? n.parentElement : n;
      if (el && el.getBoundingClientRect) bottom = el.getBoundingClientRect().bottom;
    }
    var docH = document.body.scrollHeight || document.documentElement.scrollHeight || 1;
    var y = bottom + (window.pageYOffset || 0);
    var f = y / docH;
    if (f < 0) f = 0;
    if (f > 1) f = 1;
    return f;
  } catch (e) { return -1; }
})();
"""

/**
 * The body editor is created once per composition with remember, so the messageText, theme and
 * background values read inside that block apply only when it is created; later content changes
 * reach the editor through the update block.
 */
@Composable
fun MessageTextEditor(composeViewModel: ComposeViewModel, showReply: Boolean = true) {
    val context = LocalContext.current
    val messageText by composeViewModel.messageText.collectAsState()
    val currentSignature by composeViewModel._signature.collectAsState()
    val isSigFirst by composeViewModel.isSigFirst.collectAsState()
    val currentReplyHtml by composeViewModel._replyHtmlText.collectAsState()
    val composeAction by composeViewModel._composeAction.collectAsState()

    // Only these three actions count; for any other action replyFocusEnable stays false whatever
    // the view model's flag holds.
    val isReplyOrForward = composeAction == ComposeAction.REPLY.action ||
            composeAction == ComposeAction.FORWARD.action ||
            composeAction == ComposeAction.REPLY_ALL.action

    val replyFocusEnable = isReplyOrForward && composeViewModel.replyFocusEnable.collectAsState().value

    val appCustomResources = LocalAppCustomResources.current
    val coroutineScope = rememberCoroutineScope()

    val bgColorEnabled = MaterialTheme.colorScheme.background.toArgb()
    val bringIntoViewRequester = remember { BringIntoViewRequester() }

    // These saveable "last" values start as null, so the first update sees differences. isSigFirst
    // and showReply are never null, so lastIsSigFirst and lastShowReply always differ from them on
    // the first pass.
    val lastSignature = rememberSaveable { androidx.compose.runtime.mutableStateOf<String?>(null) }
    val lastIsSigFirst = rememberSaveable { androidx.compose.runtime.mutableStateOf<Boolean?>(null) }
    val lastReplyHtml = rememberSaveable { androidx.compose.runtime.mutableStateOf<String?>(null) }
    val lastShowReply = rememberSaveable { androidx.compose.runtime.mutableStateOf<Boolean?>(null) }

    val initialBodyText by composeViewModel._initialBodyText.collectAsState()
    // Set once the initial body has been inserted, so the initial-load branch runs at most once,
    // including across configuration changes.
    val initialBodyApplied = rememberSaveable { androidx.compose.runtime.mutableStateOf(false) }

    val editor = remember {
        InboxRichEditor(context, "file:///android_asset/compose-editor.html").apply {
            setEditorHeight(60)
            setPadding(10, 10, 10, 10)
            setToken(composeViewModel.accessToken.value)
            AndroidUtils.addDarkThemeWebView(settings, appCustomResources.themeResourceName, context)
            // Background and font colours are only set on API 30 and above; on older devices only
            // the dark-theme WebView settings apply.
            if (Build.VERSION.SDK_INT >= 30) {
                setEditorBackgroundColor(bgColorEnabled)
                if (appCustomResources.themeResourceName == "dark") {
                    setEditorFontColor(Color.White.toArgb())
                }
            }
            // A blank message starts as two line breaks instead of empty HTML.
            setHtml(messageText.ifBlank { "<br><br>" })

            // The first touch-down on an unfocused editor requests focus, and touch-up fires
            // performClick. Returning false leaves the event to the WebView, which still places
            // the caret and handles selection.
            setOnTouchListener { touchedView, motionEvent ->
                when (motionEvent.action) {
                    MotionEvent.ACTION_DOWN -> {
                        if (!touchedView.hasFocus()) {
                            touchedView.requestFocusFromTouch()
                        }
                    }
                    MotionEvent.ACTION_UP -> touchedView.performClick()
                }
                false
            }

            // Each edit stores the full HTML in the view model, then scrolls the caret into view;
            // scrollCaretIntoView returns at once if the editor lacks focus.
            setOnTextChangeListener { text ->
                coroutineScope.launch {
                    composeViewModel.setMessageText(text)
                }
                scrollCaretIntoView(this@apply, bringIntoViewRequester, coroutineScope)
            }
            setOnInitialLoadListener { isReady ->
                if (isReady) {
                    // Once the page is ready, this injected stylesheet forces html, body and
                    // #editor to auto height, visible overflow and block display. The page then
                    // takes its content's height instead of scrolling inside a fixed box.
                    val noScrollJs = """
(function() {
    var s = document.createElement('style');
    s.innerHTML =
        'html,body{height:auto !important;min-height:0 !important;' +
        'overflow:visible !important;display:block !important;' +
        'table-layout:auto !important;}' +
        '#editor{display:block !important;}';
    document.head.appendChild(s);
})();
""".trimIndent()
                    evaluateJavascript(noScrollJs, null)
                }
            }
            // Keep the caret visible when the focused editor grows.
            addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
                if (hasFocus() && bottom - oldBottom > 0) {
                    // bottom - oldBottom is positive only when the bottom edge moved down, for
                    // example from 400 to 430, so shrinking or sideways layout changes do not
                    // scroll.
                    scrollCaretIntoView(this@apply, bringIntoViewRequester, coroutineScope)
                }
            }
        }
    }

    // Restarts whenever the flag changes. After a 300 ms wait it places the caret before the
    // signature and asks for the soft keyboard without forcing it. Emitting false then clears the
    // request, and the restarted effect returns at once, so each request runs once.
    LaunchedEffect(replyFocusEnable) {
        if (!replyFocusEnable) return@LaunchedEffect
        delay(300)
        editor.focusBeforeSignature()
        val imm = context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
        imm.showSoftInput(editor, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT)
        composeViewModel._replyFocusEnable.emit(false)
    }

    // factory hands back the remembered editor. update runs on recompositions that change the
    // values it reads, and the first when-branch whose condition holds decides the edit.
    AndroidView(
        factory = { editor },
        modifier = Modifier
            .fillMaxWidth()
            .bringIntoViewRequester(bringIntoViewRequester)
            .testTag("compose_message_editor"),
        update = { view ->
            // Detect what has changed since last update
            val signatureChanged = currentSignature != lastSignature.value || isSigFirst != lastIsSigFirst.value
            val replyHtmlChanged = currentReplyHtml != lastReplyHtml.value
            val showReplyChanged = showReply != lastShowReply.value

            // Read the CURRENT webview HTML — this is the source of truth.
            // The user may have typed text, added lines, etc.
            val currentHtml = view.html ?: messageText
            val currentHtmlContainsSig = currentHtml.contains("<!-- SIGNATURE_START -->")

            when {
                // INITIAL LOAD: Set full HTML with body text + signature + reply.
                !initialBodyApplied.value && initialBodyText.isNotBlank() -> {
                    // Initial load: the flag is set first so later passes skip this branch.
                    // isSigFirst is ignored here and the signature always follows the body.
                    // Example: body "Hi", signature "S", reply "R" shown gives "Hi<br><br><!--
                    // SIGNATURE_START -->S<!-- SIGNATURE_END --><br><br><!-- REPLY_START -->R<!--
                    // REPLY_END -->".
                    initialBodyApplied.value = true
                    val signaturePart = if (currentSignature.isNullOrEmpty()) "" else {
                        "<!-- SIGNATURE_START -->${currentSignature}<!-- SIGNATURE_END -->"
                    }
                    var html = if (signaturePart.isNotEmpty()) {
                        "${initialBodyText}<br><br>$signaturePart"
                    } else {
                        "${initialBodyText}<br><br>"
                    }
                    if (showReply && !currentReplyHtml.isNullOrEmpty()) {
                        html += "<br><br><!-- REPLY_START -->${currentReplyHtml}<!-- REPLY_END -->"
                    }
                    view.html = html
                    // Sync ViewModel with the full HTML
                    coroutineScope.launch {
                        composeViewModel.setMessageText(html)
                    }
                    // After 250 ms the page reads document.body.offsetHeight, which makes it
                    // compute its layout; the result is discarded, and invalidate asks the view to
                    // redraw.
                    view.postDelayed({
                        view.evaluateJavascript("document.body.offsetHeight;", null)
                        view.invalidate()
                    }, 250)
                    // Recording all four values makes the next update find no differences unless
                    // state changes again.
                    lastSignature.value = currentSignature
                    lastIsSigFirst.value = isSigFirst
                    lastReplyHtml.value = currentReplyHtml
                    lastShowReply.value = showReply
                }
                // SHOW/HIDE REPLY: append or remove only the reply section
                showReplyChanged && !signatureChanged && !replyHtmlChanged -> {
                    // Reached only when showReply alone differs. A shown, non-empty reply is
                    // appended with its markers; in every other case, including a shown but empty
                    // reply, the reply section is removed.
                    val html = if (showReply && !currentReplyHtml.isNullOrEmpty()) {
                        "<br><br><!-- REPLY_START -->${currentReplyHtml}<!-- REPLY_END -->"
                    } else ""
                    if (html.isNotEmpty()) {
                        view.appendHtmlToEnd(html)
                    } else {
                        view.removeReplySection()
                    }
                    lastShowReply.value = showReply
                }
                // SIGNATURE SWAP: only swap signature section in the CURRENT HTML,
                // preserving any user-typed text.
                signatureChanged && currentHtmlContainsSig && isSigFirst == lastIsSigFirst.value -> {
                    // In-place swap: taken only when the current HTML already holds the signature
                    // marker and the signature's position is unchanged. A null signature is passed
                    // as an empty string. Only the signature fields are recorded, so any reply or
                    // showReply difference stays pending for a later update.
                    view.replaceSignatureContent(currentSignature ?: "")
                    lastSignature.value = currentSignature
                    lastIsSigFirst.value = isSigFirst
                }
                // FULL REWRITE: signature or reply changed.
                // Strip existing sig/reply from current HTML, then reassemble with new state.
                signatureChanged || replyHtmlChanged -> {
                    // Full rewrite. Focus is read before the HTML is replaced so it can be
                    // restored afterwards. On a first pass with a blank initial body, this branch
                    // is reached because lastIsSigFirst is still null, which fails the in-place
                    // swap's condition.
                    val hasFocus = view.hasFocus()
                    // Extract user content (strip out signature and reply markers)
                    var userContent = currentHtml
                    // Remove existing signature section
                    if (userContent.contains("<!-- SIGNATURE_START -->")) {
                        // Cuts from the first start marker through the end of the first end
                        // marker, then collapses four breaks to two; replace acts on every
                        // occurrence in the string. Example: "Hi<br><br><!-- SIGNATURE_START
                        // -->S<!-- SIGNATURE_END --><br><br><!-- REPLY_START -->…" becomes
                        // "Hi<br><br><!-- REPLY_START -->…". If a marker is missing or the end
                        // comes before the start, the text is left as is.
                        val start = userContent.indexOf("<!-- SIGNATURE_START -->")
                        val end = userContent.indexOf("<!-- SIGNATURE_END -->")
                        if (start >= 0 && end > start) {
                            userContent = userContent.substring(0, start) + userContent.substring(end + "<!-- SIGNATURE_END -->".length)
                            userContent = userContent.replace("<br><br><br><br>", "<br><br>")
                        }
                    }
                    // Remove existing reply section
                    if (userContent.contains("<!-- REPLY_START -->")) {
                        // Same cut for the reply block; continuing the example, "Hi<br><br><!--
                        // REPLY_START -->R<!-- REPLY_END -->" leaves "Hi<br><br>".
                        val start = userContent.indexOf("<!-- REPLY_START -->")
                        val end = userContent.indexOf("<!-- REPLY_END -->")
                        if (start >= 0 && end > start) {
                            userContent = userContent.substring(0, start) + userContent.substring(end + "<!-- REPLY_END -->".length)
                            userContent = userContent.replace("<br><br><br><br>", "<br><br>")
                        }
                    }
                    // Build new HTML
                    var html = userContent
                    // The signature goes above the user's text only when isSigFirst is set and no
                    // initial body has been inserted. Otherwise it is appended, so "Hi<br><br>"
                    // with signature "T" becomes "Hi<br><br><br><br><!-- SIGNATURE_START -->T<!--
                    // SIGNATURE_END -->".
                    if (!currentSignature.isNullOrEmpty()) {
                        val signaturePart = "<!-- SIGNATURE_START -->${currentSignature}<!-- SIGNATURE_END -->"
                        if (isSigFirst && !initialBodyApplied.value) {
                            html = "<br><br>${signaturePart}<br><br>${html}"
                        } else {
                            html = "$html<br><br>${signaturePart}"
                        }
                    }
                    // The reply, when shown and non-empty, always goes last, after the signature.
                    if (showReply && !currentReplyHtml.isNullOrEmpty()) {
                        html += "<br><br><!-- REPLY_START -->${currentReplyHtml}<!-- REPLY_END -->"
                    }
                    view.html = html
                    // Sync ViewModel with the full HTML
                    coroutineScope.launch {
                        composeViewModel.setMessageText(html)
                    }
                    // Posting defers the caret placement to a later pass of the view's message
                    // queue, after the new HTML has been handed to the editor.
                    if (hasFocus) {
                        view.post { view.focusBeforeSignature() }
                    }
                    lastSignature.value = currentSignature
                    lastIsSigFirst.value = isSigFirst
                    lastReplyHtml.value = currentReplyHtml
                    lastShowReply.value = showReply
                }
                // NO CHANGE: nothing to do
            }
        }
    )
}

/**
 * Each time update runs, it waits 300 ms, reinstalls the listener and, when the reply text differs
 * from what the editor last held, replaces the HTML with two breaks plus the current reply HTML.
 */
@Composable
fun ReplyTextEditor(composeViewModel: ComposeViewModel) {
    val appCustomResources = LocalAppCustomResources.current
    val coroutineScope = rememberCoroutineScope()
    // The reply text last placed in or reported by the editor.
    val appliedReply = remember { androidx.compose.runtime.mutableStateOf<String?>(null) }

    // This editor is built from the context AndroidView supplies and starts with the view model's
    // reply HTML without leading breaks. On the first delayed update appliedReply is still null,
    // so the HTML is set again with the "<br><br>" prefix.
    AndroidView(
        factory = { context ->
            InboxRichEditor(context).apply {
                setPadding(10, 10, 10, 10)
                loadCSS("file:///android_asset/style.css")
                AndroidUtils.addDarkThemeWebView(settings, appCustomResources.themeResourceName, context)
                setToken(composeViewModel.accessToken.value)
                setHtml(composeViewModel.replyHtmlText.value)
                if (Build.VERSION.SDK_INT >= 30) {
                    if (appCustomResources.themeResourceName == "dark") {
                        setEditorFontColor(Color.White.toArgb())
                    }
                }
            }
        },
        update = {
            it.postDelayed({
                // The listener stores the reported text in appliedReply before pushing it to the
                // view model. When that same value comes back, the comparison below finds it equal
                // and does not call setHtml over the user's edit.
                it.setOnTextChangeListener { text ->
                    appliedReply.value = text
                    coroutineScope.launch {
                        composeViewModel.setReplyHtmlText(text)
                    }
                }
                val reply = composeViewModel.replyHtmlText.value
                if (reply != appliedReply.value) {
                    appliedReply.value = reply
                    // Example: reply "R" makes the editor hold "<br><br>R", and later edits
                    // reported by the listener include those leading breaks.
                    it.setHtml("<br><br>" + reply)
                }
            }, 300)
        }
    )
}

/**
 * Preview of the collapsed state, with a click handler that does nothing.
 */
@Composable
@Preview
fun ReplyTextEditorPreview() {
    ReplyTextEditorButton(extend = false, onFullReplyShow = {})
}

/**
 * A full-width row with a weighted divider on each side of an outlined button. extend only chooses
 * the label (hide vs show conversation) and the arrow direction; the caller keeps the state and
 * flips it in onFullReplyShow.
 */
@Composable
fun ReplyTextEditorButton(extend: Boolean, onFullReplyShow: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .height(40.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Absolute.SpaceEvenly
    ) {
        Divider(modifier = Modifier
            .height(1.dp)
            .weight(1f),
            color = Color(LocalAppCustomResources.current.lightModeSeparatorSecondary))

        OutlinedButton(
            modifier = Modifier
                .height(50.dp),
            border = BorderStroke(1.dp, Color(LocalAppCustomResources.current.lightModeSeparatorSecondary)),
            contentPadding = PaddingValues(1.dp),
            shape = RoundedCornerShape(32),
            colors = ButtonDefaults.outlinedButtonColors(
                contentColor = Color(LocalAppCustomResources.current.lightModeLabelPrimary)
            ),
            onClick = onFullReplyShow) {

            Box(
                modifier = Modifier.wrapContentSize(),
                contentAlignment = Alignment.TopStart
            ) {
                Row(
                    modifier = Modifier
                        .wrapContentSize()
                        .align(Alignment.CenterStart),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Absolute.SpaceEvenly
                ) {
                    Spacer(modifier = Modifier.width(8.dp))
                    // The label comes from a string resource and is uppercased with the default
                    // locale.
                    Text(
                        text = stringResource(id = if (extend) R.string.hide_conversation else R.string.show_conversation).uppercase(),
                        modifier = Modifier.wrapContentSize(),
                        style = TextStyle(
                            color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                            fontSize = 11.sp,
                            fontWeight = FontWeight(600),
                            fontFamily = FontFamily.Default,
                            letterSpacing = 0.03.sp,
                            lineHeight = 13.sp
                        ),
                        textAlign = TextAlign.Center,
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    // The arrow points up when extended and down when collapsed.
                    Icon(
                        painter = painterResource(if (extend) R.drawable.keyboard_arrow_up else R.drawable.keyboard_arrow_down),
                        contentDescription = "drawable_icons",
                        modifier = Modifier.size(18.dp),
                        tint = colorResource(id = R.color.inbox_company_red),
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                }
            }
        }

        Divider(modifier = Modifier
            .height(1.dp)
            .weight(1f),
            color = Color(LocalAppCustomResources.current.lightModeSeparatorSecondary))
    }
}

/**
 * A plain RichEditor, remembered once, for editing the signature HTML that the body editor then
 * places between its markers.
 */
@Composable
fun SignatureEditor(composeViewModel: ComposeViewModel) {
    val coroutineScope = rememberCoroutineScope()
    val currentSignature by composeViewModel._signature.collectAsState()
    val appCustomResources = LocalAppCustomResources.current
    val context = LocalContext.current

    val editor = remember {
        RichEditor(context).apply {
            loadCSS("file:///android_asset/style.css")
            setPadding(10, 10, 10, 10)
            AndroidUtils.addDarkThemeWebView(settings, appCustomResources.themeResourceName, context)
            if (Build.VERSION.SDK_INT >= 30) {
                if (appCustomResources.themeResourceName == "dark") {
                    setEditorFontColor(Color.White.toArgb())
                }
            }
        }
    }

    // Keyed on the signature, this writes the view model's value into the editor only when it
    // differs from the editor's HTML, so text the user typed and echoed back does not reset the
    // editor.
    LaunchedEffect(currentSignature) {
        if (editor.html != currentSignature) {
            editor.html = currentSignature
        }
    }

    // Keyed on Unit, so the listener is installed once for the composable's lifetime; each edit is
    // saved through setSignatureText.
    LaunchedEffect(key1 = Unit) {
        editor.setOnTextChangeListener { text ->
            coroutineScope.launch {
                composeViewModel.setSignatureText(text)
            }
        }
    }

    AndroidView(modifier = Modifier.wrapContentHeight(), factory = { editor })
}

// Scrolls the caret line into view, using its position as a fraction of the editor height.
private fun scrollCaretIntoView(
    editor: InboxRichEditor,
    requester: BringIntoViewRequester,
    scope: CoroutineScope
) {
    // Without focus there is no caret to follow, so nothing is scrolled.
    if (!editor.hasFocus()) return
    // The script takes the selection range's bottom and falls back to the focus node's element
    // when that bottom is 0. It adds the page scroll offset, divides by the document height and
    // clamps the result to 0..1; it returns -1 when there is no selection or an error occurs.
    // evaluateJavascript delivers the result as JSON text, which is why quotes are trimmed before
    // parsing.
    editor.evaluateJavascript(CARET_FRACTION_JS) { result ->
        val fraction = result?.trim('"')?.toFloatOrNull() ?: return@evaluateJavascript
        if (fraction < 0f) return@evaluateJavascript
        // Height is 0 before the view is laid out, and no rectangle can be mapped then.
        val height = editor.height
        if (height <= 0) return@evaluateJavascript
        val density = editor.resources.displayMetrics.density
        val editorHeight = height.toFloat()
        // Example: fraction 0.5, height 1000 px, density 2 gives caretY 500 and a rectangle from
        // 484 to 548. The top is clamped at 0 and the bottom at the editor height.
        val caretY = fraction * editorHeight
        val rect = Rect(
            0f,
            (caretY - 8f * density).coerceAtLeast(0f),
            1f,
            (caretY + density * 24f).coerceAtMost(editorHeight)
        )
        // bringIntoView suspends, so it runs in the caller's scope rather than on the JavaScript
        // callback.
        scope.launch {
            requester.bringIntoView(rect)
        }
    }
}
