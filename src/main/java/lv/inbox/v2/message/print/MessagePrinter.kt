package lv.inbox.v2.message.print

import android.content.Context
import android.print.PrintAttributes
import android.print.PrintManager
import android.text.Html
import android.webkit.WebView
import androidx.compose.runtime.mutableStateOf
import lv.inbox.v2.message.model.Message
import lv.inbox.v2.message.model.toMailPrintableAddress
import lv.inbox.v2.message.ui.AppDomainWebViewClient
import lv.inbox.v2.messagelist.model.EmailAddress
import lv.inbox.v2.messagelist.model.EnvelopeModel

/**
 * Prints a message through the system print service: the envelope's date, sender, recipients,
 * subject and attachment names above the message body, laid out in an off-screen WebView. Images
 * on the account's mail domain are loaded with the access token.
 */
object MessagePrinter {
    private const val JOB_NAME = "inbox_pdf"

    fun print(
        context: Context,
        envelope: EnvelopeModel,
        message: Message,
        accountName: String?,
        accessToken: String?,
    ) {
        val html = printHeader(envelope, message) + (message.messageText ?: "") +
            "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" />"
        val webView = WebView(context)
        // The job starts once the page has loaded, so the body and its images are in the print.
        webView.webViewClient = AppDomainWebViewClient(
            contentHash = html.hashCode(),
            pageFinishedCallback = {
                val printManager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
                printManager.print(JOB_NAME, webView.createPrintDocumentAdapter(JOB_NAME), PrintAttributes.Builder().build())
            },
            isFirstLoad = mutableStateOf(true),
            appDomainIdentifier = accountName?.substringAfter('@', "") ?: "",
            token = accessToken ?: "",
            urlClickedStable = mutableStateOf({ _: String -> }),
        )
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null)
    }

    /** The header lines are shown only in print, not on screen. */
    private fun printHeader(envelope: EnvelopeModel, message: Message): String {
        val attachments = if (message.attachments.isEmpty()) "" else
            line("Attachments: " + message.attachments.joinToString("") { "${it.name}; " })
        return "<!DOCTYPE html>\n<html lang=\"en\">\n<head>\n    <meta charset=\"UTF-8\">\n" +
            "    <style>\n        .email-header { display: none; }\n" +
            "        @media print { .email-header { display: block; } }\n    </style>\n</head>\n<body>" +
            line(envelope.datetime) +
            addressLine("From", envelope.from) + addressLine("To", envelope.to) +
            addressLine("Cc", envelope.cc) + addressLine("Bcc", envelope.bcc) +
            line("Subject: " + envelope.subject) + attachments +
            " <hr class=\"email-header\" style=\"line-height:1\">" + "</body>\n</html>"
    }

    private fun addressLine(label: String, addresses: List<EmailAddress>): String =
        if (addresses.isEmpty()) "" else line("$label: " + addresses.joinToString(", ") { toMailPrintableAddress(it) })

    private fun line(text: String): String =
        "<p style=\"line-height:1\" class=\"email-header\">" + Html.escapeHtml(text) + "</p>"
}
