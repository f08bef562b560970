package lv.inbox.v2.compose.data

import android.graphics.drawable.Drawable
import android.net.Uri
import java.util.UUID
import lv.inbox.mailapp.rest.model.Contact

/**
 * A recipient as a chip or a suggestion row: the contact, its photo (when the device has one) and
 * the drawable shown until the photo loads or when there is none.
 */
data class ContactChipData(
    val contact: Contact,
    val avatarUrl: Uri? = null,
    val placeholder: Drawable? = null,
) {
    val uri: Uri?
        get() = avatarUrl

    // One key per chip for the lazy lists, even when two chips hold the same address.
    val id: String = UUID.randomUUID().toString()
}
