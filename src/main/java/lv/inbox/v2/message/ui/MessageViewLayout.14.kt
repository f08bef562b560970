package lv.inbox.v2.message.ui

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.navigation.NavController
import java.io.File
import java.util.Locale
import lv.inbox.mailapp.R
import lv.inbox.v2.labels.data.LabelsListState
import lv.inbox.v2.labels.data.UserLabel
import lv.inbox.v2.labels.data.server.LabelsViewModel
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.messagelist.model.EmailAddress
import lv.inbox.v2.messagelist.model.EnvelopeModel

private val HTML_WIDTH_ATTR_REGEX = Regex(
    """\s(width|height)\s*=\s*("[^"]*"|'[^']*'|[^\s>]+)""",
    RegexOption.IGNORE_CASE,
)
private val STYLE_ATTR_REGEX = Regex(
    """\sstyle\s*=\s*("([^"]*)"|'([^']*)'|([^\s>]+))""",
    RegexOption.IGNORE_CASE,
)
private val BODY_OPEN_TAG_REGEX = Regex("""<body([^>]*)>""", RegexOption.IGNORE_CASE)
private val BODY_CLOSE_TAG_REGEX = Regex("""</body\s*>""", RegexOption.IGNORE_CASE)
private val HTML_WRAPPER_TAG_REGEX = Regex("""</?html[^>]*>""", RegexOption.IGNORE_CASE)
private val DOCTYPE_REGEX = Regex("""<!doctype[^>]*>""", RegexOption.IGNORE_CASE)

@Composable
private fun MessageTopSection(
    envelope: EnvelopeModel,
    labelListState: LabelsListState,
    navController: NavController,
    labelsViewModel: LabelsViewModel,
    envelopeViewModel: EnvelopeListViewModel,
    onSendToEmail: (EmailAddress) -> Unit,
    onSearch: (EmailAddress) -> Unit,
) {
    // Passing this value to MessageHeader makes the header recompose whenever flags change.
    val flagsChangeTrigger by envelopeViewModel.flagsChangeTrigger.collectAsState()
    IconButton(
        onClick = {
            navController.popBackStack()
            labelsViewModel.onBackPressed(envelope, envelopeViewModel)
        },
        modifier = Modifier.padding(top = 8.dp),
    ) {
        Icon(
            ImageVector.vectorResource(R.drawable.arrow_back),
            contentDescription = "Localized description",
        )
    }
    MessageHeader(
        envelope,
        labelListState.labelList,
        flagsChangeTrigger,
        onSendToEmail = onSendToEmail,
        onSearch = onSearch,
    )
}

@Composable
fun MessageTopBar(
    navController: NavController,
) {
    val topAppBarColors =
        TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
    TopAppBar(
        title = { },
        navigationIcon = {
            IconButton(onClick = { navController.popBackStack() }, modifier = Modifier.testTag("message_back")) {
                Icon(
                    ImageVector.vectorResource(R.drawable.arrow_back),
                    contentDescription = "Localized description",
                )
            }
        },
        colors = topAppBarColors,
    )
}

@SuppressLint("NewApi")
@Composable
@Preview
fun test() {
    WebViewContainer(htmlContent = "",
        allowDarkTheme = true,
        onPageFinished = {},
        onUrlClicked ={},
        token = "",
        themeMode = "light",
        showImages = false)
}

private fun sanitizeEmailHtml(html: String): String {
    if (html.isBlank()) return html
    val htmlWithSanitizedStyles = STYLE_ATTR_REGEX.replace(html) { match ->
        val styleValue = match.groupValues[2].ifEmpty { match.groupValues[3].ifEmpty { match.groupValues[4] } }
        val sanitizedStyle = styleValue
            .replace(Regex("""-(?=[a-z])"""), "_")
            .replace("[", "")
            .replace("]", "")
        val quote = when {
            match.value.contains("style=\"") -> "\""
            match.value.contains("style='") -> "'"
            else -> ""
        }
        if (quote.isEmpty()) {
            " style=$sanitizedStyle"
        } else {
            " style=$quote$sanitizedStyle$quote"
        }
    }
    // Keep hardcoded size attributes from sender emails, but drop layout-breaking % sizes.
    return HTML_WIDTH_ATTR_REGEX.replace(htmlWithSanitizedStyles) { match ->
        val quotedValue = match.groupValues[2]
        val value = quotedValue
            .trim()
            .removePrefix("\"")
            .removePrefix("'")
            .removeSuffix("\"")
            .removeSuffix("'")

        // Percentage sizes are dropped along with the whitespace the match consumed before them.
        // For example, width="100%" is removed, while width='600' is kept as written.
        if (value.endsWith("%")) "" else match.value
    }
}

/**
 * Splits the document so only what lies between <body ...> and </body> is the main content, with
 * the body tag's attributes returned separately. Markup before or after the body tags is kept,
 * with only wrapper tags removed. Blank input comes back unchanged with no attributes.
 */
private fun extractEmailBodyContent(html: String): PreparedEmailBody {
    if (html.isBlank()) return PreparedEmailBody(bodyAttributes = "", innerHtml = html)

    val bodyOpenMatch = BODY_OPEN_TAG_REGEX.find(html) ?: return PreparedEmailBody(
        bodyAttributes = "",
        innerHtml = stripDocumentWrapperTags(html),
    )
    val bodyAttributes = bodyOpenMatch.groupValues[1].trim()
    // Regex ranges are inclusive, so the content starts one past the last index of the opening
    // tag.
    val bodyStart = bodyOpenMatch.range.last + 1

    // The closing tag is searched for only after the opening tag. If there is none, everything
    // after <body> is treated as content.
    val bodyCloseMatch = BODY_CLOSE_TAG_REGEX.find(html, startIndex = bodyStart)
    val beforeBody = html.substring(0, bodyOpenMatch.range.first)
    val bodyContent = if (bodyCloseMatch != null) {
        html.substring(bodyStart, bodyCloseMatch.range.first)
    } else {
        html.substring(bodyStart)
    }
    val afterBody = if (bodyCloseMatch != null) {
        html.substring(bodyCloseMatch.range.last + 1)
    } else {
        ""
    }

    // For example, "<html><head>h</head><body x>b</body></html>" gives attributes "x" and content
    // "<head>h</head>b".
    val cleanedContent = stripDocumentWrapperTags(beforeBody) + bodyContent + stripDocumentWrapperTags(afterBody)
    return PreparedEmailBody(
        bodyAttributes = bodyAttributes,
        innerHtml = cleanedContent,
    )
}

/**
 * Removes the doctype, opening and closing html tags, and stray </body> tags. Opening <body> and
 * <head> tags are kept.
 */
private fun stripDocumentWrapperTags(html: String): String = html
    .replace(DOCTYPE_REGEX, "")
    .replace(HTML_WRAPPER_TAG_REGEX, "")
    .replace(BODY_CLOSE_TAG_REGEX, "")

private fun Context.getApplicationName(): String {
    val applicationInfo = applicationInfo
    val labelRes = applicationInfo.labelRes
    // A labelRes of 0 means there is no string resource, so the non-localized label is used
    // instead.
    return if (labelRes == 0) applicationInfo.nonLocalizedLabel.toString() else getString(
        labelRes
    )
}

fun Context.openFile(
    file: File,
    fileNameHint: String? = null,
    mimeHint: String? = null,
) {
    // The authority must match the FileProvider declared for this package, or getUriForFile
    // throws.
    val uri = FileProvider.getUriForFile(
        this,
        packageName + ".fileprovider",
        file
    )

    // The hint takes priority, so a file stored without an extension can still resolve a type from
    // its display name.
    val fileName = fileNameHint ?: file.name
    val mimeType = getMimeType(fileName, mimeHint)

    val intent = Intent(Intent.ACTION_VIEW)
    intent.setDataAndType(uri, mimeType)
    // Without this flag, the receiving app cannot read the content URI.
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(
            this,
            this.getString(R.string.attachment_handler_not_found_for_type),
            Toast.LENGTH_SHORT
        ).show()
    }
}

/**
 * The extension lookup wins over the hint, and the hint is used only when the extension is
 * unknown. For example, "Report.PDF" becomes "pdf" and maps to application/pdf. No dot gives an
 * empty extension.
 */
fun getMimeType(fileName: String, mimeHint: String? = null): String {
    val extension = fileName.substringAfterLast('.', "")
        .lowercase(Locale.ROOT)

    val mimeType = MimeTypeMap
        .getSingleton()
        .getMimeTypeFromExtension(extension)

    return mimeType
        ?: mimeHint
        ?: "application/octet-stream"
}

@Composable
@Preview
fun MessageLabelItemPreview() {
    MessageLabelItem(userLabel = UserLabel(labelName = "testttt"))
}

@Composable
@Preview
fun MessageFromCardPreview() {
}
