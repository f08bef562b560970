/*
 * Opens the help web page with an ACTION_VIEW intent, then closes settings through navigateBack.
 */
package lv.inbox.v2.settings.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableState

private suspend fun openHelpAndClose(
    context: Context,
    onSettingsCloseClick: () -> Unit,
    currentRoute: MutableState<String>,
) {
    context.startActivity(
        Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://help.mailservice.example/"),
        ),
    )
    // Runs only after startActivity returns; if no app can handle the intent, startActivity throws
    // and settings stay open.
    navigateBack(onSettingsCloseClick, currentRoute)
}
