package lv.inbox.mailapp.sync

import android.Manifest
import android.accounts.Account
import android.app.Application
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.ISyncAdapter
import android.content.ISyncContext
import android.content.Intent
import android.content.SyncResult
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Bundle
import android.os.Process
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.RawContacts
import androidx.core.content.contentValuesOf
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import lv.inbox.v2.giveTheDeviceAnId
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBinder

/**
 * The device's contacts provider (Robolectric has none), as the address book uses it: raw contacts of each
 * account, their data rows and groups, one aggregate contact per raw contact. Reads see the raw contact's
 * display name (its name row) and, on data rows, its account; the account in a URI limits what it reaches.
 */
class DeviceContacts : ContentProvider() {
    private val db = SQLiteDatabase.create(null).apply {
        execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, account_name, account_type, sourceid, sync1, " +
            "dirty INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, starred INTEGER)")
        execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype, is_primary INTEGER, is_super_primary INTEGER, " +
            (1..15).joinToString { "data$it" } + ")")
        execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY, account_name, account_type, sourceid, sync1, title, notes, " +
            "group_visible INTEGER, dirty INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0)")
        execSQL("CREATE TRIGGER aggregate AFTER INSERT ON raw_contacts BEGIN UPDATE raw_contacts SET contact_id = NEW._id WHERE _id = NEW._id; END")
        execSQL("CREATE TRIGGER cascade AFTER DELETE ON raw_contacts BEGIN DELETE FROM data WHERE raw_contact_id = OLD._id; END")
        execSQL("CREATE VIEW raw_contacts_view AS SELECT r.*, (SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype = " +
            "'${StructuredName.CONTENT_ITEM_TYPE}') AS display_name FROM raw_contacts r")
        execSQL("CREATE VIEW data_view AS SELECT data.*, account_name, account_type FROM data JOIN raw_contacts r ON r._id = raw_contact_id")
        execSQL("CREATE VIEW contacts AS SELECT contact_id AS _id, 1 AS in_visible_group FROM raw_contacts")
    }

    /** The selection with the row id and the account that the URI names. */
    private fun where(uri: Uri, selection: String?, args: Array<String>?): Pair<String, Array<String>> {
        val clauses = listOfNotNull(selection?.let { "($it)" }).toMutableList()
        val values = args.orEmpty().toMutableList()
        uri.pathSegments.getOrNull(1)?.toLongOrNull()?.let { clauses += "_id = ?"; values += "$it" }
        uri.getQueryParameter(RawContacts.ACCOUNT_NAME)?.let {
            clauses += if (uri.pathSegments[0] == "data") "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE account_name = ? AND account_type = ?)"
                else "account_name = ? AND account_type = ?"
            values += listOf(it, uri.getQueryParameter(RawContacts.ACCOUNT_TYPE)!!)
        }
        return Pair(clauses.joinToString(" AND ").ifEmpty { "1" }, values.toTypedArray())
    }

    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        where(uri, selection, args).let { (w, a) ->
            val table = uri.pathSegments[0]
            db.query(if (table == "raw_contacts" || table == "data") "${table}_view" else table, projection, w, a, null, null, order)
        }
    override fun insert(uri: Uri, values: ContentValues?) = ContentUris.withAppendedId(uri, db.insert(uri.pathSegments[0], null, values))
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) =
        where(uri, selection, args).let { (w, a) -> db.update(uri.pathSegments[0], values, w, a) }
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) =
        where(uri, selection, args).let { (w, a) -> db.delete(uri.pathSegments[0], w, a) }
    override fun getType(uri: Uri): String? = null
}

/** A device with an id (Robolectric's has none until it is set), its contacts provider, and the app allowed to use it. */
fun setUpDeviceContacts(context: Context) {
    giveTheDeviceAnId(context)
    Robolectric.setupContentProvider(DeviceContacts::class.java, ContactsContract.AUTHORITY)
    shadowOf(context as Application).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
}

/** One sync of [account]'s contacts through the sync adapter's binder, as the system's sync manager runs it. */
fun syncContacts(account: Account): SyncResult {
    val service = Robolectric.buildService(ContactsSyncAdapterService::class.java).create().get()
    val finished = LinkedBlockingQueue<SyncResult>()
    // The adapter answers only the system's sync manager.
    ShadowBinder.setCallingUid(Process.SYSTEM_UID)
    ISyncAdapter.Stub.asInterface(service.onBind(Intent("android.content.SyncAdapter"))).startSync(object : ISyncContext.Stub() {
        override fun sendHeartbeat() {}
        override fun onFinished(result: SyncResult) { finished.put(result) }
    }, ContactsContract.AUTHORITY, account, Bundle())
    return finished.poll(30, TimeUnit.SECONDS)!!
}

/** A contact added on the device under [account], as the contacts app adds one: a raw contact with a name and an e-mail row. */
fun addDeviceContact(context: Context, account: Account, name: String, email: String) {
    val resolver = context.contentResolver
    val id = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI,
        contentValuesOf(RawContacts.ACCOUNT_NAME to account.name, RawContacts.ACCOUNT_TYPE to account.type))!!)
    resolver.insert(Data.CONTENT_URI, contentValuesOf(Data.RAW_CONTACT_ID to id, Data.MIMETYPE to StructuredName.CONTENT_ITEM_TYPE,
        StructuredName.DISPLAY_NAME to name))
    resolver.insert(Data.CONTENT_URI, contentValuesOf(Data.RAW_CONTACT_ID to id, Data.MIMETYPE to Email.CONTENT_ITEM_TYPE, Email.ADDRESS to email))
}

/** The data rows of [account]'s contacts on the device, as (mime type, first value) pairs. */
fun deviceContactRows(context: Context, account: Account): List<Pair<String, String?>> =
    context.contentResolver.query(Data.CONTENT_URI, arrayOf(Data.MIMETYPE, Data.DATA1), "${RawContacts.ACCOUNT_NAME} = ? AND " +
        "${RawContacts.ACCOUNT_TYPE} = ?", arrayOf(account.name, account.type), Data._ID)!!.use { c ->
        generateSequence { if (c.moveToNext()) c.getString(0) to c.getString(1) else null }.toList()
    }
