/*
 * Applies one record of a contacts snapshot stream to the local address book, then advances the
 * stream offset. Each record is a JSON object handled by its key: a seq value goes to the syncer;
 * a contact is matched by remote name, or else through findExistingContactForLink, and is then
 * updated, linked, added or left alone; a group is updated or added. itemsProcessed and
 * lastCommittedOffset are Ref holders shared with the caller, so the running count and the last
 * committed position carry over between calls.
 */
package lv.inbox.v2.sync.contacts

import com.google.gson.Gson
import com.google.gson.JsonParser
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import kotlin.text.Charsets
import lv.inbox.mailapp.sync.contacts.RecordNotFoundException
import lv.inbox.mailapp.sync.contacts.entity.Contact
import lv.inbox.mailapp.sync.contacts.entity.ContactGroup
import lv.inbox.mailapp.sync.contacts.entity.Seq
import swalka.offset.Offset
import swalka.reader.ReadResult
import swalka.reader.ReaderIterator

class ContactSyncerSnapshotRecordHandler(
    private val syncer: ContactSyncer,
    private val jsonParser: JsonParser,
    private val gson: Gson,
    private val itemsProcessed: Ref.IntRef,
    private val reader: ReaderIterator,
    private val offsetCommiter: Offset,
    private val lastCommittedOffset: Ref.LongRef,
    private val snapshotTotalSize: Long
) : (ReadResult) -> Unit {
    override fun invoke(record: ReadResult) {
        // The cancellation check comes before any parsing, so a cancelled sync stops before this
        // record touches the address book.
        syncer.throwIfCancelled()

        // Record bytes are decoded as UTF-8. A payload that is not a JSON object makes
        // asJsonObject throw, and that is not caught here.
        val jsonElement = jsonParser.parse(
            record.data.toString(Charsets.UTF_8)
        ).asJsonObject

        // Keys are tested in the order seq, contact, group, so an object holding several is
        // handled only by the first match. An object with none of them still counts as processed
        // below.
        when {
            jsonElement.has("seq") -> {
                val seqRecord = gson.fromJson(jsonElement, Seq::class.java)
                syncer.updateSeqIdIncomplete(seqRecord.seq)
                syncer.log.d("SEQ record: ${seqRecord.seq}")
            }

            jsonElement.has("contact") -> {
                try {
                    val contactRaw = jsonElement.get("contact")
                    val contact: Contact = gson.fromJson(contactRaw, Contact::class.java)

                    syncer.ensureDisplayName(contact)

                    syncer.logServerContact("Snapshot", contact)

                    val remoteName = contact.remoteName
                    // Contacts with a remote name are matched on it first. Those without go
                    // straight to the link search and are only ever added or skipped, never
                    // updated.
                    if (!remoteName.isNullOrBlank()) {
                        try {
                            // The lookup throws RecordNotFoundException instead of returning null,
                            // and that exception selects the link-or-add path in the catch below.
                            val existingContact = syncer.addressBook.findByRemoteName(remoteName, false, true)
                            // The stored parenttId is copied onto the incoming contact so the
                            // server copy does not overwrite it.
                            contact.parenttId = existingContact.parenttId

                            // Ja kontakts ir dirty (ir lokālas izmaiņas), neatjaunojam no servera
                            if (syncer.addressBook.isDirtyByRemoteName(remoteName)) {
                                syncer.log.d("Snapshot: Contact is DIRTY (has local changes), skipping update: $remoteName (${contact.displayName})")
                                syncer.logCrashlyticsContactEvent("skip_update_dirty_snapshot", contact, remoteName)
                            } else {
                                syncer.log.d("Snapshot: Contact EXISTS, updating: $remoteName (${contact.displayName})")
                                syncer.addressBook.updateByRemoteName(contact)
                                // When result or stats is null, the safe-call assignment is
                                // skipped and nothing is counted. A count that reads as null
                                // becomes 1.
                                syncer.result?.stats?.numUpdates = syncer.result?.stats?.numUpdates?.plus(1) ?: 1
                            }
                        } catch (e: RecordNotFoundException) {
                            // Meklējam vispirms pēc e-pasta/telefona/vārda
                            val existingContact = syncer.findExistingContactForLink(contact)

                            // A match here is a local contact not yet tied to this remote name.
                            // The incoming contact takes its local ids so the server data lands on
                            // that row instead of creating a duplicate.
                            if (existingContact != null) {
                                syncer.log.d("Snapshot: Contact found by email/phone/displayName, linking and updating: $remoteName (${contact.displayName})")
                                contact.localID = existingContact.localID
                                contact.parenttId = existingContact.parenttId

                                // Ja eksistējošais kontakts ir dirty, tikai sasaistām remoteName
                                if (syncer.addressBook.isDirtyByRemoteName(existingContact.remoteName ?: "")) {
                                    syncer.log.d("Snapshot: Existing contact is DIRTY, only linking remoteName: $remoteName")
                                    // Only the remote name is attached, which keeps the local
                                    // edits. The server fields of this record are dropped and
                                    // numUpdates is not incremented.
                                    syncer.addressBook.updateWithRemoteName(existingContact.localID, remoteName)
                                } else {
                                    // Sasienam un atjaunojam ar servera datiem
                                    syncer.addressBook.updateWithRemoteName(existingContact.localID, remoteName)
                                    // This runs after the link is written, so the update keyed by
                                    // remote name can reach the local row.
                                    syncer.addressBook.updateByRemoteName(contact)
                                    syncer.result?.stats?.numUpdates = syncer.result?.stats?.numUpdates?.plus(1) ?: 1
                                }
                            } else {
                                // Nav atrasts — izveidojam jaunu
                                syncer.log.d("Snapshot: Contact NOT found, adding: $remoteName (${contact.displayName})")
                                // Nothing matched by remote name or by the link search, so the
                                // server contact is added as a new local row.
                                syncer.addressBook.add(contact)
                                syncer.result?.stats?.numInserts = syncer.result?.stats?.numInserts?.plus(1) ?: 1
                            }
                        }
                    } else {
                        syncer.log.w("Snapshot: Contact has NO remoteName, checking by email/phone/displayName: ${contact.displayName}")
                        syncer.logCrashlyticsContactEvent("missing_remote_name_snapshot", contact, null)

                        // Pārbaudām, vai kontakts jau eksistē pēc e-pasta/telefona/vārda
                        val existingContact = syncer.findExistingContactForLink(contact)

                        // An existing match is left untouched and is not counted; only unmatched
                        // contacts are inserted.
                        if (existingContact == null) {
                            syncer.log.d("Snapshot: Contact NOT found by email/phone/displayName, adding: ${contact.displayName}")
                            syncer.addressBook.add(contact)
                            syncer.result?.stats?.numInserts = syncer.result?.stats?.numInserts?.plus(1) ?: 1
                        } else {
                            // Kontakts jau eksistē — pārējam
                            syncer.log.d("Snapshot: Contact SKIPPED (already exists by email/phone/displayName): ${contact.displayName}")
                        }
                    }

                    // The commit happens once per contact record. If any earlier step throws, the
                    // catch skips this commit, but the record is still counted and its offset
                    // still advances below.
                    syncer.addressBook.commit()
                    syncer.log.d("Contact record: ${contact.displayName} (${contact.emails?.firstOrNull()?.address ?: "no email"})")
                } catch (e: Exception) {
                    // Errors are logged and swallowed so that one malformed contact does not stop
                    // the rest of the snapshot.
                    syncer.log.e("Error while reading contact: ${e.message}\n${e.stackTraceToString()}")
                }
            }

            jsonElement.has("group") -> {
                try {
                    val groupRaw = jsonElement.get("group")
                    val group: ContactGroup = gson.fromJson(groupRaw, ContactGroup::class.java)
                    syncer.logServerGroup("Snapshot", group)
                    val remoteId = group.remoteId
                    if (!remoteId.isNullOrBlank()) {
                        try {
                            // This lookup is used only as an existence test. Its result is
                            // discarded, and a missing group is signalled by the exception.
                            syncer.addressBook.groupFindByRemoteName(remoteId)
                            syncer.log.d("Snapshot: Group EXISTS, updating: $remoteId (${group.title})")
                            syncer.addressBook.groupUpdateByRemoteName(group)
                            syncer.result?.stats?.numUpdates = syncer.result?.stats?.numUpdates?.plus(1) ?: 1
                        } catch (e: RecordNotFoundException) {
                            syncer.log.d("Snapshot: Group NOT found, adding: $remoteId (${group.title})")
                            syncer.addressBook.groupAdd(group)
                            syncer.result?.stats?.numInserts = syncer.result?.stats?.numInserts?.plus(1) ?: 1
                        }
                    } else {
                        // Groups without a remote id are added every time, with no check against
                        // existing groups.
                        syncer.log.w("Snapshot: Group has NO remoteId, adding: ${group.title}")
                        syncer.addressBook.groupAdd(group)
                        syncer.result?.stats?.numInserts = syncer.result?.stats?.numInserts?.plus(1) ?: 1
                    }
                    syncer.addressBook.commit()
                } catch (e: Exception) {
                    syncer.log.e(e, "Error while adding group")
                }
            }

        }

        // The offset is committed every 100 processed records and on the last record. For example,
        // with 250 records, commits happen at the 100th, 200th and 250th.
        itemsProcessed.element++
        if (itemsProcessed.element % 100 == 0 || !reader.hasNext()) {
            offsetCommiter.commit(record.offset)
            // The committed position is mirrored as a Long so the caller can read where the stream
            // last stopped.
            lastCommittedOffset.element = record.offset.pos.toLong()
        }
        // This is the percentage of bytes consumed and is only logged. For example, pos 5000 of
        // 20000 gives 25.
        val progress = (record.offset.pos.toDouble() / snapshotTotalSize * 100).roundToInt()
        syncer.log.d("Progress: ${itemsProcessed.element} items, ${record.offset.pos}/${snapshotTotalSize} bytes, $progress%")
    }
}
