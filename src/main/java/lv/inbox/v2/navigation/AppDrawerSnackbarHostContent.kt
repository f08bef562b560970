/*
 * Renders the drawer's snackbar host as a composable function object, drawing each snackbar that
 * the shared SnackbarHostState shows in the theme's surface-variant colours. Code elsewhere that
 * calls showSnackbar on the same state supplies the message, the optional action label and the
 * dismiss flag read here.
 */
package lv.inbox.v2.navigation

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class AppDrawerSnackbarHostContent(
	private val snackbarHostState: SnackbarHostState,
):
	@Composable (() -> Unit) {

	@Composable
	override fun invoke() {
		// The 90 dp bottom padding lifts snackbars above whatever sits at the bottom of the drawer
		// screen.
		SnackbarHost(
			modifier = Modifier.padding(bottom = 90.dp),
			hostState = snackbarHostState,
			snackbar = { data ->
				Snackbar(
					containerColor = MaterialTheme.colorScheme.surfaceVariant,
					contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
					action = { data.visuals.actionLabel?.let { Text(text = it) } },
					actionContentColor = MaterialTheme.colorScheme.primary,
					dismissAction = if (data.visuals.withDismissAction) {
						{ TextButton(onClick = { data.dismiss() }) { Text(text = "Dismiss") } }
					} else null,
					dismissActionContentColor = MaterialTheme.colorScheme.outline,
					content = { Text(text = data.visuals.message) },
				)
			})
	}
}
