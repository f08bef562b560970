/*
 * Sends action_clear_remote with the account under key_import_to to ContactManageService through
 * startService. It then dismisses the dialog at once, without waiting for the service to finish.
 */
package lv.inbox.v2.settings.ui

import android.accounts.Account
import android.content.Context
import android.content.Intent
import lv.inbox.mailapp.activity.settings.ContactManageService

class ResetDialogClearRemoteAction(
    private val context: Context,
    private val onDismiss: () -> Unit,
    private val account: Account
) : () -> Unit {
    override fun invoke() {
        val intent = Intent(context, ContactManageService::class.java).apply {
            action = "action_clear_remote"
            putExtra("key_import_to", account)
        }
        context.startService(intent)
        onDismiss()
    }
}
