/*
 * Lists the calendars in an account's calendar home on the CalDAV server, and deletes the
 * account's calendars from the device's calendar provider. getCalendarList sends a depth-1
 * PROPFIND with a bearer token and parses the 207 multistatus reply, keeping only the responses
 * marked as CalDAV calendars. resetLocalCalendars deletes through the calendar provider in the
 * sync adapter role. Both methods need a non-null account, and resetLocalCalendars also needs the
 * provider client.
 */
package lv.inbox.mailapp.sync.calendar.caldav

import android.accounts.Account
import android.content.ContentProviderClient
import android.content.Context
import android.provider.CalendarContract
import java.net.URI
import java.net.URLDecoder
import javax.xml.parsers.DocumentBuilderFactory
import lv.inbox.auth.AuthenticationHelper
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.w3c.dom.Element

/**
 * CalDAV over OkHttp: the account's calendar home is <base>/<account name>/, and each calendar
 * collection in it is one calendar.
 */
class CaldavFacade(
    context: Context,
    private val base: URI,
    private val client: OkHttpClient,
    private val authenticationHelper: AuthenticationHelper,
    private val account: Account?,
    private val provider: ContentProviderClient?,
) : CaldavFacadeInterface {

    override fun getCalendarList(context: Context): CaldavFacadeInterface.CalendarList {
        // A null account throws IllegalArgumentException before any request is made.
        val account = requireNotNull(account) { "no account" }
        // Trailing slashes are trimmed so the path has one separator: a base ending in "/dav//"
        // and the name "u" give ".../dav/u/".
        val home = base.toString().trimEnd('/') + "/" + account.name + "/"
        val body = """<?xml version="1.0" encoding="utf-8"?><d:propfind xmlns:d="DAV:"><d:prop><d:displayname/><d:resourcetype/></d:prop></d:propfind>"""
        // The access token is fetched, blocking the calling thread, before the request is built.
        val request = Request.Builder().url(home)
            .header("Authorization", "Bearer " + authenticationHelper.getAccessTokenBlocking(account))
            .header("Depth", "1")
            .method("PROPFIND", body.toRequestBody(XML))
            .build()
        // The call is synchronous, and use closes the response even when the status check throws.
        // Any status other than 207 throws IllegalStateException.
        val xml = client.newCall(request).execute().use { response ->
            check(response.code == 207) { "PROPFIND $home: ${response.code}" }
            response.body!!.byteStream().readBytes()
        }
        val doc = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }
            .newDocumentBuilder().parse(xml.inputStream())
        // At depth 1 the home appears among the responses too; the filter keeps a response only if
        // it contains a CalDAV calendar element.
        val responses = doc.getElementsByTagNameNS(DAV, "response")
        val calendars = (0 until responses.length).map { responses.item(it) as Element }
            .filter { it.getElementsByTagNameNS(CALDAV, "calendar").length > 0 }
            .map {
                // The first DAV href is the calendar's id; the display name is null when absent.
                // For example, "Work+Home%21" becomes "Work+Home!".
                CaldavFacadeInterface.Calendar(
                    it.getElementsByTagNameNS(DAV, "href").item(0).textContent,
                    it.getElementsByTagNameNS(DAV, "displayname").item(0)?.textContent
                        // Percent-decoded with a literal "+" kept; a malformed escape leaves the name as it is.
                        ?.let { name -> runCatching { URLDecoder.decode(name.replace("+", "%2B"), "UTF-8") }.getOrDefault(name) }
                )
            }
        return CaldavFacadeInterface.CalendarList(calendars)
    }

    override fun resetLocalCalendars() {
        val account = requireNotNull(account) { "no account" }
        // The account name and type, plus the sync adapter flag, make the provider delete the rows
        // outright instead of only marking them deleted.
        val uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account.name)
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, account.type)
            .build()
        // A null provider throws IllegalArgumentException; the number of deleted rows is ignored.
        requireNotNull(provider) { "no calendar provider" }.delete(
            uri,
            "${CalendarContract.Calendars.ACCOUNT_NAME} = ? AND ${CalendarContract.Calendars.ACCOUNT_TYPE} = ?",
            arrayOf(account.name, account.type)
        )
    }

    /**
     * These are the namespace URIs for getElementsByTagNameNS, and the media type of the PROPFIND
     * body.
     */
    private companion object {
        const val DAV = "DAV:"
        const val CALDAV = "urn:ietf:params:xml:ns:caldav"
        val XML = "application/xml; charset=utf-8".toMediaType()
    }
}
