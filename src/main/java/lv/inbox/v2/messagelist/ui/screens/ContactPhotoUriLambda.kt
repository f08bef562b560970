package lv.inbox.v2.messagelist.ui.screens

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.CoroutineScope

/**
 * Resolves the contact-photo URI for the given sender email through [ContactPhotoCache].
 */
internal class ContactPhotoUriLambda(
    private val context: Context,
    private val senderEmail: String,
) {
    /**
     * The scope argument is ignored; the lookup suspends the calling coroutine rather than
     * launching a new one.
     */
    @Suppress("UnusedParameter")
    suspend fun invoke(scope: CoroutineScope): Uri? {
        return ContactPhotoCache.resolve(context, senderEmail)
    }
}
