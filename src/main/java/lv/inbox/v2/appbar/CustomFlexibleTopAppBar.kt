package lv.inbox.v2.appbar

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The bar-and-form surface of the label and folder creation screens: the content on the theme's
 * surface colour, sized by the caller's modifier.
 */
@Composable
fun CustomFlexibleTopAppBar(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    Surface(modifier = modifier, color = MaterialTheme.colorScheme.surface) {
        content()
    }
}
