package lv.inbox.v2.overquota

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import lv.inbox.mailapp.R

/**
 * Button content composables of the overquota dialog, held as Compose lambda singletons
 * so they are not recreated on every recomposition.
 */

internal val lambda_1: @Composable RowScope.() -> Unit =
    { Text(
        text = stringResource(R.string.close),
        modifier = Modifier.align(Alignment.CenterVertically),
        color = Color.White,
    ) }

/**
 * Label for the upgrade button. Unlike lambda_1, it does not align itself vertically in the row.
 * It centers its text horizontally instead, and both labels are white.
 */
internal val lambda_2: @Composable RowScope.() -> Unit =
    { Text(
        text = stringResource(R.string.upgrade),
        color = Color.White,
        textAlign = TextAlign.Center,
    ) }
