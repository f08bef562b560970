/*
 * Shows the envelope view model's current error as a snackbar and then clears that error. A known
 * offline message is replaced with the localized string.
 */
package lv.inbox.v2.navigation

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State
import lv.inbox.mailapp.R
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel

internal suspend fun showErrorSnackbar(
	snackbarHostState: SnackbarHostState,
	context: Context,
	envelopeViewModel: EnvelopeListViewModel,
	errorMessage: State<String>,
) {

	// Empty messages and errors that mention MsgUIDSetApiModel are skipped, and in that case the
	// error is left uncleared.
	if (errorMessage.value.isNotEmpty() && !errorMessage.value.contains("messagelist.model.MsgUIDSetApiModel")) {
		val displayMessage =
			if (errorMessage.value == "No internet connection") {
				context.getString(R.string.no_internet_connection)
			}
			else {
				errorMessage.value
			}

		// showSnackbar suspends until the snackbar is dismissed or times out, so the error is
		// cleared only after the user has seen it.
		snackbarHostState.showSnackbar(message = displayMessage)
		envelopeViewModel.clearError()
	}
}
