/*
 * Composable wrapper that shows snackbars from the given SnackbarHostState.
 */
package lv.inbox.v2.navigation.graph

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class HomeSnackbarHost(private val snackbarHostState: SnackbarHostState) {
    @Composable
    operator fun invoke() {
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier.padding(bottom = 80.dp),
        )
    }
}
