/*
 * When invoked, deletes the contact with the held remote id through the syncer's contactApiService
 * and returns the delete response.
 */
package lv.inbox.v2.sync.contacts

import lv.inbox.mailapp.sync.contacts.response.entity.DeleteResponse

class ContactSyncerRemovalRequest(
    private val syncer: ContactSyncer,
    private val remoteId: String
) {
    suspend operator fun invoke(): DeleteResponse = syncer.contactApiService.delete(remoteId)
}
