/*
 * Holds one contact and, when invoked, sends it through the syncer's contactApiService add call,
 * returning the update response.
 */
package lv.inbox.v2.sync.contacts

import lv.inbox.mailapp.sync.contacts.entity.Contact
import lv.inbox.mailapp.sync.contacts.response.entity.ContactUpdateResponse

class ContactSyncerAddRequest(
    private val syncer: ContactSyncer,
    private val contact: Contact
) {
    suspend operator fun invoke(): ContactUpdateResponse = syncer.contactApiService.add(contact)
}
