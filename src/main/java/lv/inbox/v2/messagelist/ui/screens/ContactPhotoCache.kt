package lv.inbox.v2.messagelist.ui.screens

import android.content.ContentUris
import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.provider.ContactsContract

/**
 * In-memory cache for resolved contact photo URIs keyed by email address.
 *
 * Stores `null` for emails with no matching contact so repeated lookups
 * for unknown senders don't hit the ContentResolver again.
 * Capacity is capped at 200 entries with LRU (access-order) eviction.
 *
 * Registers a [ContentObserver] on [ContactsContract.Contacts.CONTENT_URI]
 * that clears the cache when the contacts database changes, so URIs are
 * re-resolved on next access.
 */
internal object ContactPhotoCache {

    private var observerRegistered = false

    /** Sentinel value in the backing map for definitive "no contact" results. */
    private val SENTINEL_URI: Uri = Uri.EMPTY

    /**
     * Access-order LinkedHashMap: every read moves the key to the tail, so reads change the map
     * and must hold the lock too. After each insert, more than 200 entries drops the least
     * recently accessed one.
     */
    private class ContactCache : LinkedHashMap<String, Uri>(64, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Uri>?): Boolean {
            return size > 200
        }
    }

    private val cache = ContactCache()

    /**
     * Returns the cached photo URI for [email], `null` if no contact was found,
     * or `null` if [email] hasn't been looked up yet (use [has] to distinguish).
     */
    fun get(email: String): Uri? = synchronized(cache) {
        val value = cache[email]
        // Identity check against the sentinel instance, so only stored "no contact" markers turn
        // into null.
        if (value === SENTINEL_URI) null else value
    }

    /** `true` when [email] has been resolved (even if the result was null). */
    fun has(email: String): Boolean = synchronized(cache) { email in cache }

    private fun put(email: String, uri: Uri?) = synchronized(cache) {
        // A stored null would read back as "not looked up", so it is replaced by the sentinel.
        cache[email] = uri ?: SENTINEL_URI
    }

    /** Wipes the entire cache so URIs are re-resolved on next access. */
    fun clear() = synchronized(cache) { cache.clear() }

    /**
     * Lazily registers a [ContentObserver] that invalidates the cache when
     * the contacts database changes. Safe to call multiple times — the observer
     * is only registered once (the flag is re-checked inside a synchronized block).
     * Silently returns if READ_CONTACTS isn't granted yet.
     */
    fun ensureObserver(context: Context) {
        // Unlocked fast path. The flag is checked again under the lock before registering.
        if (observerRegistered) return
        // Without permission nothing is registered and the flag stays false, so a later call can
        // register.
        if (androidx.core.content.ContextCompat.checkSelfPermission(
                context, android.Manifest.permission.READ_CONTACTS,
            ) != android.content.pm.PackageManager.PERMISSION_GRANTED
        ) return
        synchronized(this) {
            if (observerRegistered) return
            try {
                val appCtx = context.applicationContext
                appCtx.contentResolver.registerContentObserver(
                    ContactsContract.Contacts.CONTENT_URI,
                    true,
                    object : ContentObserver(android.os.Handler(android.os.Looper.getMainLooper())) {
                        override fun onChange(selfChange: Boolean) {
                            ContactPhotoCache.clear()
                        }
                    },
                )
                observerRegistered = true
            } catch (_: SecurityException) {
                // READ_CONTACTS not granted — skip silently.
            }
        }
    }

    /**
     * Resolves the contact photo URI for [email].
     *
     * Returns the cached value if available; otherwise queries
     * ContentResolver once and caches the result. Returns `null`
     * if permission isn't granted or no contact matches.
     *
     * The contact's last-updated timestamp is appended as a query
     * parameter so the URI changes when the contact is edited.
     */
    fun resolve(context: Context, email: String): Uri? {
        synchronized(cache) {
            val cached = cache[email]
            // A non-null entry is either a real URI or the sentinel. Both skip the query.
            if (cached != null) {
                return if (cached === SENTINEL_URI) null else cached
            }
        }

        val hasContactsPermission = androidx.core.content.ContextCompat.checkSelfPermission(
            context, android.Manifest.permission.READ_CONTACTS,
        ) == android.content.pm.PackageManager.PERMISSION_GRANTED

        // Returns before caching, so once permission is granted the email is looked up again.
        if (!hasContactsPermission) return null

        val uri: Uri? = try {
            val cursor = context.contentResolver.query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                arrayOf(ContactsContract.CommonDataKinds.Email.CONTACT_ID),
                "${ContactsContract.CommonDataKinds.Email.DATA1} = ?",
                arrayOf(email),
                null,
            )
            cursor?.use {
                if (it.moveToFirst()) {
                    // Only the first matching row is used when several contacts share the email.
                    val id: Long =
                        it.getLong(it.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID))
                    val contactUri: Uri = ContentUris.withAppendedId(
                        ContactsContract.Contacts.CONTENT_URI,
                        id
                    )

                    // Photo sub-directory of the contact.
                    val photoUri: Uri = Uri.withAppendedPath(contactUri, "photo")

                    // Append the contact's last-updated timestamp so an edited
                    // contact yields a different URI.
                    val timestamp = getContactUpdatedTimestamp(context, id)
                    // For contact 42 this gives .../contacts/42/photo?t=<last-updated>, and t=0
                    // when the timestamp can't be read.
                    photoUri.buildUpon()
                        .appendQueryParameter("t", timestamp.toString())
                        .build()
                } else null
            }
        } catch (_: Exception) { null }
        put(email, uri)
        return uri
    }

    private fun getContactUpdatedTimestamp(context: Context, contactId: Long): Long {
        return try {
            val uri = android.content.ContentUris.withAppendedId(
                ContactsContract.Contacts.CONTENT_URI,
                contactId,
            )
            val cursor = context.contentResolver.query(
                uri,
                arrayOf(ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP),
                null,
                null,
                null,
            )
            cursor?.use {
                // A missing row gives 0, the same as a failed query.
                if (it.moveToFirst()) it.getLong(0) else 0L
            } ?: 0L
        } catch (_: Exception) {
            0L
        }
    }
}
