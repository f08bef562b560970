package lv.inbox.v2.webdav.viewmodel

import java.util.Locale
import lv.inbox.v2.webdav.data.WebDavItem

// Comparator for alphabetically sorting WebDAV items by name (case-insensitive)
class WebDavItemNameComparator : Comparator<WebDavItem> {
    override fun compare(a: WebDavItem, b: WebDavItem): Int {
        // Lowercasing with Locale.ROOT keeps the order independent of the device language.
        return compareValues(a.name.lowercase(Locale.ROOT), b.name.lowercase(Locale.ROOT))
    }
}
