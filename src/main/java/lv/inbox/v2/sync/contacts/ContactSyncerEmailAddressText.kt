/*
 * Maps an Email to its address text, giving an empty string when the address is null.
 */
package lv.inbox.v2.sync.contacts

import lv.inbox.mailapp.sync.contacts.entity.Email

internal object ContactSyncerEmailAddressText: (Email) -> CharSequence {
    override fun invoke(email: Email): CharSequence = email.address ?: ""
}
