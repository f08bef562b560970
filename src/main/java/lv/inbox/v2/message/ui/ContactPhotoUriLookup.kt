/*
 * Resolves a sender's contact photo URI from their email address through ContactPhotoCache. The
 * result may be null.
 */
package lv.inbox.v2.message.ui

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import lv.inbox.v2.messagelist.ui.screens.ContactPhotoCache

internal suspend fun CoroutineScope.contactPhotoUriLookup(
    context: Context,
    senderEmail: String,
): Uri? {
    return ContactPhotoCache.resolve(context, senderEmail)
}
