/*
 * End-to-end Robolectric test of the contacts sync adapter, run against the stub server and an
 * in-memory device contacts provider. A first sync must write the server's one contact as name,
 * phone, e-mail and photo rows, the photo row having no DATA1 value and an image in DATA15. A
 * contact then added on the device must reach the server snapshot on the next sync. Each raw
 * contact's SOURCE_ID must appear as a remoteName there.
 */
package lv.inbox.mailapp.sync

import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.Photo
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.RawContacts
import java.net.URL
import lv.inbox.v2.StubApp
import lv.inbox.v2.logInAtStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The contacts sync adapter, started as the system's sync manager starts it, under the Hilt application, on the device's contacts. */
@RunWith(RobolectricTestRunner::class)
class ContactsSyncAdapterServiceTest {
    @get:Rule val stub = StubApp()

    @Test
    fun aSyncBringsTheServersContactOntoTheDeviceAndUploadsOneAddedThere() {
        setUpDeviceContacts(stub.context)
        val account = stub.signIn()

        syncContacts(account)
        val rows = deviceContactRows(stub.context, account)
        assertEquals(listOf(StructuredName.CONTENT_ITEM_TYPE to "Jānis Bērzs", Phone.CONTENT_ITEM_TYPE to "+371 20000000",
            Email.CONTENT_ITEM_TYPE to "berzs@mail.example", Photo.CONTENT_ITEM_TYPE to null), rows)
        // Photo bytes are stored in DATA15, so this reads the first photo row on the device.
        stub.context.contentResolver.query(Data.CONTENT_URI, arrayOf(Data.DATA15), "${Data.MIMETYPE} = ?", arrayOf(Photo.CONTENT_ITEM_TYPE), null)!!.use {
            assertTrue(it.moveToFirst())
            // The server's JPEG photo.
            assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), it.getBlob(0).take(2))
        }

        addDeviceContact(stub.context, account, "Ilze Kalniņa", "ilze@mail.example")
        syncContacts(account)
        // A separate login gives a token for reading the snapshot directly, outside the adapter.
        val token = logInAtStub(stub.server, "anna", "anna123").accessToken
        val snapshot = (URL(stub.server.url("api.mailhost.example") + "contacts/v2/sync/snapshot").openConnection()
            .apply { setRequestProperty("Authorization", "Bearer $token") }).getInputStream().bufferedReader().readText()
        // The snapshot is passed as the assertion message, so a failure shows what the server
        // held.
        assertTrue(snapshot, snapshot.contains("ilze@mail.example"))
        // Both device contacts are linked to their server copies.
        val remoteNames = stub.context.contentResolver.query(RawContacts.CONTENT_URI, arrayOf(RawContacts.SOURCE_ID), null, null, null)!!
            .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
        // Each id is matched as a quoted remoteName value; a null id turns into the text "null",
        // which does not match a real remoteName, so exactly 2 matches means neither raw contact
        // was left unlinked.
        assertEquals(2, remoteNames.count { snapshot.contains("\"remoteName\":\"$it\"") })
    }
}
