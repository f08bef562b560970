/*
 * Pins down StringUtils' text helpers: hashing, encoding a path segment, joining parts and writing
 * byte sizes.
 */
package lv.inbox.mailapp.util

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Locale

class StringUtilsTest {
    @Test
    fun sha1IsTheLowercaseHexDigest() {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", StringUtils.sha1Encode("abc"))
    }

    @Test
    fun urlencodeKeepsAFolderNameInOnePathSegment() {
        // Slash, space and ampersand are all percent-encoded, the space as %20, so the folder name
        // stays one segment of a URL path.
        assertEquals("INBOX%2FMy%20Drafts%26more", StringUtils.urlencode("INBOX/My Drafts&more"))
    }

    @Test
    fun joinPutsTheSeparatorBetweenParts() {
        assertEquals("a.b.c", StringUtils.join(listOf("a", "b", "c"), "."))
        assertEquals("", StringUtils.join(emptyList(), ","))
    }

    @Test
    fun sizesAreCountedInStepsOf1024() {
        // The US locale fixes a point as the decimal separator. 1536 / 1024 = 1.5 KB; 52428800 /
        // 1024 / 1024 = 50.0 MB; 512 is under 1024 and stays in bytes.
        Locale.setDefault(Locale.US)
        assertEquals("512 B", StringUtils.bytesToHumanReadable(512))
        assertEquals("1.5 KB", StringUtils.bytesToHumanReadable(1536))
        assertEquals("50.0 MB", StringUtils.bytesToHumanReadable(52428800))
    }
}
