/*
 * Sends action_clear_local with the account to ContactManageService, then calls onDismiss at once
 * rather than after the service's work.
 */
package lv.inbox.v2.settings.ui

import android.accounts.Account
import android.content.Context
import android.content.Intent
import lv.inbox.mailapp.activity.settings.ContactManageService

class ResetDialogClearLocalAction(
    private val context: Context,
    private val onDismiss: () -> Unit,
    private val account: Account
) : () -> Unit {
    override fun invoke() {
        val intent = Intent(context, ContactManageService::class.java).apply {
            // Only this action string differs from ResetDialogClearRemoteAction; the account extra
            // is set the same way.
            action = "action_clear_local"
            putExtra("key_import_to", account)
        }
        context.startService(intent)
        onDismiss()
    }
}
