/*
 * Holds the optional pieces of shared content, and every field defaults to null.
 */
package lv.inbox.v2

import android.net.Uri

data class ShareIntentData(
    val shareText: String? = null,
    val shareSubject: String? = null,
    val singleUri: Uri? = null,
    val multipleUris: List<Uri>? = null,
    val mailtoUri: Uri? = null
)
