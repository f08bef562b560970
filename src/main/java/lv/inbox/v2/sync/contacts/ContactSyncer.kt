/*
 * Synchronizes one account's contacts and contact groups between the device address book and a
 * remote contact service. performSync chooses a path by the seqId kept in AccountManager user
 * data. With no seqId, it uploads the profile, copies a full snapshot into a cache file, and
 * replays it into the address book with a resumable file offset. It then imports contacts from
 * other device accounts when the snapshot is empty, and pushes local changes. Otherwise it pushes
 * local changes first and then applies the server's change stream after the stored seqId,
 * committing each entry before storing its seq.
 */
package lv.inbox.v2.sync.contacts

import android.accounts.Account
import android.accounts.AccountManager
import android.annotation.TargetApi
import android.content.Context
import android.content.SyncResult
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.RemoteException
import android.provider.ContactsContract
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.util.LinkedList
import kotlin.random.Random
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import lv.inbox.mailapp.dal.profile.AccountProfile
import lv.inbox.mailapp.sync.contacts.LocalAddressBook
import lv.inbox.mailapp.sync.contacts.LocalStorageException
import lv.inbox.mailapp.sync.contacts.RecordNotFoundException
import lv.inbox.mailapp.sync.contacts.entity.Contact
import lv.inbox.mailapp.sync.contacts.entity.ContactGroup
import lv.inbox.mailapp.sync.contacts.entity.Seq
import lv.inbox.mailapp.sync.contacts.entity.StructuredName
import lv.inbox.mailapp.sync.contacts.response.entity.ContactUpdateResponse
import lv.inbox.mailapp.sync.contacts.response.entity.DeleteResponse
import lv.inbox.mailapp.sync.contacts.response.entity.SyncResponse
import lv.inbox.mailapp.sync.contacts.response.entity.SyncResponse.Operation
import lv.inbox.mailapp.util.AppConf
import lv.inbox.v2.rest.ContactApiService
import lv.inbox.v2.rest.ProfileApiService
import lv.inbox.v2.rest.UserAuthentication
import retrofit2.HttpException
import swalka.Record
import swalka.offset.FileOffset
import swalka.offset.Offset
import swalka.reader.FileReader
import swalka.reader.ReaderIterator
import swalka.writer.FileWriter
import timber.log.Timber

/**
 * One instance serves one account. The cache file names and the AccountManager keys are all tied
 * to that account, so syncers for different accounts do not share snapshot, offset or seqId state.
 */
class ContactSyncer(
    internal val addressBook: LocalAddressBook,
    private val context: Context,
    internal val account: Account,
    private val am: AccountManager,
    private val appConf: AppConf,
    internal val contactApiService: ContactApiService,
    private val contactApiServiceForAttachDownload: ContactApiService,
    private val profileApiService: ProfileApiService,
    private val addressBookFactory: LocalAddressBook.Factory,
    internal val result: SyncResult?
) {
    /**
     * result may be null, so every stats update in this class goes through a null-safe call and
     * counting is simply skipped without it.
     */
    fun interface Factory {
        fun create(account: UserAuthentication, result: SyncResult?): ContactSyncer
    }

    val log: Timber.Tree = Timber.tag("lv.inbox.v2.ContactSyncer");

    @Volatile
    private var cancelled = false

    /**
     * 60 * 60 * 1000 = 3,600,000 ms, one hour. A lock file last modified longer ago than this
     * counts as stale in inProgress().
     */
    private val lockTtl = 60 * 60 * 1000
    internal val lockFile = File(context.cacheDir, "contact_sync_lock_" + account.name)
    /**
     * Holds the downloaded snapshot as swalka records, one per server line. It is deleted only
     * after a full replay or a corruption cleanup, so an interrupted replay can resume from
     * offsetFile.
     */
    private val snapshotFile = File(context.cacheDir, "contact_snapshot_" + account.name)
    /**
     * Persists the reader position reached at the last 250-record checkpoint, so a restarted
     * replay skips records whose changes were already committed.
     */
    private val offsetFile = File(context.cacheDir, "contact_snapshot_offset_" + account.name)

    /**
     * Imports into this account from every device account of a different type, plus a null entry,
     * with no listener. Called only from performInitialSync when the snapshot reader reports size
     * 0.
     */
    @Throws(LocalStorageException::class)
    private fun importAddressBookContacts() {
        val accounts = AccountManager.get(context).accounts
        log.d("ALL Accounts: ${accounts.contentToString()}")

        val fromAccounts = LinkedList<Account?>()
        for (a in accounts) {
            // Accounts of this app's own account type are left out, so contacts are never imported
            // from this app's own sync accounts.
            val owned = a.type.equals(appConf.accountType);
            if (owned) {
                continue
            }
            fromAccounts.add(a)
        }
        // A null entry is passed on to the address book lookup as well
        fromAccounts.add(null)
        log.d("Importing from: $fromAccounts")
        importFrom(fromAccounts.toTypedArray(), null)
    }


    /**
     * Works in two phases. First, each line of the server snapshot, one JSON object per line, is
     * written to snapshotFile as a record. Then the file is replayed from the position stored in
     * offsetFile. Seq records only update the temporary seqId key; the real key is set by
     * updateSeqIdComplete after the whole file is applied, so performSync keeps choosing the
     * initial sync until then. Returns the reader's size(), which performInitialSync compares with
     * 0, not the number of records.
     */
    private suspend fun localDownloadSyncSaveSnapshotAndSaveSeqId(userAuthentication: UserAuthentication): Int {
        val gson = Gson()
        val jsonParser = JsonParser()
        val snapshotStream = contactApiService.snapshotStream(true)
        // useLines closes the response reader when the block ends, also on an exception. Each line
        // becomes one record, so a JSON object must fit on a single line.
        snapshotStream.charStream().useLines {
            log.d("Writing snapshotStream to $snapshotFile")
            val writer = FileWriter(snapshotFile)
            try {
                it.forEach { line ->
                    val r = Record.wrap(line.toByteArray())
                    writer.write(Record.toByteBuffer(r))
                }
                writer.flush()
            } finally {
                writer.close()
            }
            log.d("Finished Writing snapshotStream to $snapshotFile")
        }

        // The replay starts at the stored position, so records before it are not applied again.
        // Because offsetFile is deleted after a complete run, the next snapshot starts from its
        // own beginning.
        val offset: Offset = FileOffset.new(offsetFile)
        val skipTo = offset.current().pos
        val reader = FileReader(snapshotFile, skipTo)
        val size = reader.size()
        val iterator = ReaderIterator(reader)

        var counter = 0
        // Starts at skipTo, so if the very first record fails, the error log reports the position
        // the replay began at.
        var offsetPosition = skipTo

        try {
            iterator.forEachRemaining { n ->
                counter++
                offsetPosition = n.offset.pos
                val bytes = n?.value()
                val text = String(bytes ?: byteArrayOf())
                val parsed = jsonParser.parse(text)
                val obj = parsed.asJsonObject
                // Records are dispatched by which top-level key is present. A record with none of
                // seq, contact or group is counted but otherwise ignored.
                if (obj.get("seq") != null) {
                    val seq = gson.fromJson(obj, Seq::class.java)
                    // Only the temporary key is written here. getSeqId still returns -1 until
                    // updateSeqIdComplete copies the last seen value after the loop.
                    updateSeqIdIncomplete(seq.seq)
                    if (result?.stats?.numEntries !== null) {
                        result.stats.numEntries = seq.seq.toLong()
                    }
                    // At multiples of 1000 the address book is committed here and again at the 250
                    // checkpoint below, because 1000 % 250 == 0. For example, record 1000 causes
                    // two commits.
                    if (counter % 1000 == 0) {
                        log.d("Processing Seq: " + seq.seq)
                        addressBook.commit()
                    }
                } else if (obj.get("contact") != null) {
                    val contact = gson.fromJson(obj.get("contact"), Contact::class.java)
                    ensureDisplayName(contact)
                    logServerContact("Snapshot", contact)
                    try {
                        // Any lookup failure counts as no match, so the snapshot contact is still
                        // added.
                        val existing = try {
                            addressBook.getIfContains(contact)
                        } catch (e: Exception) {
                            null
                        }
                        // The added entry receives the parenttId of the matching contact already
                        // in the book instead of a new one.
                        if (existing != null) {
                            contact.parenttId = existing.parenttId
                        }
                        addressBook.add(contact)
                        if (counter % 1000 == 0) {
                            addressBook.commit()
                        }
                    } catch (e: RemoteException) {
                        log.e(e, "Error while reading contact")
                    } catch (e: LocalStorageException) {
                        log.e(e, "Error while reading contact")
                    }
                } else if (obj.get("group") != null) {
                    val contactGroup = gson.fromJson(obj.get("group"), ContactGroup::class.java)
                    logServerGroup("Snapshot", contactGroup)
                    try {
                        addressBook.groupAdd(contactGroup)
                        if (counter % 1000 == 0) {
                            addressBook.commit()
                        }
                    } catch (e: LocalStorageException) {
                        log.e(e, "Error while add group to addressbook")
                    }
                }
                // The offset is persisted every 250 records, each time right after a commit.
                if (counter % 250 == 0) {
                    addressBook.commit()
                    // The offset is stored only after the commit above. A crash before this line
                    // therefore replays the records since the previous checkpoint, instead of
                    // skipping records that were never committed.
                    offset.transaction { offsetPosition }
                }
            }
            // Reached only when every record was read. If no seq record was ever stored in the
            // temporary key, this throws and, since the message matches neither corruption check,
            // the cache files are kept.
            updateSeqIdComplete()
            snapshotFile.delete()
            offsetFile.delete()
            val inserts = result?.stats?.numInserts ?: 0
            val updates = result?.stats?.numUpdates ?: 0
            log.i("Snapshot sync complete. Total items: $counter, inserts: $inserts, updates: $updates")
        } catch (e: Exception) {
            log.e(e, "Error during snapshot processing at offset $offsetPosition")
            // Only messages mentioning an invalid record size or corruption drop both cache files
            // and clear the stored seqId. Any other error keeps them, so the next run resumes from
            // the saved offset. In both cases the exception is rethrown to performSync.
            if (e.message?.contains("Invalid record size") == true || e.message?.contains("corrupted") == true) {
                log.w("Corrupted snapshot detected, cleaning up for fresh sync")
                try {
                    snapshotFile.delete()
                    offsetFile.delete()
                    resetLocal()
                } catch (cleanupEx: Exception) {
                    log.e(cleanupEx, "Failed to cleanup corrupted snapshot files")
                }
            }
            throw e
        } finally {
            reader.close()
        }

        return size.toInt()
    }

    /**
     * Reads the server's changes after seqId, one SyncResponse JSON per line, and applies each to
     * the address book. Add skips contacts whose syncTag already matches the stored one. Update
     * uses the match only to choose between an update without and with a fresh photo download.
     * Dirty local contacts are not overwritten. Every applied entry is committed and its seq
     * stored before the next line is read.
     */
    private suspend fun syncChangesFromRemoteBySeqId(seqId: Long) {
        log.d("Sync syncDiffFromRemoteBySeqId: " + seqId)
        val syncStream = contactApiService.syncStream(seqId)
        val gson = Gson()
        syncStream.charStream().useLines {
            it.forEach { line ->
                val response: SyncResponse = gson.fromJson(line, SyncResponse::class.java)
                // Entries that are not applied leave the stored seqId and the address book uncommitted
                if (response.operation != null) {
                    log.d("Apply ${response.operation}")
                    when (response.operation) {
                        Operation.Add -> {
                            val contact = response.contact ?: return@forEach
                            logServerContact("IncrementalAdd", contact)
                            ensureDisplayName(contact)
                            // An equal syncTag means the stored copy already carries this version
                            // of the contact, so the entry is skipped, and because of
                            // return@forEach its seq is not stored.
                            if (!addressBook.hasSyncTagMatch(response.contactId, contact.syncTag)) {
                                try {
                                    // The response's contactId stands in when the contact body has
                                    // no remoteName.
                                    val remoteName = contact.remoteName ?: response.contactId

                                    // With no remote name there is no key to look up, so the
                                    // contact is matched only by email, phone or display name, and
                                    // added when nothing matches.
                                    if (remoteName == null || remoteName.isBlank()) {
                                        log.w("IncrementalAdd: Contact has NO remoteName: ${response.contact.displayName}")
                                        logCrashlyticsContactEvent("missing_remote_name_incremental_add", contact, null)
                                        if (findExistingContactForLink(contact) == null) {
                                            log.d("IncrementalAdd: Contact NOT found by email/phone/displayName, adding: ${response.contact.displayName}")
                                            val contactWithPic = contactWithPic(contact)
                                            addressBook.add(contactWithPic)
                                            result?.stats?.let {
                                                it.numInserts++
                                            }
                                        } else {
                                            log.d("IncrementalAdd: Contact SKIPPED (already exists by email/phone/displayName): ${response.contact.displayName}")
                                        }
                                    } else {
                                        try {
                                            // Used only as an existence probe. Its
                                            // RecordNotFoundException selects the link-or-insert
                                            // branch below.
                                            addressBook.findByRemoteName(remoteName, false, true);
                                            // A dirty local record holds edits not yet pushed, so
                                            // the server version is not written over it.
                                            if (addressBook.isDirtyByRemoteName(remoteName)) {
                                                logCrashlyticsContactEvent("skip_update_dirty_incremental_add", contact, remoteName)
                                            } else {
                                                log.d("IncrementalAdd: Contact EXISTS, updating: $remoteName (${response.contact.displayName})")
                                                val contactWithPic = contactWithPic(contact)
                                                addressBook.updateByRemoteName(contactWithPic)
                                                result?.stats?.let {
                                                    it.numUpdates++
                                                }
                                            }
                                        } catch (rnf: RecordNotFoundException) {
                                            val existing = findExistingContactForLink(contact)
                                            if (existing == null) {
                                                log.d("IncrementalAdd: Contact NOT found, adding: $remoteName (${response.contact.displayName})")
                                                val contactWithPic = contactWithPic(contact)
                                                addressBook.add(contactWithPic)
                                                result?.stats?.let {
                                                    it.numInserts++
                                                }
                                            } else {
                                                log.d("IncrementalAdd: Contact found by email/phone/displayName, linking and updating: $remoteName (${response.contact.displayName})")
                                                // The local ids are set on response.contact, which
                                                // is the same object as contact. contactWithPic
                                                // returns its argument, so the update below carries
                                                // these ids.
                                                response.contact.localID = existing.localID
                                                response.contact.parenttId = existing.parenttId
                                                // The dirty check uses the matched record's own
                                                // remote name, or an empty string when it has none.
                                                if (addressBook.isDirtyByRemoteName(existing.remoteName ?: "")) {
                                                    log.d("IncrementalAdd: Existing contact is DIRTY, only linking remoteName: $remoteName")
                                                    // Only the remote name link is written, so the local
                                                    // edit stays and the record is now tied to this
                                                    // server contact.
                                                    addressBook.updateWithRemoteName(existing.localID, remoteName)
                                                } else {
                                                    val contactWithPic = contactWithPic(contact)
                                                    // The remote name is written first so that
                                                    // updateByRemoteName can locate the record under
                                                    // that name.
                                                    addressBook.updateWithRemoteName(existing.localID, remoteName)
                                                    addressBook.updateByRemoteName(contactWithPic)
                                                    result?.stats?.let {
                                                        it.numUpdates++
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (e: Exception) {
                                    // After the error is logged, control still falls through to
                                    // the commit and seq storage below, so this entry counts as
                                    // handled.
                                    log.e(e, "Received bad contact data")
                                }
                            } else {
                                log.d("SyncTag matches, not handling")
                                return@forEach
                            }
                        }

                        Operation.Update -> {
                            val contact = response.contact ?: return@forEach
                            logServerContact("IncrementalUpdate", contact)
                            ensureDisplayName(contact)
                            // Computed before the dirty check. For Update a match does not skip
                            // the entry; it only selects the branch that updates and refreshes the
                            // photo as well.
                            val matches = addressBook.hasSyncTagMatch(response.contactId, contact.syncTag)
                            val remoteName = contact.remoteName ?: response.contactId
                            // The dirty check runs only with a non-blank remote name; without one,
                            // the update path below runs.
                            if (remoteName != null && !remoteName.isBlank() && addressBook.isDirtyByRemoteName(remoteName)) {
                                logCrashlyticsContactEvent("skip_update_dirty_incremental_update", contact, remoteName)
                            } else {
                                if (matches) {
                                    try {
                                        val contactWithPic = contactWithPic(contact)
                                        addressBook.updateByRemoteName(contactWithPic)
                                        result?.stats?.let {
                                            it.numUpdates++
                                        }
                                    } catch (e: RecordNotFoundException) {
                                        // In this fallback, response.contact is written as
                                        // received, without another photo download.
                                        val existing = findExistingContactForLink(contact)
                                        if (existing != null) {
                                            response.contact.localID = existing.localID
                                            response.contact.parenttId = existing.parenttId
                                            addressBook.updateWithRemoteName(existing.localID, remoteName)
                                            addressBook.updateByRemoteName(response.contact)
                                            result?.stats?.let {
                                                it.numUpdates++
                                            }
                                        } else {
                                            addressBook.add(response.contact)
                                            result?.stats?.let {
                                                it.numInserts++
                                            }
                                        }
                                    } catch (e: Exception) {
                                        // Any other exception from the update is logged, and the
                                        // entry still proceeds to commit and seq storage.
                                        log.e(e, "Failed to refresh photo for: $remoteName")
                                    }
                                } else {
                                    // The photo is fetched before the try, so both the update and
                                    // the insert fallback carry it.
                                    val contactWithPic = contactWithPic(contact)
                                    try {
                                        log.d("IncrementalUpdate: Updating contact: $remoteName (${contact.displayName})")
                                        addressBook.updateByRemoteName(contactWithPic)
                                        result?.stats?.let {
                                            it.numUpdates++
                                        }
                                    } catch (e: RecordNotFoundException) {
                                        // The match uses the same lookup order as in Add: email,
                                        // then phone, then getIfContains.
                                        val existing = findExistingContactForLink(contactWithPic)
                                        if (existing != null) {
                                            log.d("IncrementalUpdate: Contact found by email/phone/displayName, linking and updating: $remoteName (${response.contact.displayName})")
                                            contactWithPic.localID = existing.localID
                                            contactWithPic.parenttId = existing.parenttId
                                            if (addressBook.isDirtyByRemoteName(existing.remoteName ?: "")) {
                                                log.d("IncrementalUpdate: Existing contact is DIRTY, only linking remoteName: $remoteName")
                                                addressBook.updateWithRemoteName(existing.localID, remoteName)
                                            } else {
                                                addressBook.updateWithRemoteName(existing.localID, remoteName)
                                                addressBook.updateByRemoteName(contactWithPic)
                                                result?.stats?.let {
                                                    it.numUpdates++
                                                }
                                            }
                                        } else {
                                            log.d("IncrementalUpdate: Contact not found locally, adding: $remoteName (${response.contact.displayName})")
                                            addressBook.add(contactWithPic)
                                            result?.stats?.let {
                                                it.numInserts++
                                            }
                                        }
                                    } catch (e: LocalStorageException) {
                                        // Only LocalStorageException is absorbed here. Exceptions
                                        // of other types from this branch leave the stream loop.
                                        log.e(e, "Failed to update by remotename" + response.contact)
                                    }
                                }
                            }
                        }

                        // Any failure, including no local record under contactId, is logged. The
                        // entry still reaches the commit and its seq is stored.
                        Operation.Remove -> {
                            try {
                                val existingContact = addressBook.findByRemoteName(
                                        response.contactId, false, true
                                )
                                addressBook.delete(existingContact);
                                result?.let {
                                    it.stats.numDeletes++
                                }
                            } catch (e: java.lang.Exception) {
                                log.e(e, "Not deleted")
                            }
                        }

                        Operation.GroupAdd -> {
                            val contactGroup = response.group ?: return@forEach
                            logServerGroup("IncrementalGroupAdd", contactGroup)
                            // Group sync tags are looked up by the response's recordId, not by the
                            // group's remoteId.
                            if (!addressBook.groupHasSyncTagMatch(response.recordId, contactGroup.syncTag)) {
                                // recordId stands in when the group body has no remoteId.
                                val groupRemoteId = contactGroup.remoteId ?: response.recordId
                                if (groupRemoteId == null || groupRemoteId.isBlank()) {
                                    log.w("IncrementalGroupAdd: Group has NO remoteId, adding: ${response.group.title}")
                                    try {
                                        addressBook.groupAdd(response.group)
                                        result?.stats?.let {
                                            it.numInserts++
                                        }
                                    } catch (e: LocalStorageException) {
                                        log.e(e, "Failed to add group: " + response.group)
                                    }
                                } else {
                                    try {
                                        // Existence probe only; its RecordNotFoundException leads
                                        // to the insert below.
                                        addressBook.groupFindByRemoteName(groupRemoteId);
                                        log.d("IncrementalGroupAdd: Group EXISTS, updating: $groupRemoteId (${response.group.title})")
                                        addressBook.groupUpdateByRemoteName(response.group)
                                        result?.stats?.let {
                                            it.numUpdates++
                                        }
                                    } catch (rnf: RecordNotFoundException) {
                                        try {
                                            log.d("IncrementalGroupAdd: Group NOT found, adding: $groupRemoteId (${response.group.title})")
                                            addressBook.groupAdd(response.group)
                                            result?.stats?.let {
                                                it.numInserts++
                                            }
                                        } catch (e: LocalStorageException) {
                                            log.e(e, "Failed to add group: " + response.group)
                                        }
                                    } catch (e: LocalStorageException) {
                                        log.e(e, "Failed to add group: " + response.group)
                                    }
                                }
                            } else {
                                log.d("Group SyncTag matches, not handling")
                                return@forEach
                            }
                        }

                        Operation.GroupUpdate -> {
                            val contactGroup = response.group ?: return@forEach
                            logServerGroup("IncrementalGroupUpdate", contactGroup)
                            // No existence probe and no stats change here. A LocalStorageException
                            // is logged and the entry is still committed.
                            if (!addressBook.groupHasSyncTagMatch(response.recordId, contactGroup.syncTag)) {
                                try {
                                    addressBook.groupUpdateByRemoteName(response.group)
                                } catch (e: LocalStorageException) {
                                    log.e(e, "Failed to update group by remote name: " + response)
                                }
                            } else {
                                log.d("Group SyncTag matches, not handling")
                                return@forEach
                            }
                        }

                        Operation.GroupRemove -> {
                            try {
                                // Only RemoteException is absorbed. Other failures from the
                                // removal leave the stream loop.
                                addressBook.groupRemoveByRemoteName(response.recordId)
                            } catch (e: RemoteException) {
                                log.e(e, "Failed to remove group by remote name: " + response.recordId)
                            }
                        }

                        Operation.ReSync -> {
                            // This calls the address book's resetLocal, not the one in this class,
                            // so the stored seqId is left unchanged, and return@forEach skips
                            // storing this entry's seq.
                            addressBook.resetLocal()
                            return@forEach
                        }

                        else -> {}
                    }
                } else {
                    // A line with no operation is skipped without commit or seq storage.
                    return@forEach
                }

                // The seqId is stored after the commit, and this runs once per applied entry.
                // Each entry is therefore its own unit, and a later sync resumes from the last
                // stored seq.
                try {
                    // If the commit throws, this entry's seq is not stored and the loop goes on;
                    // the next entry that commits stores its own, higher seq.
                    addressBook.commit()
                    updateSeqId(response.seq)
                } catch (e: LocalStorageException) {
                    log.e(e, "Failed to commit ops")
                }
            }

        }
    }

    /**
     * Applies a snapshot directly from the stream without a cache file, folding the lines into the
     * last seq seen and a count. Each contact and group is committed on its own, and the real
     * seqId key is written once after the stream ends. For example, the lines seq 5, a contact, a
     * group and an unknown object give (5, 3), so 5 is stored and 3 is returned.
     */
    private suspend fun syncSaveSnapshotAndSaveSeqId(): Int {
        val gson = Gson()
        val jsonParser = JsonParser()
        val stream = contactApiService.snapshotStream(true)
        val (maxSeqId, count) = stream.charStream().useLines { lines ->
            lines.fold(Pair(0L, 0)) { (lastSeqId, count), line ->
                val n: JsonElement = jsonParser.parse(line)
                // A line that is valid JSON but not an object fails this cast with a
                // ClassCastException.
                val obj = n as JsonObject;
                when {
                    obj.get("seq") != null -> {
                        val seq = gson.fromJson(obj, Seq::class.java)
                        Pair(seq.seq, count + 1)
                    }
                    obj.get("contact") != null -> {
                        val contact = gson.fromJson(obj.get("contact"), Contact::class.java)
                        ensureDisplayName(contact)
                        logServerContact("Snapshot", contact)
                        try {
                            val existing = addressBook.getIfContains(contact)
                            if (existing != null) {
                                contact.parenttId = existing.parenttId
                            }
                            addressBook.add(contact)
                            addressBook.commit()
                        } catch (e: RemoteException) {
                            log.e(e, "Error while reading contact")
                        } catch (e: LocalStorageException) {
                            log.e(e, "Error while reading contact")
                        }
                        // Contact and group lines keep the last seq, so a seq line that comes
                        // later still wins.
                        Pair(lastSeqId, count + 1)
                    }
                    obj.get("group") != null -> {
                        val contactGroup = gson.fromJson(obj.get("group"), ContactGroup::class.java)
                        logServerGroup("Snapshot", contactGroup)
                        try {
                            addressBook.groupAdd(contactGroup)
                            addressBook.commit()
                        } catch (e: LocalStorageException) {
                            log.e(e, "Error while add group to addressbook")
                        }
                        Pair(lastSeqId, count + 1)
                    }
                    else -> Pair(lastSeqId, count)
                }
            }
        }
        updateSeqId(maxSeqId)
        return count
    }

    /**
     * importFrom calls this after each contact is added and committed, but not for contacts it
     * skips.
     */
    interface ContactImportedListener {
        fun onContactImported(contact: Contact?)
    }

    fun cancel() {
        cancelled = true
    }

    /**
     * importFrom and the three handle loops call this before each record. In syncLocalToRemote,
     * only LocalStorageException is caught, so the InterruptedException ends performSync. Inside
     * importFrom it is caught per source account, so each remaining account stops at its first
     * record.
     */
    fun throwIfCancelled() {
        if (cancelled) throw InterruptedException("Sync has been interrupted")
    }

    /**
     * Calls ensureDisplayName first, so the log shows the name that will be stored. Each email is
     * printed as its address followed by "(p)" when primary, or "()" otherwise.
     */
    internal fun logServerContact(source: String, contact: Contact) {
        ensureDisplayName(contact)
        val emailsSummary = contact.emails?.joinToString(", ") { e ->
            val primary = if (e.isPrimary == true) "p" else ""
            val addr = e.address ?: "<no-address>"
            "$addr($primary)"
        } ?: ""
        val structuredDisplayName = contact.structuredName?.displayName ?: "null"
        log.i("$source contact from server -> id=${contact.id}, displayName='${contact.displayName}', structuredName=$structuredDisplayName, emails=[$emailsSummary]")
    }

    internal fun logServerGroup(source: String, group: ContactGroup) {
        log.i("$source group from server -> id=${group.remoteId}, title='${group.title}', syncTag=${group.syncTag}")
    }

    /**
     * Mutates the contact in place. A present display name only fills structuredName when that is
     * null. Otherwise the part of the first email before "@" becomes the display name: an address
     * starting "info@" gives "info". A value without "@" is used whole, and a blank result leaves
     * the contact unchanged.
     */
    internal fun ensureDisplayName(contact: Contact) {
        val currentDisplay = contact.displayName
        if (currentDisplay != null && currentDisplay.isNotBlank()) {
            if (contact.structuredName == null) {
                val newSN = StructuredName()
                newSN.displayName = contact.displayName
                contact.structuredName = newSN
            }
            return
        }

        val emailDerived = contact.emails?.firstOrNull()?.address?.substringBefore("@")?.takeIf { it.isNotBlank() }
        if (emailDerived != null) {
            contact.displayName = emailDerived
            val sn = contact.structuredName ?: StructuredName().also { contact.structuredName = it }
            if (sn.displayName.isNullOrBlank()) {
                sn.displayName = emailDerived
            }
        }
    }

    /**
     * A lock file older than lockTtl is deleted and reported as not in progress. For example, a
     * file modified 61 minutes ago gives 3,660,000 > 3,600,000, so it is removed and false is
     * returned.
     */
    fun inProgress(): Boolean {
        if (!lockFile.exists()) return false
        if (System.currentTimeMillis() - lockFile.lastModified() > lockTtl) {
            lockFile.delete();
            return false
        }
        return true
    }

    /**
     * runBlocking blocks the calling thread until the chosen sync finishes. The async is awaited
     * at once, so it adds no concurrency, and any exception, including cancellation, propagates to
     * the caller.
     */
    @Throws(InterruptedException::class)
    fun performSync(userAuthentication: UserAuthentication) {
        runBlocking{
            val async = async {
                // -1 means no seqId key is stored. The key is set only by a completed snapshot or
                // a committed change-stream entry, and it is removed by resetLocal.
                if (getSeqId() == -1L) {
                    performInitialSync(userAuthentication)
                } else {
                    performIncrementalSync()
                }
            }
            async.await()
        }

    }

    /**
     * Steps run in order: profile upload, snapshot replay, an optional import, then the local
     * push. An exception from the snapshot stops the method, so neither import nor push runs.
     */
    internal suspend fun performInitialSync(userAuthentication: UserAuthentication) {
        log.i("Starting performInitialSync ${account}")

        uploadProfile()

        val remoteCount = localDownloadSyncSaveSnapshotAndSaveSeqId(userAuthentication)
        log.i("performInitialSync remoteCount=$remoteCount")

        // A zero-size snapshot is taken as an empty remote account, so the contacts of other
        // device accounts are brought in before the first push.
        if (remoteCount == 0) {
            try {
                importAddressBookContacts();
            } catch (e: LocalStorageException) {
                log.e(e, "Error on performInitialSync")
            }
        }
        syncLocalToRemote()
    }

    /**
     * Local changes are pushed before remote changes are read, so by the time the stream is
     * applied, only edits that failed to upload are still dirty and protected.
     */
    internal suspend fun performIncrementalSync() {
        uploadProfile()
        syncLocalToRemote()
        val seqId = getSeqId()
        syncChangesFromRemoteBySeqId(seqId)
    }

    /**
     * Any Throwable, including the one from !! when no profile is stored, is logged, and the sync
     * continues.
     */
    private suspend fun uploadProfile() {
        try {
            val updatedProfile = AccountProfile.getUserProfile(context)!!
            profileApiService.update(updatedProfile)
        } catch (e: Throwable) {
            log.e(e, "Got exception reading profile")
        }
    }

    /**
     * For each source account, every record is loaded and its remoteName cleared. The record is
     * added to this account only when no contact matches its first email, its first phone number,
     * or getIfContains; each addition is committed on its own. A failure inside one account's loop
     * ends only that account. Both books are released in finally.
     */
    fun importFrom(fromAccounts: Array<Account?>, listener: ContactImportedListener?) {
        val fromBook = addressBookFactory.createForExport(account)
        val toBook = addressBookFactory.createForImport(account)

        try {
        for (a in fromAccounts) {
            try {
                val toProcess = fromBook.findByAccount(a);
                for (l in toProcess) {
                    throwIfCancelled()
                    val c = fromBook.findById(l, true)
                    // The copy carries no remote id from the source account, so it is stored
                    // without any server link.
                    c.remoteName = null
                    log.d("Trying to import: $c")

                    // Only the first email and the first phone number are checked, and lookup
                    // failures count as no match.
                    val existingByEmail = c.emails?.firstOrNull()?.address?.let { email ->
                        try {
                            toBook.findByEmail(email)
                        } catch (e: Exception) {
                            null
                        }
                    }

                    val existingByPhone = c.phoneNumbers?.firstOrNull()?.number?.let { phone ->
                        try {
                            toBook.findByPhoneNumber(phone)
                        } catch (e: Exception) {
                            null
                        }
                    }

                    val existingByName = try {
                        toBook.getIfContains(c)
                    } catch (e: Exception) {
                        null
                    }

                    if (existingByEmail == null && existingByPhone == null && existingByName == null) {
                        toBook.add(c)
                        toBook.commit()
                        listener?.onContactImported(c)
                        log.d("Imported contact: ${c.displayName}")
                    } else {
                        // When several matches exist, the reason reports the first in the order
                        // email, phone, display name.
                        val reason = when {
                            existingByEmail != null -> "email: ${c.emails?.firstOrNull()?.address}"
                            existingByPhone != null -> "phone: ${c.phoneNumbers?.firstOrNull()?.number}"
                            existingByName != null -> "displayName: ${c.displayName}"
                            else -> "unknown"
                        }
                        log.d("Skipping import - contact exists by $reason")
                    }
                }
            } catch (e: Exception) {
                log.e(e, "Initial import failed")
            }
        }
        } finally {
            fromBook.release()
            toBook.release()
        }
    }

    /**
     * Pushes local changes in order: group deletions, new groups, updated groups, then contact
     * deletions, new contacts and updated contacts, followed by a final commit. Each step has its
     * own try, so a LocalStorageException in one step does not stop the next. A RuntimeException
     * or InterruptedException from a step is not caught here.
     */
    private fun syncLocalToRemote() {
        try {
            log.d("Querying groupsFindDeleted");
            val deletedGroups = addressBook.groupsFindDeleted();
            handleDeletedGroups(deletedGroups);
        } catch (e: LocalStorageException) {
            log.e(e, "Error on syncLocalToRemote")
        }

        try {
            log.d("Querying groupsFindNew");
            handleNewGroups(addressBook.groupsFindNew());
        } catch (e: LocalStorageException) {
            log.e(e, "error while handleNewGroups")
        }

        try {
            log.d("Querying groupsFindUpdated");
            val updateGroups = addressBook.groupsFindUpdated();
            handleUpdatedGroups(updateGroups);
        } catch (e: LocalStorageException) {
            log.d("Querying handleUpdatedGroups");
        }

        try {
            log.d("Querying deleted");
            val deleted = addressBook.findDeleted();
            log.d("Handling deleted");
            handleDeletedContacts(deleted.toList().toLongArray())
        } catch (e: LocalStorageException) {
            log.d("Querying handleDeletedContacts");
        }

        try {
            log.d("Querying new");
            val new = addressBook.findNew();
            log.d("Handling new, new items found: " + new.size)
            handleNewContacts(new)
        } catch (e: LocalStorageException) {
            log.d("Querying handleNewContacts");
        }

        try {
            log.d("Querying updated");
            val updates = addressBook.findUpdated();
            log.d("handling updated " + updates.size);
            handleUpdatedContacts(updates);
        } catch (e: LocalStorageException) {
            log.d("Querying handleUpdatedContacts");
        }

        try {
            log.d("Committing changes");
            // This commit also saves clearDirty calls made in handleUpdatedContacts, which does
            // not commit after a successful update.
            addressBook.commit();
        } catch (e: LocalStorageException) {
            log.e(e, "addressBook")
        }
    }

    private fun handleUpdatedGroups(records: LongArray) {
        log.d("Handling handleUpdatedGroups")
    }

    private fun handleNewGroups(records: LongArray) {
        log.d("Handling handleNewGroups")
    }

    private fun handleDeletedGroups(records: LongArray) {
        log.d("Handling handleDeletedGroups")
    }

    /**
     * Mutates and returns the same Contact object. The photo is requested as a square of the
     * device's maximum display photo edge, and every failure leaves the contact without a new
     * photo.
     */
    private suspend fun contactWithPic(contact: Contact): Contact {
        try {
            val size = getMaxContactPhotoSize(context)
            val response = contactApiServiceForAttachDownload.getPic(contact.id, size, size)
            contact.setPhoto(ByteArrayInputStream(response.bytes()))
        } catch (e: IOException) {
            log.d("Network error updating contact pic for contact ${contact.id}: ${e.message}")
        } catch (e: HttpException) {
            // A 404 is logged only as a contact without a photo; other status codes are logged as
            // warnings.
            if (e.code() == 404) {
                log.d("Contact ${contact.id} has no photo (404)")
            } else {
                log.w("HTTP error ${e.code()} updating contact pic for contact ${contact.id}")
            }
        } catch (e: Exception) {
            log.w("Unexpected error updating contact pic for contact ${contact.id}", e)
        } finally {
            // Any other failure is swallowed as well; the contact is returned without a new photo
            return contact
        }
    }

    /**
     * True when the contact has at least one phone number, email or postal address.
     * handleNewContacts sends only such contacts, but it still stores the sync tag and clears the
     * dirty flag for the others.
     */
    private fun validate(contact: Contact): Boolean {
        return (contact.phoneNumbers?.isNotEmpty() == true ||
                contact.emails?.isNotEmpty() == true ||
                contact.addresses?.isNotEmpty() == true
                )
    }

    /**
     * Tries each trimmed email, then each trimmed phone number, then getIfContains, and returns
     * the first hit. return inside the inline forEach leaves this function directly. The sampled
     * event is logged before each lookup, so it records attempts as well as hits. Any exception
     * other than RecordNotFoundException yields null.
     */
    internal fun findExistingContactForLink(contact: Contact): Contact? {
        return try {
            contact.emails?.forEach { email ->
                val address = email.address?.trim()
                if (!address.isNullOrBlank()) {
                    try {
                        logCrashlyticsContactEvent("match_by_email", contact, contact.remoteName)
                        return addressBook.findByEmail(address)
                    } catch (_: RecordNotFoundException) {
                    }
                }
            }

            contact.phoneNumbers?.forEach { phone ->
                val number = phone.number?.trim()
                if (!number.isNullOrBlank()) {
                    try {
                        logCrashlyticsContactEvent("match_by_phone", contact, contact.remoteName)
                        return addressBook.findByPhoneNumber(number)
                    } catch (_: RecordNotFoundException) {
                    }
                }
            }

            addressBook.getIfContains(contact)?.also {
                logCrashlyticsContactEvent("match_by_display_name", contact, contact.remoteName)
            }
        } catch (e: Exception) {
            log.e(e, "findExistingContactForLink failed for ${contact.displayName}")
            null
        }
    }

    /**
     * Runs for about one call in 50. The account name up to "@", reversed, is the account key: a
     * name starting "name@" gives "eman". Custom keys stay set on the Crashlytics instance for
     * later reports, and every failure is ignored.
     */
    internal fun logCrashlyticsContactEvent(event: String, contact: Contact, remoteName: String?) {
        try {
            if (!shouldSampleCrashlyticsEvent()) return
            val accountId = account.name.let { name ->
                if (name.contains("@")) name.substringBefore("@") else name
            }
            FirebaseCrashlytics.getInstance().apply {
                setCustomKey("account_id", accountId.reversed())
                setCustomKey("contact_sync_event", event)
                setCustomKey("remote_name_present", !remoteName.isNullOrBlank())
                setCustomKey("contact_has_email", contact.emails?.any { !it.address.isNullOrBlank() } ?: false)
                setCustomKey("contact_has_phone", contact.phoneNumbers?.any { !it.number.isNullOrBlank() } ?: false)
                log("CONTACT_SYNC: $event")
            }
        } catch (e: Exception) {
        }
    }

    private fun shouldSampleCrashlyticsEvent(): Boolean {
        // nextInt(50) returns 0 to 49, so the chance is 1 in 50, or 2%.
        return Random.nextInt(50) == 0
    }

    private fun clearLocalOnlyFields(contact: Contact) {
        // Only the in-memory copy that is about to be sent is changed.
        contact.phoneNumbers?.forEach { it.typeLabel = null }
    }

    /**
     * For each new local record: a sync tag is generated, the contact is sent when validate
     * passes, and the returned server id is stored as its remote name. The sync tag is then
     * stored, the dirty flag cleared and the change committed. An HTTP 400 clears the dirty flag
     * without a remote name; other HTTP errors leave the record dirty. Storage failures are
     * rethrown as RuntimeException and end syncLocalToRemote.
     */
    @Throws(LocalStorageException::class)
    private fun handleNewContacts(newRecords: LongArray) {
        for (l in newRecords) {
            throwIfCancelled()
            val contact = addressBook.findById(l, true)
            // The tag is sent with the contact and stored locally, so that a later change-stream
            // entry carrying the same tag is recognised by hasSyncTagMatch.
            contact.generateSyncTag()
            clearLocalOnlyFields(contact)
            try {
                if (validate(contact)) {
                    val response: ContactUpdateResponse = runBlocking {
                        val async = async { contactApiService.add(contact) }
                        async.await()
                    }
                    try {
                        addressBook.updateWithRemoteName(l, response.result.contact.id);
                    } catch (e: LocalStorageException) {
                        throw RuntimeException(e)
                    } catch (e: RemoteException) {
                        throw RuntimeException(e)
                    }
                }
                addressBook.updateWithSyncTag(l, contact.syncTag)
                addressBook.clearDirty(contact);
                try {
                    addressBook.commit()
                } catch (e: LocalStorageException) {
                    throw RuntimeException(e)
                }
            } catch (e: HttpException) {
                if (e.code() == 400) {
                    addressBook.clearDirty(contact)
                }
            }
        }
    }

    /**
     * Sends each dirty record that has a remote name. A positive seqId in the response clears the
     * dirty flag. Otherwise the remote name is cleared and committed. Any failure for one record
     * is logged, and the loop moves on with that record still dirty.
     */
    private fun handleUpdatedContacts(updates: LongArray) {
        log.d("Updates recieved: " + updates.size)
        for (l in updates) {
            throwIfCancelled()
            try {
                log.d("Updating contact: $l")
                val contact = addressBook.findById(l, true);
                // Records without a remote name were never uploaded, so they are skipped here.
                val remoteName: String = contact.remoteName ?: continue
                contact.generateSyncTag()
                clearLocalOnlyFields(contact)
                // The new tag is stored before the request, so it remains stored even when the
                // request fails.
                addressBook.updateWithSyncTag(l, contact.syncTag)
                log.d("REST UPDATE: $contact")
                try {
                    val contactUpdateResponse: ContactUpdateResponse = runBlocking {
                        async { contactApiService.update(remoteName, contact) }.await()
                    }
                    log.d("RESULT: $contactUpdateResponse")
                    log.d("REQUEST: " + contactUpdateResponse.request)

                    if (contactUpdateResponse.seqId > 0) {
                        log.d("$l updated")
                        addressBook.clearDirty(contact)
                    } else {
                        log.d("Fail $l")
                        addressBook.clearRemoteName(l)
                        try {
                            addressBook.commit()
                        } catch (e: LocalStorageException) {
                            throw RuntimeException(e)
                        }
                    }
                } catch (throwable: Throwable) {
                    log.e(throwable, "Failed to update contact: $remoteName, $contact")
                }
            } catch (e: Exception) {
                log.e(e, "Error while handleUpdatedContacts")
            }
        }
    }

    /**
     * Deletes on the server every local deleted record that has a remote name. On success it
     * clears the dirty flag and commits. A failed request is logged, and the record stays as it
     * was, apart from its new sync tag.
     */
    private fun handleDeletedContacts(deletes: LongArray) {
        for (l in deletes) {
            throwIfCancelled()
            try {
                log.d("Deleting: $l")
                val contact = addressBook.findById(l, true);
                val remoteName: String? = contact.remoteName
                // Records with no remote name, or with the literal "unsynced", are not sent to the
                // server.
                if (remoteName == null || remoteName == "unsynced") continue
                contact.generateSyncTag()
                addressBook.updateWithSyncTag(l, contact.syncTag)
                try {
                    val contactDeleteResponse: DeleteResponse = runBlocking {
                        async { contactApiService.delete(remoteName) }.await()
                    }
                    addressBook.clearDirty(contact)
                    addressBook.commit()
                    log.d("$l deleted $contactDeleteResponse")
                } catch (throwable: Throwable) {
                    log.e(throwable, "Failed to remove contact on service: $contact")
                }
            } catch (e: Exception) {
                log.e(e, "Error while handleDeletedContacts")
            }
        }
    }



    /**
     * Stored as a decimal string in the account's user data; getSeqId reads it back with toLong.
     */
    private fun updateSeqId(seqId: Long) {
        log.d("updateSeqId: $account $seqId")
        am.setUserData(account, KEY_CONTACTS_SEQID, seqId.toString())
    }

    internal fun updateSeqIdIncomplete(seqId: Long) {
        log.d("updateSeqId: $account $seqId")
        // Same value under the key with "_" appended, "contacts_seqid_". It is used only while a
        // snapshot is being replayed.
        am.setUserData(account, KEY_CONTACTS_SEQID + "_", seqId.toString())
    }

    /**
     * Copies the temporary value to the real key. It throws when the temporary key is absent, and
     * it does not remove the temporary key.
     */
    private fun updateSeqIdComplete() {
        val incomplete = am.getUserData(account, KEY_CONTACTS_SEQID + "_")
            ?: throw IllegalStateException("seqId not found after snapshot \u2014 snapshot may be incomplete")
        updateSeqId(incomplete.toLong())
    }

    internal fun getSeqId(): Long {
        // A missing key gives -1, which performSync treats as the need for an initial sync. A
        // non-numeric stored value makes toLong throw.
        val seqId: String = am.getUserData(account, KEY_CONTACTS_SEQID) ?: return -1;
        return seqId.toLong();
    }

    fun resetLocal() {
        // Setting null removes the value, so the next performSync runs an initial sync.
        am.setUserData(account, KEY_CONTACTS_SEQID, null);
    }

    companion object {
        private const val TAG = "lv.inbox.mailapp.sync.contacts.ContactSyncer"
        private const val KEY_CONTACTS_SEQID = "contacts_seqid"

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private fun getMaxContactPhotoSize(context: Context): Int {
            val uri: Uri = ContactsContract.DisplayPhoto.CONTENT_MAX_DIMENSIONS_URI
            val ss = arrayOf(ContactsContract.DisplayPhoto.DISPLAY_MAX_DIM)
            context.contentResolver.query(uri, ss, null, null, null).use { c: Cursor? ->
                return if (c != null) {
                    c.moveToFirst()
                    c.getInt(0)
                } else {
                    96
                }
            }
        }
    }
}
