/*
 * Tests that the form and multipart request bodies write what they report. The form body must
 * percent-encode its values, join fields with & in insertion order, and have length() equal to the
 * bytes written. A multipart body must report exactly its output size, label text parts as UTF-8,
 * give stream parts a filename, and end with the closing boundary. A single part of unknown length
 * (-1) must make the total unknown.
 */
package lv.inbox.http.client.http.mime

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

class TypedOutputBodiesTest {
    /**
     * Writes the body into memory and decodes it as UTF-8 so assertions can compare strings.
     */
    private fun TypedOutput.written(): String =
        ByteArrayOutputStream().also { writeTo(it) }.toString("UTF-8")

    @Test
    fun formFieldsAreEncodedAndJoinedInOrder() {
        val form = FormUrlEncodedTypedOutput()
        form.addField("grant_type", "refresh_token")
        // +, / and = are reserved in form encoding, so they must become %2B, %2F and %3D.
        form.addField("refresh_token", "a+b/c=")
        val body = form.written()
        assertEquals("grant_type=refresh_token&refresh_token=a%2Bb%2Fc%3D", body)
        assertEquals(body.toByteArray().size.toLong(), form.length())
    }

    @Test
    fun multipartLengthIsWhatItWritesAndFilesKeepTheirName() {
        val multipart = MultipartTypedOutput()
        // Ž and ā take two bytes each in UTF-8, so this 7-character value is 9 bytes, and the
        // length check fails if characters are counted instead of bytes.
        multipart.addPart("subject", TypedString("Žurnāls"))
        multipart.addPart("a.txt", TypedInputStream(ByteArrayInputStream("hello".toByteArray()), "a.txt", "text/plain", 5))
        val out = ByteArrayOutputStream().also { multipart.writeTo(it) }
        // The boundary is read back from the Content-Type so the closing delimiter can be checked.
        val boundary = multipart.mimeType().substringAfter("boundary=")

        assertEquals(multipart.length(), out.size().toLong())
        val body = out.toString("UTF-8")
        assertTrue(body.contains("name=\"subject\"\r\nContent-Type: text/plain; charset=UTF-8"))
        assertTrue(body.contains("name=\"a.txt\"; filename=\"a.txt\""))
        assertTrue(body.endsWith("hello\r\n--$boundary--\r\n"))
    }

    @Test
    fun aPartOfUnknownLengthLeavesTheWholeUnknown() {
        val multipart = MultipartTypedOutput()
        multipart.addPart("f", TypedInputStream(ByteArrayInputStream(ByteArray(3)), "f", "application/octet-stream", -1))
        assertEquals(-1L, multipart.length())
    }
}
