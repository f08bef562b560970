/*
 * When invoked, sends the held contact as an update for the held remote name through the syncer's
 * contactApiService and returns the server response.
 */
package lv.inbox.v2.sync.contacts

import lv.inbox.mailapp.sync.contacts.entity.Contact
import lv.inbox.mailapp.sync.contacts.response.entity.ContactUpdateResponse

class ContactSyncerUpdateRequest(
    private val syncer: ContactSyncer,
    private val remoteName: String,
    private val contact: Contact
) {
    suspend operator fun invoke(): ContactUpdateResponse = syncer.contactApiService.update(remoteName, contact)
}
