/*
 * Copies an email address from a dropdown to the system clipboard and confirms the copy with a
 * short toast.
 */
package lv.inbox.v2.message.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import lv.inbox.v2.messagelist.model.EmailAddress

internal class CopyEmailAddressToClipboard(
    private val context: Context,
    private val emailAddress: EmailAddress,
    private val expanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Closes the dropdown first, so the menu is gone before the toast shows.
        expanded.value = false
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip is labelled email and holds only the bare address string.
        cm.setPrimaryClip(ClipData.newPlainText("email", emailAddress.address))
        Toast.makeText(context, "Copied", Toast.LENGTH_SHORT).show()
    }
}
