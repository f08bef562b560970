/*
 * Reads the device contacts provider to build recipient chip data. getContactChipData runs the
 * name query and the e-mail query on the IO dispatcher and joins them by contact id. For each
 * matched contact it asks getContactUri for a photo URI, which calls getContactUpdatedTimestamp
 * for a versioning value. The methods share only the injected application context, and each cursor
 * is closed by use.
 */
package lv.inbox.v2.compose.data

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.ContactsContract
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import lv.inbox.mailapp.rest.model.Contact

class ContactsProvider @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * Builds one Contact per contacts row that has a display name, keeping the id as a string with
     * blank email and avatar; rows with a null name are skipped, and a null cursor yields an empty
     * list.
     */
    fun getContactsNames(): List<Contact> {
        val contacts = mutableListOf<Contact>()
        context.contentResolver?.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)?.use { cursor ->
            val idIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID)
            val nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)

            while (cursor.moveToNext()) {
                val id = cursor.getString(idIndex)
                cursor.getString(nameIndex)?.let { name ->
                    contacts.add(Contact(id, name, "", ""))
                }
            }
        }
        return contacts
    }

    /**
     * Maps contact id to e-mail address; when a contact has several addresses the first row
     * returned wins, e.g. rows (7,a@x) then (7,b@x) give {7=a@x}.
     */
    fun getContactsEmails(): Map<String, String> {
        val emails = mutableMapOf<String, String>()
        context.contentResolver.query(
            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
            null, null, null, null
        )?.use { cursor ->
            val contactIdIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID)
            val emailIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1)

            while (cursor.moveToNext()) {
                val contactId = cursor.getString(contactIdIndex)
                val email = cursor.getString(emailIndex)
                // Keep only the first e-mail found for each contact
                if(emails[contactId!!] == null) {
                    emails[contactId] = email!!
                }
            }
        }
        return emails
    }

    /**
     * Returns null if no e-mail row matches exactly; when several rows match, each loop pass
     * overwrites the result, so the last row's contact is returned.
     */
    fun getContactUri(email: String): Uri? {
        val projection = arrayOf(ContactsContract.CommonDataKinds.Email.CONTACT_ID)
        val selection = "${ContactsContract.CommonDataKinds.Email.DATA1} = ?"
        val selectionArgs = arrayOf(email)

        var contactUri: Uri? = null

        context.contentResolver.query(
            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
            projection,
            selection,
            selectionArgs,
            null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val contactIdIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID)
                val contactId = cursor.getLong(contactIdIndex)
                val baseUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)
                val photoUri = Uri.withAppendedPath(baseUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY)
                val updatedTimestamp = getContactUpdatedTimestamp(contactId)
                // Timestamp parameter makes the photo URI change whenever the contact is updated
                contactUri = photoUri.buildUpon().appendQueryParameter("t", updatedTimestamp.toString()).build()
            }
        }

        return contactUri
    }

    /**
     * Falls back to 0 when the contact row is missing or the query throws, so a photo URI is still
     * built.
     */
    private fun getContactUpdatedTimestamp(contactId: Long): Long {
        var updatedTimestamp: Long = 0
        try {
            context.contentResolver.query(
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),
                arrayOf(ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP),
                null, null, null
            )?.use { cursor ->
                if (cursor.moveToFirst()) {
                    updatedTimestamp = cursor.getLong(0)
                }
            }
        } catch (e: Exception) {
            updatedTimestamp = 0
        }
        return updatedTimestamp
    }

    /**
     * Contacts without an e-mail are dropped, and the chosen address also fills the avatar field.
     */
    suspend fun getContactChipData(): List<ContactChipData> = coroutineScope{
        val contactNames = async(Dispatchers.IO) { getContactsNames() }.await()
        val contactEmails = async(Dispatchers.IO) { getContactsEmails() }.await()
        contactNames.filter { contactEmails[it.id] != null }.map{
            // The empty-string fallback is not reached, since the filter above keeps only ids
            // present in the e-mail map.
            val email = contactEmails[it.id] ?: ""
            ContactChipData(
                contact = Contact(
                    id = it.id,
                    name = it.name,
                    email = email,
                    avatar = email
                ),
                avatarUrl = getContactUri(email)
            )
        }
    }
}
